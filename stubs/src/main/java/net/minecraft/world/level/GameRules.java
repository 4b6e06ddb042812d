// Stand-in for Minecraft's GameRules: boolean rules by key; the stand-in world keeps every rule at its default.
package net.minecraft.world.level;

public class GameRules {
    public boolean getBoolean(Key<BooleanValue> key) {
        return key.defaultValue();
    }

    /** A rule's name and default. */
    public record Key<T>(String id, boolean defaultValue) {
    }

    /** The value kind of a boolean rule. */
    public static final class BooleanValue {
    }
}
