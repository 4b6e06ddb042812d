// Stand-in for brigadier's Suggestions: the completions a provider produced.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** A list of suggested texts. */
public class Suggestions {
    public Suggestions(List<String> list) {
    }
}
