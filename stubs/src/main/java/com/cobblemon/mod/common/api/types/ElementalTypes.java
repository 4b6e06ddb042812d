// Stand-in for Cobblemon's ElementalTypes: the registry of the 18 types.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The 18 types, looked up by name. */
public final class ElementalTypes {
    private static final String[] NAMES = {
        "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
        "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };
    private static final Map<String, ElementalType> BY_NAME = new LinkedHashMap<>();

    static {
        for (String name : NAMES) {
            BY_NAME.put(name, new ElementalType(name));
        }
    }

    public static final ElementalTypes INSTANCE = new ElementalTypes();

    private ElementalTypes() {
    }

    /** The type of that name (any case), or null. */
    public ElementalType get(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }
}
