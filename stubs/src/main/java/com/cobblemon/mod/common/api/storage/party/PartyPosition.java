// Stand-in for Cobblemon's PartyPosition: a party slot (0-5).
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.api.storage.StorePosition;

/** A slot of a party, 0 to 5. */
public record PartyPosition(int slot) implements StorePosition {
}
