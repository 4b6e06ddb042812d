// Stand-in for Minecraft's GuiGraphics: records the rectangles and texts drawn, in order, at their translated positions.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** A text drawn at (x, y), after the pose's translation. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    /** A rectangle filled from (x1, y1) to (x2, y2), after the pose's translation. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics() {
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the rectangle between the two corners with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int dx = Math.round(pose.offsetX());
        int dy = Math.round(pose.offsetY());
        fills.add(new Fill(Math.min(x1, x2) + dx, Math.min(y1, y2) + dy,
                Math.max(x1, x2) + dx, Math.max(y1, y2) + dy, color));
    }

    /** Draws the text with its left edge at x; returns the x just past it. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        String value = text == null ? "" : text;
        texts.add(new DrawnText(value, x + Math.round(pose.offsetX()), y + Math.round(pose.offsetY()), color));
        return x + font.width(value) + (shadow ? 1 : 0);
    }

    /** Draws the line with its left edge at x; returns the x just past it. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    /** Draws the text centred on centerX, with a shadow. */
    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        String value = text.getString();
        drawString(font, value, centerX - font.width(value) / 2, y, color, true);
    }

    /** The texts drawn so far, in draw order. */
    public List<DrawnText> texts() {
        return Collections.unmodifiableList(texts);
    }

    /** Just the strings of the texts drawn so far, in draw order. */
    public List<String> drawnTexts() {
        return texts.stream().map(DrawnText::text).toList();
    }

    /** The rectangles filled so far, in draw order. */
    public List<Fill> fills() {
        return Collections.unmodifiableList(fills);
    }
}
