/*
 * Keeps a process-wide set of species id strings so callers can check whether an id was already
 * marked, with clear resetting the set.
 */
package cobblemon.randomizer.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks species ids that have already been registered.
 */
public final class BattleCustomSpeciesRegistry {
	/**
	 * A concurrent key set, so marks and lookups from different threads need no external locking.
	 */
	private static final Set<String> REGISTERED_SPECIES_IDS = ConcurrentHashMap.newKeySet();

	private BattleCustomSpeciesRegistry() {
	}

	public static boolean isRegistered(String speciesId) {
		// Null is never stored, so it returns false without touching the set.
		return speciesId != null && REGISTERED_SPECIES_IDS.contains(speciesId);
	}

	public static void markRegistered(String speciesId) {
		// Null and empty ids are ignored, and marking an id already present has no effect.
		if (speciesId != null && !speciesId.isEmpty()) {
			REGISTERED_SPECIES_IDS.add(speciesId);
		}
	}

	public static void clear() {
		REGISTERED_SPECIES_IDS.clear();
	}
}
