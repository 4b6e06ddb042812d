// Stand-in for brigadier's Suggestions: the completions a provider produced.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** A list of suggested texts. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
