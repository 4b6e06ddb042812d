package cobblemon.randomizer.util;

import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Thread-local storage and weak maps for associating Pokemon with learnsets and form data.
 */
public class PokemonContextHolder {
	/**
	 * Weak map associating a Learnset with its Pokemon context.
	 * Uses weak keys so entries are automatically cleaned up when Learnsets are GC'd.
	 */
	private static final Map<Learnset, Pokemon> LEARNSET_TO_POKEMON = new WeakHashMap<>();

	/**
	 * Weak map associating a FormData with its Pokemon context.
	 * Uses weak keys so entries are automatically cleaned up when FormData is GC'd.
	 */
	private static final Map<FormData, Pokemon> FORMDATA_TO_POKEMON = new WeakHashMap<>();

	/**
	 * Thread-local Pokemon context.
	 */
	private static final ThreadLocal<Pokemon> POKEMON_CONTEXT = new ThreadLocal<>();

	/**
	 * Register a Learnset with its associated Pokemon context.
	 *
	 * @param learnset The Learnset to associate
	 * @param pokemon  The Pokemon this learnset belongs to
	 */
	public static void registerLearnset(Learnset learnset, Pokemon pokemon) {
		if (learnset != null && pokemon != null) {
			LEARNSET_TO_POKEMON.put(learnset, pokemon);
		}
	}

	/**
	 * Get the Pokemon associated with a Learnset.
	 *
	 * @param learnset The Learnset to look up
	 * @return The associated Pokemon, or null if not found
	 */
	public static Pokemon getPokemonForLearnset(Learnset learnset) {
		if (learnset == null) {
			return null;
		}
		return LEARNSET_TO_POKEMON.get(learnset);
	}

	/**
	 * Register a FormData with its associated Pokemon context.
	 *
	 * @param formData The FormData to associate
	 * @param pokemon  The Pokemon this form belongs to
	 */
	public static void registerFormData(FormData formData, Pokemon pokemon) {
		if (formData != null && pokemon != null) {
			FORMDATA_TO_POKEMON.put(formData, pokemon);
		}
	}

	/**
	 * Get the Pokemon associated with a FormData.
	 *
	 * @param formData The FormData to look up
	 * @return The associated Pokemon, or null if not found
	 */
	public static Pokemon getPokemonForFormData(FormData formData) {
		if (formData == null) {
			return null;
		}
		return FORMDATA_TO_POKEMON.get(formData);
	}

	/**
	 * Set the thread-local Pokemon context.
	 *
	 * @param pokemon The Pokemon to set as context
	 */
	public static void setPokemonContext(Pokemon pokemon) {
		POKEMON_CONTEXT.set(pokemon);
	}

	/**
	 * Get the thread-local Pokemon context.
	 *
	 * @return The Pokemon context, or null if not set
	 */
	public static Pokemon getPokemonContext() {
		return POKEMON_CONTEXT.get();
	}

	/**
	 * Clear the thread-local Pokemon context.
	 */
	public static void clearPokemonContext() {
		POKEMON_CONTEXT.remove();
	}
}
