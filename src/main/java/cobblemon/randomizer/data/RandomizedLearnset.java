/*
 * Keeps a map from original move names to replacement move names and round-trips it through NBT.
 * Keys are lowercased on insert and on lookup, so lookups ignore case. save writes each pair as an
 * Original/Random compound in a MoveMapping list, and load rebuilds the map from that list.
 */
package cobblemon.randomizer.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class RandomizedLearnset {

    private final Map<String, String> moveMapping;

    public RandomizedLearnset() {
        this.moveMapping = new HashMap<>();
    }

    public Map<String, String> getMoveMapping() {
        return moveMapping;
    }

    public String getRandomizedMove(String originalMove) {
        // An unmapped move comes back as the argument itself with its original casing; a null
        // argument throws.
        return moveMapping.getOrDefault(originalMove.toLowerCase(), originalMove);
    }

    public void setMoveMapping(String originalMove, String randomizedMove) {
        // Mapping the same name twice, in any casing, replaces the earlier replacement.
        moveMapping.put(originalMove.toLowerCase(), randomizedMove);
    }

    public boolean hasMappings() {
        return !moveMapping.isEmpty();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag mappingList = new ListTag();
        for (Map.Entry<String, String> entry : moveMapping.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("Original", entry.getKey());
            entryTag.putString("Random", entry.getValue());
            mappingList.add(entryTag);
        }
        tag.put("MoveMapping", mappingList);
        return tag;
    }

    public static RandomizedLearnset load(CompoundTag tag) {
        RandomizedLearnset learnset = new RandomizedLearnset();
        if (tag.contains("MoveMapping")) {
            // Type 10 is the NBT compound tag, so the list is read as compound entries.
            ListTag mappingList = tag.getList("MoveMapping", 10);
            for (int i = 0; i < mappingList.size(); i++) {
                CompoundTag entryTag = mappingList.getCompound(i);
                String original = entryTag.getString("Original");
                String random = entryTag.getString("Random");
                // Keys go in as stored, without lowercasing again; maps written by save already
                // have lowercase keys.
                learnset.moveMapping.put(original, random);
            }
        }
        return learnset;
    }
}
