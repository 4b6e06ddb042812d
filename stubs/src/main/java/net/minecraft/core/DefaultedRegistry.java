// Stand-in for Minecraft's DefaultedRegistry: a registry of ids to entries that answers a default for unknown ids.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Entries by id in registration order; unknown ids give the default entry, unknown entries the default id. */
public class DefaultedRegistry<T> implements Iterable<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();

    public DefaultedRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    /** Registers the entry under the id; ids and entries are each registered once. */
    public T register(ResourceLocation key, T entry) {
        // Never frozen, unlike Minecraft's registries, which refuse new entries once frozen.
        if (byKey.containsKey(key) || keys.containsKey(entry)) {
            throw new IllegalStateException("Registered twice: " + key);
        }
        byKey.put(key, entry);
        keys.put(entry, key);
        return entry;
    }

    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    /** The entry's id, or the default id for an unregistered entry. */
    public ResourceLocation getKey(T entry) {
        ResourceLocation key = keys.get(entry);
        return key != null ? key : defaultKey;
    }

    public boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    /** The entry with that id, or the default entry. */
    public T get(ResourceLocation key) {
        T entry = byKey.get(key);
        return entry != null ? entry : byKey.get(defaultKey);
    }

    @Override
    public Iterator<T> iterator() {
        return byKey.values().iterator();
    }
}
