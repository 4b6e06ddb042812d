// Stand-in for Cobblemon's Priority: the order in which event subscribers run.
package com.cobblemon.mod.common.api;

/** Subscribers of a higher priority run first. */
public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
