// Stand-in for Minecraft's ServerLevel: a flat world (solid below y=64) holding the spawned entities.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public static final int GROUND_HEIGHT = 64;

    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public ServerLevel() {
        super(false);
    }

    public BlockState getBlockState(BlockPos pos) {
        return pos.y() < GROUND_HEIGHT ? BlockState.STONE : BlockState.AIR;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Fixed at 1.5 everywhere, unlike Minecraft, which derives it from the world difficulty
        // and local conditions.
        return new DifficultyInstance(1.5f);
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.putIfAbsent(entity.getUUID(), entity) == null;
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID());
    }

    public Collection<Entity> getAllEntities() {
        return entities.values();
    }
}
