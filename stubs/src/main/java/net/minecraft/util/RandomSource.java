// Stand-in for Minecraft's RandomSource: an entity's random numbers.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random = new Random();

    public float nextFloat() {
        return random.nextFloat();
    }
}
