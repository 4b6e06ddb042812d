package cobblemon.randomizer.mixin;

import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.BenchedMoves;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that replaces BenchedMoves.saveToBuffer() with a version that writes
 * from a snapshot copy of the benched move list instead of the live list.
 */
@Mixin(BenchedMoves.class)
public class BenchedMovesMixin {

    /**
     * Only read here; it is copied into an array before anything is written to the buffer.
     */
    @Shadow
    @Final
    private List<BenchedMove> benchedMoves;

    /**
     * Writes the benched moves from a snapshot and cancels the original method.
     */
    @Inject(
        method = "saveToBuffer(Lnet/minecraft/network/RegistryFriendlyByteBuf;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void cobblemon_randomizer$saveToBufferSnapshot(
        RegistryFriendlyByteBuf buffer,
        CallbackInfo ci
    ) {
        // Create a snapshot copy of the list
        BenchedMove[] snapshot = benchedMoves.toArray(new BenchedMove[0]);
        
        // Write size
        buffer.writeShort(snapshot.length);
        
        // Write each move from the snapshot (not the live list)
        for (int i = 0; i < snapshot.length; i++) {
            // Entries come from the array, so the count written above always matches the number of
            // entries written, even if the live list changes meanwhile.
            snapshot[i].saveToBuffer(buffer);
        }
        
        // Cancel execution of the original method
        ci.cancel();
    }
}
