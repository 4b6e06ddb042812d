// Stand-in for Minecraft's ByteTag: an NBT byte, also how booleans are stored.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** NBT type 1. */
public record ByteTag(byte value) implements Tag {
    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(value);
    }

    @Override
    public Tag copy() {
        return this;
    }
}
