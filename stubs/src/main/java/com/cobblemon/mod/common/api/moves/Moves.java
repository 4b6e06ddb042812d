// Stand-in for Cobblemon's Moves: the move registry, loaded from the stand-in's content file.
package com.cobblemon.mod.common.api.moves;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.cobblemon.mod.common.api.data.StandInContent;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;

/** All move templates by id. */
public final class Moves {
    private static final Map<String, MoveTemplate> BY_NAME = new LinkedHashMap<>();

    public static final Moves INSTANCE = new Moves();

    static {
        for (StandInContent.Line line : StandInContent.records("move")) {
            String name = line.word(0);
            ElementalType type = ElementalTypes.INSTANCE.get(line.word(1));
            if (type == null) {
                throw line.error("unknown type " + line.word(1));
            }
            if (BY_NAME.putIfAbsent(name, new MoveTemplate(name, type)) != null) {
                throw line.error("move listed twice");
            }
        }
    }

    private Moves() {
    }

    /** The move of that id (any case), or null. */
    public static MoveTemplate getByName(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    /** Every move, in load order. */
    public Collection<MoveTemplate> all() {
        return Collections.unmodifiableCollection(BY_NAME.values());
    }
}
