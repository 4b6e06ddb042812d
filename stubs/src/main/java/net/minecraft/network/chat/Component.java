// Stand-in for Minecraft's Component: chat text, literal or translated through the current Language.
package net.minecraft.network.chat;

/** A chat text with a style and appended siblings. */
public interface Component extends FormattedText {
    /** A text looked up by key at display time; {@code %s} / {@code %1$s} are filled from the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent empty() {
        return MutableComponent.literal("");
    }
}
