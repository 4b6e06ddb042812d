// Stand-in for Cobblemon's BenchedMove: a move a Pokemon knows but keeps out of its four slots.
package com.cobblemon.mod.common.api.moves;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** A benched move and its raised PP stages. */
public class BenchedMove {
    private final MoveTemplate moveTemplate;
    private final int ppRaisedStages;

    public BenchedMove(MoveTemplate moveTemplate, int ppRaisedStages) {
        this.moveTemplate = moveTemplate;
        this.ppRaisedStages = ppRaisedStages;
    }

    public MoveTemplate getMoveTemplate() {
        return moveTemplate;
    }

    /** Writes the move's id and PP stages, as the client sync does. */
    public void saveToBuffer(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(moveTemplate.getName());
        buffer.writeVarInt(ppRaisedStages);
    }

    /** Reads what {@link #saveToBuffer} wrote; null when the move is unknown. */
    public static BenchedMove loadFromBuffer(RegistryFriendlyByteBuf buffer) {
        MoveTemplate template = Moves.getByName(buffer.readUtf());
        int stages = buffer.readVarInt();
        return template == null ? null : new BenchedMove(template, stages);
    }
}
