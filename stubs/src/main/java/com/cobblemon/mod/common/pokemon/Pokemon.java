// Stand-in for Cobblemon's Pokemon: one Pokemon with its species, form, level, ability, moves, held item and storage.
package com.cobblemon.mod.common.pokemon;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.BenchedMoves;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.reactive.SettableObservable;
import com.cobblemon.mod.common.api.storage.StoreCoordinates;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** A Pokemon. A new one is a random species at level 1 with an ability drawn from its form and no moves. */
public class Pokemon {
    public static final int MAX_LEVEL = ExperienceGroup.MAX_LEVEL;
    private static final Random RANDOM = new Random();

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private final Set<String> forcedAspects = new LinkedHashSet<>();
    private boolean shiny;
    private int level = 1;
    private int experience;
    private int currentHealth;
    private Ability ability;
    private final MoveSet moveSet = new MoveSet();
    private final BenchedMoves benchedMoves = new BenchedMoves();
    private ItemStack heldItem = ItemStack.EMPTY;
    private CompoundTag persistentData = new CompoundTag();
    private String originalTrainer;
    private String originalTrainerName;
    private final SettableObservable<StoreCoordinates<?>> storeCoordinates = new SettableObservable<>(null);
    private boolean battleClone;
    private PokemonEntity entity;

    public Pokemon() {
        setSpecies(PokemonSpecies.random());
        heal();
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    /** Changes the species; the form follows the aspects and a form ability moves to the new form's one. */
    public void setSpecies(Species species) {
        double health = healthRatio();
        this.species = species;
        updateForm();
        currentHealth = (int) Math.round(health * getMaxHealth());
    }

    /** The form the species takes with this Pokemon's aspects. */
    public FormData getForm() {
        return form;
    }

    /** The forced aspects, plus "shiny" when shiny. */
    public Set<String> getAspects() {
        Set<String> aspects = new LinkedHashSet<>(forcedAspects);
        if (shiny) {
            aspects.add("shiny");
        }
        return aspects;
    }

    public Set<String> getForcedAspects() {
        return Set.copyOf(forcedAspects);
    }

    /** Sets the aspects given from outside (such as "alolan"); the form follows. */
    public void setForcedAspects(Set<String> aspects) {
        forcedAspects.clear();
        forcedAspects.addAll(aspects);
        updateForm();
    }

    public ElementalType getPrimaryType() {
        return getForm().getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return getForm().getSecondaryType();
    }

    /** Showdown's id for this Pokemon's species and form, e.g. "raticatealola". */
    public String showdownId() {
        return getForm().showdownId();
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
        updateForm();
    }

    public int getLevel() {
        return level;
    }

    public int getExperience() {
        return experience;
    }

    /** Sets the level (1 to 100) and the experience to that level's threshold. */
    public void setLevel(int level) {
        if (level < 1) {
            throw new IllegalArgumentException("Level cannot be below 1");
        }
        double health = healthRatio();
        this.level = Math.min(level, MAX_LEVEL);
        this.experience = species.getExperienceGroup().getExperience(this.level);
        currentHealth = (int) Math.round(health * getMaxHealth());
    }

    /**
     * Adds experience: the level follows the species' growth rate, and each level-up move of the levels gained
     * (from the form's learnset) goes into a free move slot, else onto the bench.
     */
    public AddExperienceResult addExperience(ExperienceSource source, int xp) {
        if (xp <= 0 || level >= MAX_LEVEL) {
            return new AddExperienceResult(level, level, new LinkedHashSet<>(), 0);
        }
        int oldLevel = level;
        int oldMaxHealth = getMaxHealth();
        Set<MoveTemplate> previousMoves = getForm().getMoves().getLevelUpMovesUpTo(oldLevel);
        ExperienceGroup group = species.getExperienceGroup();
        int oldExperience = experience;
        experience = Math.min(experience + xp, group.getExperience(MAX_LEVEL));
        level = group.getLevel(experience);
        Set<MoveTemplate> newMoves = new LinkedHashSet<>();
        if (level != oldLevel) {
            currentHealth = Math.max(0, currentHealth + getMaxHealth() - oldMaxHealth);
            for (MoveTemplate template : getForm().getMoves().getLevelUpMovesUpTo(level)) {
                if (previousMoves.contains(template) || knows(template)) {
                    continue;
                }
                newMoves.add(template);
                if (this.getMoveSet().hasSpace()) {
                    this.getMoveSet().add(template.create());
                } else {
                    this.getBenchedMoves().add(new BenchedMove(template, 0));
                }
            }
        }
        return new AddExperienceResult(oldLevel, level, newMoves, experience - oldExperience);
    }

    /** Adds experience on behalf of a player: tells them what happened, then posts EXPERIENCE_GAINED_EVENT_POST. */
    public AddExperienceResult addExperienceWithPlayer(ServerPlayer player, ExperienceSource source, int xp) {
        AddExperienceResult result = addExperience(source, xp);
        if (result.experienceAdded() <= 0) {
            return result;
        }
        String name = species.getName();
        player.sendSystemMessage(Component.literal(name + " gained " + result.experienceAdded() + " experience."));
        if (result.newLevel() != result.oldLevel()) {
            player.sendSystemMessage(Component.literal(name + " grew to level " + result.newLevel() + "!"));
            for (MoveTemplate move : result.newMoves()) {
                player.sendSystemMessage(Component.literal(name + " learned " + move.getName() + "!"));
            }
        }
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.post(new ExperienceGainedEvent.Post(this, source,
                result.experienceAdded(), result.oldLevel(), result.newLevel(), result.newMoves()));
        return result;
    }

    /**
     * Swaps a move in the move set for another (typically a benched one): the old move goes to the bench and
     * the new one takes its slot. False when the old move is not in the move set and there is no free slot.
     */
    public boolean exchangeMove(MoveTemplate oldMove, MoveTemplate newMove) {
        for (int i = 0; i < MoveSet.MOVE_COUNT; i++) {
            Move move = moveSet.get(i);
            if (move != null && move.getTemplate() == oldMove) {
                moveSet.setMove(i, null);
                benchedMoves.add(new BenchedMove(oldMove, 0));
                break;
            }
        }
        if (!moveSet.hasSpace()) {
            return false;
        }
        benchedMoves.remove(newMove);
        return this.getMoveSet().add(newMove.create());
    }

    /** The moves it could relearn: its level-up moves so far, its bench, its moves and its form's evolution moves. */
    public Set<MoveTemplate> getAllAccessibleMoves() {
        Learnset learnset = getForm().getMoves();
        Set<MoveTemplate> moves = new LinkedHashSet<>(learnset.getLevelUpMovesUpTo(level));
        for (BenchedMove benched : benchedMoves) {
            moves.add(benched.getMoveTemplate());
        }
        for (Move move : moveSet.getMoves()) {
            moves.add(move.getTemplate());
        }
        moves.addAll(learnset.getEvolutionMoves());
        return moves;
    }

    /** Fills the move set with the last four level-up moves learned by its level. */
    public void initializeMoveset() {
        moveSet.clear();
        List<MoveTemplate> known = List.copyOf(getForm().getMoves().getLevelUpMovesUpTo(level));
        for (MoveTemplate template : known.subList(Math.max(0, known.size() - MoveSet.MOVE_COUNT), known.size())) {
            moveSet.add(template.create());
        }
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    public BenchedMoves getBenchedMoves() {
        return benchedMoves;
    }

    public Ability getAbility() {
        return ability;
    }

    public void updateAbility(Ability ability) {
        this.ability = ability;
    }

    public ItemStack heldItem() {
        return heldItem;
    }

    /**
     * Gives it one of the stack's item and returns what it held. With {@code decrement} the stack loses that one.
     * {@code announce} asks Cobblemon to show the change to clients; the stand-in's client reads this object.
     */
    public ItemStack swapHeldItem(ItemStack stack, boolean decrement, boolean announce) {
        ItemStack previous = heldItem;
        heldItem = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        if (decrement && !stack.isEmpty()) {
            stack.shrink(1);
        }
        return previous;
    }

    /** Data other mods keep on the Pokemon; saved with it. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Where the Pokemon is stored (party or PC slot), or null. */
    public SettableObservable<StoreCoordinates<?>> getStoreCoordinates() {
        return storeCoordinates;
    }

    /** The player whose party or PC holds it; null when wild, in an NPC's team or a battle copy. */
    public UUID getOwnerUUID() {
        StoreCoordinates<?> coordinates = storeCoordinates.get();
        return coordinates == null ? null : coordinates.getStore().getOwnerUUID();
    }

    /** In no store and not a battle copy. */
    public boolean isWild() {
        return storeCoordinates.get() == null && !battleClone;
    }

    public boolean isBattleClone() {
        return battleClone;
    }

    public void setBattleClone(boolean battleClone) {
        this.battleClone = battleClone;
    }

    /** The entity it is sent out as, or null. */
    public PokemonEntity getEntity() {
        return entity;
    }

    public void setEntity(PokemonEntity entity) {
        this.entity = entity;
    }

    /** The original trainer: a player's UUID as a string, an NPC's name, or null. */
    public String getOriginalTrainer() {
        return originalTrainer;
    }

    /** Makes a player the original trainer. */
    public void setOriginalTrainer(UUID playerUuid) {
        this.originalTrainer = playerUuid.toString();
    }

    /** Makes an NPC (by name) the original trainer. */
    public void setOriginalTrainer(String trainer) {
        this.originalTrainer = trainer;
    }

    public String getOriginalTrainerName() {
        return originalTrainerName;
    }

    public void setOriginalTrainerName(String name) {
        this.originalTrainerName = name;
    }

    /** Updates the trainer name: a player's current name when they are online, else an NPC trainer's own name. */
    public void refreshOriginalTrainer() {
        if (originalTrainer == null) {
            return;
        }
        try {
            ServerPlayer player = Cobblemon.INSTANCE.getStorage().getOnlinePlayer(UUID.fromString(originalTrainer));
            if (player != null) {
                originalTrainerName = player.getName().getString();
            }
        } catch (IllegalArgumentException notAUuid) {
            originalTrainerName = originalTrainer;
        }
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    /** Max HP from the base HP stat and the level (no IVs or EVs in the stand-in). */
    public int getMaxHealth() {
        return 2 * species.getBaseStats().get(Stats.HP) * level / 100 + level + 10;
    }

    /** Restores full health. */
    public void heal() {
        currentHealth = getMaxHealth();
    }

    /**
     * A copy with the same species, aspects, level, experience, ability, moves, bench, held item, trainer and data,
     * in no store; with {@code newUUID} it gets its own UUID.
     */
    public Pokemon clone(boolean newUUID) {
        Pokemon copy = new Pokemon();
        if (!newUUID) {
            copy.uuid = uuid;
        }
        copy.forcedAspects.addAll(forcedAspects);
        copy.shiny = shiny;
        copy.species = species;
        copy.updateForm();
        copy.level = level;
        copy.experience = experience;
        copy.currentHealth = currentHealth;
        copy.ability = ability.getTemplate().create();
        for (int i = 0; i < MoveSet.MOVE_COUNT; i++) {
            Move move = moveSet.get(i);
            copy.moveSet.setMove(i, move == null ? null : move.getTemplate().create());
        }
        for (BenchedMove benched : benchedMoves) {
            copy.benchedMoves.add(benched);
        }
        copy.heldItem = heldItem.copy();
        copy.persistentData = persistentData.copy();
        copy.originalTrainer = originalTrainer;
        copy.originalTrainerName = originalTrainerName;
        return copy;
    }

    private boolean knows(MoveTemplate template) {
        for (Move move : moveSet.getMoves()) {
            if (move.getTemplate() == template) {
                return true;
            }
        }
        return false;
    }

    private double healthRatio() {
        return species == null ? 1.0 : Math.max(0, Math.min(1, currentHealth / (double) getMaxHealth()));
    }

    /** Picks the form for the aspects; a form ability (regular or hidden) becomes the new form's one in its place. */
    private void updateForm() {
        FormData previous = form;
        form = species.getForm(getAspects());
        if (ability == null) {
            List<AbilityTemplate> regular = form.getAbilities();
            ability = regular.get(RANDOM.nextInt(regular.size())).create();
        } else if (previous != null && previous != form) {
            AbilityTemplate current = ability.getTemplate();
            int index = previous.getAbilities().indexOf(current);
            List<AbilityTemplate> regular = form.getAbilities();
            if (index >= 0) {
                ability = regular.get(Math.min(index, regular.size() - 1)).create();
            } else if (current == previous.getHiddenAbility()) {
                ability = (form.getHiddenAbility() != null ? form.getHiddenAbility() : regular.get(0)).create();
            }
        }
    }
}
