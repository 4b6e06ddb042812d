// Stand-in for Minecraft's FormattedCharSequence: one line of text, as Font.split yields and GuiGraphics draws it.
package net.minecraft.util;

/** A line of text ready to draw; the stand-in keeps only its characters, not their styles. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** The characters of the line, in reading order. */
    String text();

    /** A sequence holding the given text. */
    static FormattedCharSequence forward(String text) {
        String value = text == null ? "" : text;
        return () -> value;
    }
}
