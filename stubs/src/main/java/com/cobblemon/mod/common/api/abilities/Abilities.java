// Stand-in for Cobblemon's Abilities: the ability registry, loaded from the stand-in's content file.
package com.cobblemon.mod.common.api.abilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.cobblemon.mod.common.api.data.StandInContent;

/** All ability templates by id, plus the placeholder DUMMY. */
public final class Abilities {
    private static final Map<String, AbilityTemplate> BY_NAME = new LinkedHashMap<>();

    /** The placeholder ability of Pokemon whose form lists none. */
    public static final AbilityTemplate DUMMY = new AbilityTemplate("dummy");

    public static final Abilities INSTANCE = new Abilities();

    static {
        BY_NAME.put(DUMMY.getName(), DUMMY);
        for (StandInContent.Line line : StandInContent.records("ability")) {
            for (String name : line.words()) {
                if (BY_NAME.putIfAbsent(name, new AbilityTemplate(name)) != null) {
                    throw line.error("ability listed twice: " + name);
                }
            }
        }
    }

    private Abilities() {
    }

    /** Every template, DUMMY included, in load order. */
    public List<AbilityTemplate> all() {
        return Collections.unmodifiableList(new ArrayList<>(BY_NAME.values()));
    }

    /** The template of that id (any case), or null. */
    public AbilityTemplate get(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    /** The template of that id, or an error. */
    public AbilityTemplate getOrException(String name) {
        AbilityTemplate template = get(name);
        if (template == null) {
            throw new IllegalArgumentException("Unknown ability: " + name);
        }
        return template;
    }
}
