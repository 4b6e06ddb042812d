// Stand-in for Cobblemon's StorePosition: a slot in some kind of Pokemon store.
package com.cobblemon.mod.common.api.storage;

/** Marker for a store's positions (party slot, PC box and slot). */
public interface StorePosition {
}
