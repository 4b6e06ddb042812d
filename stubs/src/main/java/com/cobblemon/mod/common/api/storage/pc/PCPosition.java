// Stand-in for Cobblemon's PCPosition: a box and a slot of a PC.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.StorePosition;

/** Box (0-based) and slot in the box (0-29). */
public record PCPosition(int box, int slot) implements StorePosition {
}
