// Stand-in for Cobblemon's ElementalType: one of the 18 Pokemon types.
package com.cobblemon.mod.common.api.types;

/** A type, named by its lower-case id (e.g. "fire"). */
public final class ElementalType {
    private final String name;

    ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The name as the game shows it, e.g. "Fire". */
    public String getDisplayName() {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
