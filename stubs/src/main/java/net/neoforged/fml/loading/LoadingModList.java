// Stand-in for NeoForge FML's LoadingModList: the mod files the host found.
package net.neoforged.fml.loading;

import java.util.Set;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();
    private Set<String> modIds = Set.of();

    public static LoadingModList get() {
        return INSTANCE;
    }

    /** The mod file holding the given mod, or null when no such mod is loaded. */
    public ModFileInfo getModFileById(String modId) {
        return modIds.contains(modId) ? new ModFileInfo(modId) : null;
    }

    /** Set by the host once it has read the mods' metadata. */
    public void setModIds(Set<String> ids) {
        this.modIds = Set.copyOf(ids);
    }

    public record ModFileInfo(String modId) {
    }
}
