// Stand-in for Minecraft's Language: the loaded translation table (empty until the host injects a lang file).
package net.minecraft.locale;

import java.util.Map;

/** Maps translation keys to their text. */
public final class Language {
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Replaces the current language with these entries (the host calls this with a parsed en_us.json). */
    public static void inject(Map<String, String> entries) {
        instance = new Language(Map.copyOf(entries));
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
