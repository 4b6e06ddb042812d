// Stand-in for Minecraft's Tag: a value of the NBT tree that knows its type id and writes its own payload.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. */
public interface Tag {
    /** The NBT type id (1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound). */
    byte getId();

    /** Writes the payload (without id or name) in the NBT binary format. */
    void write(DataOutput output) throws IOException;

    /** A deep copy (immutable tags return themselves). */
    Tag copy();
}
