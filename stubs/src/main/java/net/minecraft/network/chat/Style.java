// Stand-in for Minecraft's Style: an immutable colour plus set of formats.
package net.minecraft.network.chat;

import java.util.EnumSet;
import net.minecraft.ChatFormatting;

/** How a component is drawn. Every change returns a new Style. */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final Integer color;
    private final EnumSet<ChatFormatting> formats;

    private Style(Integer color, EnumSet<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** This style with an RGB colour. */
    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, formats);
    }

    /** This style with a chat colour or a format added. */
    public Style applyFormat(ChatFormatting formatting) {
        if (formatting.isColor()) {
            return withColor(formatting.getColor());
        }
        EnumSet<ChatFormatting> added = EnumSet.copyOf(formats);
        added.add(formatting);
        return new Style(color, added);
    }
}
