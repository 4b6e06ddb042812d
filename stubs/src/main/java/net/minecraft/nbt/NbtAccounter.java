// Stand-in for Minecraft's NbtAccounter: limits how deep a file being read may nest.
package net.minecraft.nbt;

import java.io.IOException;

/** Read limits; the unlimited-heap one still refuses nesting deeper than 512. */
public final class NbtAccounter {
    private static final int MAX_DEPTH = 512;
    private int depth;

    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }

    void pushDepth() throws IOException {
        if (++depth > MAX_DEPTH) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
    }

    void popDepth() {
        depth--;
    }
}
