// Stand-in for Minecraft's DifficultyInstance: the local difficulty at a position.
package net.minecraft.world;

public record DifficultyInstance(float effectiveDifficulty) {
}
