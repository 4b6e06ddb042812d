/*
 * Draws a purple button with a one-pixel border, a darker bottom strip and, for ordinary enabled
 * buttons, a lighter top-left bevel, then centers its label. renderWidget picks the fill color
 * from the enabled state, the style flag and hover, then layers fills in order so later strips
 * paint over the base fill. The public static helpers pack and shift ARGB ints.
 */
package cobblemon.randomizer.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Button with a styled look: shaded fill, themed borders,
 * bevel highlight when active.
 */
public class RandomizerStyledButton extends Button {

    // Purple button palette
    private static final int BTN_BG           = color(50, 35, 70, 255);
    private static final int BTN_HOVER        = color(70, 50, 100, 255);
    private static final int BTN_DISABLED     = color(35, 25, 45, 255);
    private static final int BTN_ACTIVE       = color(90, 60, 130, 255);
    private static final int BTN_BORDER       = color(110, 75, 150, 255);
    private static final int BTN_BORDER_HOVER = color(160, 110, 210, 255);
    private static final int TEXT_PRIMARY     = color(240, 230, 250, 255);
    private static final int TEXT_DIM         = color(130, 110, 150, 255);

    /**
     * Packs channels into one ARGB int with alpha in the top byte; color(50, 35, 70, 255) gives
     * 0xFF322346. Inputs outside 0–255 are not masked, so they spill into neighbouring channels.
     */
    public static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Adds amount to red, green and blue, each clamped at 255, and keeps alpha; lightening (50,
     * 35, 70) by 20 gives (70, 55, 90).
     */
    public static int lighten(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Mirror of lighten: subtracts from each color channel, clamped at 0, and keeps alpha.
     */
    public static int darken(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * When true, an enabled button always uses BTN_ACTIVE whether or not it is hovered, and gets
     * no bevel.
     */
    private final boolean isActiveStyle;
    private final Font font;

    public RandomizerStyledButton(int x, int y, int width, int height, Component message,
                                  OnPress onPress) {
        this(x, y, width, height, message, onPress, false);
    }

    public RandomizerStyledButton(int x, int y, int width, int height, Component message,
                                  OnPress onPress, boolean isActiveStyle) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.isActiveStyle = isActiveStyle;
        // The font is taken once from the client instance, so the client must exist when a button
        // is built.
        this.font = Minecraft.getInstance().font;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hover only counts for enabled buttons, so a disabled one never gets the hover border.
        boolean hovered = this.active && this.isHovered();
        int x = this.getX(), y = this.getY(), w = this.width, h = this.height;

        // Background fill
        int bgColor;
        // Disabled takes priority over the active style, which takes priority over hover.
        if (!this.active) {
            bgColor = BTN_DISABLED;
        } else if (this.isActiveStyle) {
            bgColor = BTN_ACTIVE;
        } else {
            bgColor = hovered ? BTN_HOVER : BTN_BG;
        }
        // The fill is inset by one pixel on each side; the border strips drawn below cover that
        // outer ring.
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, bgColor);

        // Bottom gradient (darker at bottom for 3D depth)
        if (this.active) {
            // A two-pixel strip at the bottom of the fill, 15 darker per channel; the bottom and
            // right borders below are 30 darker.
            graphics.fill(x + 1, y + h - 3, x + w - 1, y + h - 1,
                darken(bgColor, 15));
        }

        // Border
        int borderColor = hovered ? BTN_BORDER_HOVER : BTN_BORDER;
        // Top
        graphics.fill(x + 1, y, x + w - 1, y + 1, borderColor);
        // Bottom
        graphics.fill(x + 1, y + h - 1, x + w - 1, y + h, darken(borderColor, 30));
        // Left
        graphics.fill(x, y + 1, x + 1, y + h - 1, borderColor);
        // Right
        graphics.fill(x + w - 1, y + 1, x + w, y + h - 1, darken(borderColor, 30));

        // Inner highlight on top edge (bevel effect)
        if (this.active && !this.isActiveStyle) {
            // One-pixel lighter lines along the inner top and left edges, drawn only for enabled
            // buttons without the active style.
            graphics.fill(x + 2, y + 1, x + w - 2, y + 2, lighten(bgColor, 20));
            graphics.fill(x + 1, y + 2, x + 2, y + h - 3, lighten(bgColor, 10));
        }

        // Corner pixels
        int cornerColor = color(0, 0, 0, 0); // Fully transparent
        // Every border strip stops one pixel short of each end, so the four corner pixels receive
        // only these zero-alpha fills.
        graphics.fill(x, y, x + 1, y + 1, cornerColor);
        graphics.fill(x + w - 1, y, x + w, y + 1, cornerColor);
        graphics.fill(x, y + h - 1, x + 1, y + h, cornerColor);
        graphics.fill(x + w - 1, y + h - 1, x + w, y + h, cornerColor);

        // Text
        int textColor = this.active ? TEXT_PRIMARY : TEXT_DIM;
        // Centered horizontally at x + w / 2; vertically, a height of 20 gives (20 - 8) / 2 = 6,
        // so the text starts at y + 6.
        graphics.drawCenteredString(this.font, this.getMessage(),
            x + w / 2, y + (h - 8) / 2, textColor);
    }
}
