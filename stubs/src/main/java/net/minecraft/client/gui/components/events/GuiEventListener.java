// Stand-in for Minecraft's GuiEventListener: something on a screen that can take mouse input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** Takes a click; true when it was used. */
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Takes a wheel scroll; true when it was used. */
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Whether the point lies on this element. */
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
