// Stand-in for Cobblemon's SpawnEvent: the spawner put an entity into the world.
package com.cobblemon.mod.common.api.events.entity;

/** The spawned entity. */
public record SpawnEvent<T>(T entity) {
    public T getEntity() {
        return entity;
    }
}
