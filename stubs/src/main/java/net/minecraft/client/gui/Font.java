// Stand-in for Minecraft's Font: a fixed-width font (6 px a character, 9 px a line) that measures and word-wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Width of every character, in GUI pixels. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public Font() {
    }

    /** Width of the text in pixels. */
    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** Width of the line in pixels. */
    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /**
     * Word-wraps the text into lines no wider than maxWidth: breaks at spaces and line breaks,
     * and cuts words that alone are too wide. Empty text gives no lines.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text.getString();
        if (all.isEmpty()) {
            return lines;
        }
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : all.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.trim().split("\\s+")) {
                while (width(word) > maxWidth && word.length() > maxChars) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.forward(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.forward(word.substring(0, maxChars)));
                    word = word.substring(maxChars);
                }
                if (word.isEmpty()) {
                    continue;
                }
                if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}
