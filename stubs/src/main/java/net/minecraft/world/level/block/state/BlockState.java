// Stand-in for Minecraft's BlockState: only air and solid ground exist in the stand-in world.
package net.minecraft.world.level.block.state;

public record BlockState(boolean isAir) {
    public static final BlockState AIR = new BlockState(true);
    public static final BlockState STONE = new BlockState(false);

    public boolean isSolid() {
        return !isAir;
    }
}
