// Stand-in for Minecraft's SynchedEntityData: an entity's synced values by key (the stand-in keeps none, as nothing reads them).
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public <T> void set(EntityDataAccessor<T> key, T value) {
    }
}
