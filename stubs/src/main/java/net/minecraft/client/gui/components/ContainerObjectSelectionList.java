// Stand-in for Minecraft's ContainerObjectSelectionList: a scrolling list of rows, each holding its own widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/**
 * Rows of itemHeight pixels stacked from 4 px below the top, scrolled by getScrollAmount().
 * Only rows that lie wholly inside the list's bounds are drawn and take clicks.
 */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>>
        implements GuiEventListener, Renderable, NarratableEntry {
    private static final int TOP_PADDING = 4;

    protected final int itemHeight;
    protected int width;
    protected int height;
    private int x;
    private int y;
    private double scrollAmount;
    private final List<E> entries = new ArrayList<>();

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        this.width = width;
        this.height = height;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    /** Appends a row; returns its index. */
    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    /** The rows drawn at the current scroll position (for the host's view of the screen). */
    public List<E> visibleEntries() {
        List<E> visible = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            if (isRowVisible(i)) {
                visible.add(entries.get(i));
            }
        }
        return visible;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return x + width / 2 - getRowWidth() / 2 + 2;
    }

    protected int getScrollbarPosition() {
        return getRowLeft() + getRowWidth() + 6;
    }

    protected int getRowTop(int index) {
        return y + TOP_PADDING - (int) scrollAmount + index * itemHeight;
    }

    private boolean isRowVisible(int index) {
        int top = getRowTop(index);
        return top >= y && top + itemHeight <= getBottom();
    }

    /** The visible row under the point, or null. */
    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX > left + getRowWidth() || mouseY < y) {
            return null;
        }
        int index = (int) Math.floor((mouseY - y - TOP_PADDING + (int) scrollAmount) / itemHeight);
        return index >= 0 && index < entries.size() && isRowVisible(index) ? entries.get(index) : null;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return height;
    }

    public int getBottom() {
        return y + height;
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    /** Scrolls to the amount, kept within [0, getMaxScroll()]. */
    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
    }

    public int getMaxScroll() {
        return Math.max(0, entries.size() * itemHeight - (height - TOP_PADDING));
    }

    /** Draws the background, the visible rows, the separators, then a scrollbar when the rows overflow. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderListBackground(graphics);
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        for (int i = 0; i < entries.size(); i++) {
            if (isRowVisible(i)) {
                E entry = entries.get(i);
                entry.render(graphics, i, getRowTop(i), left, rowWidth, itemHeight - 4, mouseX, mouseY,
                        entry == hovered, partialTick);
            }
        }
        renderListSeparators(graphics);
        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            int bar = getScrollbarPosition();
            int thumb = Math.max(32, height * height / (height + maxScroll));
            int thumbTop = y + (int) (scrollAmount * (height - thumb) / maxScroll);
            graphics.fill(bar, y, bar + 6, getBottom(), 0xFF000000);
            graphics.fill(bar, thumbTop, bar + 6, thumbTop + thumb, 0xFF808080);
        }
    }

    protected void renderListBackground(GuiGraphics graphics) {
        graphics.fill(x, y, x + width, getBottom(), 0x80000000);
    }

    protected void renderListSeparators(GuiGraphics graphics) {
        graphics.fill(x, y - 1, x + width, y, 0xFF3F3F3F);
        graphics.fill(x, getBottom(), x + width, getBottom() + 1, 0xFF3F3F3F);
    }

    /** Hands a click inside the list to the row under it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        E entry = getEntryAtPosition(mouseX, mouseY);
        return entry != null && entry.mouseClicked(mouseX, mouseY, button);
    }

    /** Scrolls by half a row per wheel step. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < getBottom();
    }

    /** A row of the list; its widgets are its children. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public Entry() {
        }

        /** The widgets of the row that take input. */
        public abstract List<? extends GuiEventListener> children();

        /** The widgets of the row that the narrator reads. */
        public abstract List<? extends NarratableEntry> narratables();

        /** Draws the row at (left, top), width by height pixels. */
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        /** Hands the click to the first child that takes it. */
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            for (GuiEventListener child : children()) {
                if (child.mouseClicked(mouseX, mouseY, button)) {
                    return true;
                }
            }
            return false;
        }
    }
}
