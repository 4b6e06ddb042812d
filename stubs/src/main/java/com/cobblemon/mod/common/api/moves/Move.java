// Stand-in for Cobblemon's Move: a move in a Pokemon's move set.
package com.cobblemon.mod.common.api.moves;

/** One Pokemon's instance of a move. */
public class Move {
    private final MoveTemplate template;

    public Move(MoveTemplate template) {
        this.template = template;
    }

    public MoveTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return template.getName();
    }
}
