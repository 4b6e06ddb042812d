// Stand-in for Fabric Loader's FabricLoader: answers which mods the host loaded.
package net.fabricmc.loader.api;

import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Set<String> mods = Set.of();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Set by the host once it has read the mods' metadata. */
    public void setLoadedMods(Set<String> ids) {
        this.mods = Set.copyOf(ids);
    }
}
