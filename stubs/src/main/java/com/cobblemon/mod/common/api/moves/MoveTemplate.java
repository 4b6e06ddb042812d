// Stand-in for Cobblemon's MoveTemplate: a move of the Moves registry.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalType;

/** A move by id (e.g. "tackle") and its type; {@link #create()} gives a Pokemon its instance of it. */
public class MoveTemplate {
    private final String name;
    private final ElementalType elementalType;

    public MoveTemplate(String name, ElementalType elementalType) {
        this.name = name;
        this.elementalType = elementalType;
    }

    public String getName() {
        return name;
    }

    public ElementalType getElementalType() {
        return elementalType;
    }

    /** A new instance of this move for a move set. */
    public Move create() {
        return new Move(this);
    }
}
