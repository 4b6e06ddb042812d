// The stand-in host's console view of screens: what the open screen draws, its numbered widgets, clicks and Escape.
package host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

/**
 * Renders the open screen with the mouse off-screen and lists, top to bottom and left to right,
 * the texts it draws and its clickable widgets, numbered from 1 in that order.
 */
public final class ScreenView {
    private static final String NO_SCREEN = "No screen is open.";

    private ScreenView() {
    }

    /** A widget as the player sees it: its number, message and whether it is active. */
    private record Shown(int number, AbstractWidget widget) {
        String line() {
            return "[" + number + "] " + widget.getMessage().getString() + (widget.active ? "" : " (inactive)");
        }
    }

    /** One line of the view, placed where it is drawn. */
    private record Line(int y, int x, String text) {
    }

    /** The open screen's title, its texts and its numbered widgets, one a line. */
    public static String describe(Minecraft mc) {
        Screen screen = mc.screen;
        if (screen == null) {
            return NO_SCREEN;
        }
        GuiGraphics graphics = render(mc);
        List<Shown> widgets = widgets(screen);
        Map<String, Integer> messages = new HashMap<>();
        List<Line> lines = new ArrayList<>();
        for (Shown shown : widgets) {
            messages.merge(shown.widget().getMessage().getString(), 1, Integer::sum);
            lines.add(new Line(shown.widget().getY(), shown.widget().getX(), shown.line()));
        }
        for (GuiGraphics.DrawnText text : graphics.texts()) {
            Integer left = messages.get(text.text());
            if (left != null && left > 0) {
                messages.put(text.text(), left - 1);
            } else if (!text.text().isBlank()) {
                lines.add(new Line(text.y(), text.x(), "  " + text.text()));
            }
        }
        lines.sort(Comparator.comparingInt(Line::y).thenComparingInt(Line::x));
        StringBuilder out = new StringBuilder("Screen: " + screen.getTitle().getString());
        for (Line line : lines) {
            out.append('\n').append(line.text());
        }
        return out.toString();
    }

    /** Clicks the centre of widget n through the screen, as the game's mouse would. */
    public static String click(Minecraft mc, int n) {
        Screen screen = mc.screen;
        if (screen == null) {
            return NO_SCREEN;
        }
        render(mc);
        List<Shown> widgets = widgets(screen);
        if (n < 1 || n > widgets.size()) {
            return "No widget " + n + ".";
        }
        Shown shown = widgets.get(n - 1);
        AbstractWidget widget = shown.widget();
        String line = shown.line();
        boolean taken = screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0,
                widget.getY() + widget.getHeight() / 2.0, 0);
        return "Clicked " + line + (taken ? "" : " (nothing happened)");
    }

    /** Presses Escape on the open screen. */
    public static String esc(Minecraft mc) {
        Screen screen = mc.screen;
        if (screen == null) {
            return NO_SCREEN;
        }
        screen.keyPressed(Screen.KEY_ESCAPE, 0, 0);
        String title = screen.getTitle().getString();
        return mc.screen == screen ? "Escape: " + title + " stays open." : "Closed " + title + ".";
    }

    /** Draws the open screen, mouse off-screen, into a fresh recording. */
    private static GuiGraphics render(Minecraft mc) {
        GuiGraphics graphics = new GuiGraphics();
        mc.screen.render(graphics, -1, -1, 0f);
        return graphics;
    }

    /** The visible widgets of the screen and of its lists' visible rows, numbered in reading order. */
    private static List<Shown> widgets(Screen screen) {
        List<AbstractWidget> found = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                found.add(widget);
            } else if (child instanceof ContainerObjectSelectionList<?> list) {
                for (ContainerObjectSelectionList.Entry<?> entry : list.visibleEntries()) {
                    for (GuiEventListener part : entry.children()) {
                        if (part instanceof AbstractWidget widget) {
                            found.add(widget);
                        }
                    }
                }
            }
        }
        found.removeIf(widget -> !widget.visible);
        found.sort(Comparator.comparingInt(AbstractWidget::getY).thenComparingInt(AbstractWidget::getX));
        List<Shown> shown = new ArrayList<>();
        for (AbstractWidget widget : found) {
            shown.add(new Shown(shown.size() + 1, widget));
        }
        return shown;
    }
}
