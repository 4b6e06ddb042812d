// Stand-in for Minecraft's NarratableEntry: marks what the narrator may read (the stand-in has no narrator).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
