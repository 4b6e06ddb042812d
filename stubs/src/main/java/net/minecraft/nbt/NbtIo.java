// Stand-in for Minecraft's NbtIo: writes and reads gzip'd NBT files (a root compound with an empty name).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The game's compressed NBT file format. */
public final class NbtIo {
    private NbtIo() {
    }

    /** Reads a gzip'd file holding one named root compound; IOException on anything malformed. */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream input = new DataInputStream(
                new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (input.readByte() != 10) {
                throw new IOException("Root tag must be a named compound tag");
            }
            input.readUTF();
            return (CompoundTag) readPayload(input, (byte) 10, accounter);
        }
    }

    /** Writes the compound as the root of a gzip'd NBT file, replacing the file. */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(
                new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            output.writeByte(10);
            output.writeUTF("");
            tag.write(output);
        }
    }

    private static Tag readPayload(DataInput input, byte type, NbtAccounter accounter) throws IOException {
        return switch (type) {
            case 1 -> new ByteTag(input.readByte());
            case 3 -> new IntTag(input.readInt());
            case 4 -> new LongTag(input.readLong());
            case 6 -> new DoubleTag(input.readDouble());
            case 8 -> new StringTag(input.readUTF());
            case 9 -> readList(input, accounter);
            case 10 -> readCompound(input, accounter);
            // Short, float and the byte, int and long array tags (types 2, 5, 7, 11 and 12) throw
            // here, unlike Minecraft, which reads every tag type.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }

    private static ListTag readList(DataInput input, NbtAccounter accounter) throws IOException {
        // Only nesting depth goes to the accounter here, while Minecraft also charges each tag's
        // bytes against the accounter's size quota.
        accounter.pushDepth();
        byte elementType = input.readByte();
        int size = input.readInt();
        if (size < 0 || (elementType == 0 && size > 0)) {
            throw new IOException("Malformed list tag: type " + elementType + ", size " + size);
        }
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) {
            list.add(readPayload(input, elementType, accounter));
        }
        accounter.popDepth();
        return list;
    }

    private static CompoundTag readCompound(DataInput input, NbtAccounter accounter) throws IOException {
        accounter.pushDepth();
        CompoundTag compound = new CompoundTag();
        for (byte type = input.readByte(); type != 0; type = input.readByte()) {
            String key = input.readUTF();
            compound.put(key, readPayload(input, type, accounter));
        }
        accounter.popDepth();
        return compound;
    }
}
