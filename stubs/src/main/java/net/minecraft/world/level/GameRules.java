// Stand-in for Minecraft's GameRules: boolean rules by key, at their defaults unless set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    private final Map<String, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key<BooleanValue> key) {
        return values.getOrDefault(key.id(), key.defaultValue());
    }

    public void set(Key<BooleanValue> key, boolean value) {
        values.put(key.id(), value);
    }

    /** A rule's name and default. */
    public record Key<T>(String id, boolean defaultValue) {
    }

    /** The value kind of a boolean rule. */
    public static final class BooleanValue {
    }
}
