// Stand-in for Minecraft's Mob: an entity that can be finalized at spawn and lose its AI.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;

public abstract class Mob extends Entity {
    protected Mob(Level level) {
        super(level);
    }

    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData data) {
        return data;
    }

    public void setNoAi(boolean noAi) {
    }
}
