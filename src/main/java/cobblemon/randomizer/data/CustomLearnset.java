/*
 * Holds a generated move set for one Pokemon in three collections and converts it to and from an
 * NBT compound. Level-up moves sit in a TreeMap keyed by level, so a second move for the same
 * level replaces the first and iteration runs from low to high level. TM and egg moves are plain
 * lists that keep insertion order and any duplicates. toNBT writes each collection as a list of
 * compound entries, and fromNBT reads the same keys back into a fresh instance through its private
 * fields.
 */
package cobblemon.randomizer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * A learnset generated for a single Pokemon: one level-up move per level,
 * plus TM and egg moves. Stored in the Pokemon's persistent data.
 */
public class CustomLearnset {

    /**
     * Sorted by level, which lets getMovesUpToLevel cut a prefix with headMap and keeps the toNBT
     * output in level order.
     */
    private final TreeMap<Integer, String> levelUpMoves;
    private final List<String> tmMoves;
    private final List<String> eggMoves;

    public CustomLearnset() {
        this.levelUpMoves = new TreeMap<>();
        this.tmMoves = new ArrayList<>();
        this.eggMoves = new ArrayList<>();
    }

    /** Level-up moves in ascending level order. */
    public Map<Integer, String> getLevelUpMoves() {
        // Returns the live map rather than a copy, so callers can change the learnset through it.
        return levelUpMoves;
    }

    public List<String> getTmMoves() {
        return tmMoves;
    }

    public List<String> getEggMoves() {
        return eggMoves;
    }

    public void addLevelUpMove(int level, String move) {
        // If the level already has a move, the new move replaces it.
        levelUpMoves.put(level, move);
    }

    public void addTmMove(String move) {
        tmMoves.add(move);
    }

    public void addEggMove(String move) {
        eggMoves.add(move);
    }

    /** The moves learned at or below the given level, in ascending level order. */
    public List<String> getMovesUpToLevel(int level) {
        // Passing true to headMap includes the given level itself. With moves at levels 1, 5 and
        // 9, level 5 gives the moves for 1 and 5, and level 0 gives an empty list. Copying into a
        // new list stops callers from changing the map through the result.
        return new ArrayList<>(levelUpMoves.headMap(level, true).values());
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag levelUpList = new ListTag();
        for (Map.Entry<Integer, String> entry : levelUpMoves.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putInt("Level", entry.getKey());
            entryTag.putString("Move", entry.getValue());
            levelUpList.add(entryTag);
        }
        tag.put("LevelUpMoves", levelUpList);
        tag.put("TmMoves", saveMoves(tmMoves));
        tag.put("EggMoves", saveMoves(eggMoves));
        return tag;
    }

    public static CustomLearnset fromNBT(CompoundTag tag) {
        CustomLearnset learnset = new CustomLearnset();
        // 10 is the NBT compound tag type, which is the type of each entry toNBT writes.
        ListTag levelUpList = tag.getList("LevelUpMoves", 10);
        for (int i = 0; i < levelUpList.size(); i++) {
            CompoundTag entryTag = levelUpList.getCompound(i);
            // If two entries share a level, only the later one is kept.
            learnset.levelUpMoves.put(entryTag.getInt("Level"), entryTag.getString("Move"));
        }
        loadMoves(tag.getList("TmMoves", 10), learnset.tmMoves);
        loadMoves(tag.getList("EggMoves", 10), learnset.eggMoves);
        return learnset;
    }

    private static ListTag saveMoves(List<String> moves) {
        ListTag list = new ListTag();
        for (String move : moves) {
            CompoundTag entryTag = new CompoundTag();
            // Each move is wrapped in its own compound under "Move", so the TM and egg lists use
            // the same entry format that loadMoves reads.
            entryTag.putString("Move", move);
            list.add(entryTag);
        }
        return list;
    }

    private static void loadMoves(ListTag list, List<String> moves) {
        for (int i = 0; i < list.size(); i++) {
            moves.add(list.getCompound(i).getString("Move"));
        }
    }
}
