// Stand-in for Minecraft's GuiGraphics: records the texts drawn, in order, at their translated positions.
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

    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();

    public GuiGraphics() {
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the rectangle between the two corners with an ARGB colour (the stand-in records no rectangles). */
    public void fill(int x1, int y1, int x2, int y2, int color) {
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
}
