// Stand-in for Cobblemon's ExperienceGroup: the growth curves that map total experience to levels.
package com.cobblemon.mod.common.api.pokemon.experience;

/** The six growth rates of the games, for levels 1 to 100 (level 1 is 0 experience). */
public enum ExperienceGroup {
    ERRATIC, FAST, MEDIUM_FAST, MEDIUM_SLOW, SLOW, FLUCTUATING;

    public static final int MAX_LEVEL = 100;

    /** The total experience needed to reach the level. */
    public int getExperience(int level) {
        long n = Math.max(1, Math.min(MAX_LEVEL, level));
        if (n == 1) {
            return 0;
        }
        long cube = n * n * n;
        long xp = switch (this) {
            case FAST -> 4 * cube / 5;
            case MEDIUM_FAST -> cube;
            case MEDIUM_SLOW -> 6 * cube / 5 - 15 * n * n + 100 * n - 140;
            case SLOW -> 5 * cube / 4;
            case ERRATIC -> n < 50 ? cube * (100 - n) / 50
                    : n < 68 ? cube * (150 - n) / 100
                    : n < 98 ? cube * ((1911 - 10 * n) / 3) / 500
                    : cube * (160 - n) / 100;
            case FLUCTUATING -> n < 15 ? cube * ((n + 1) / 3 + 24) / 50
                    : n < 36 ? cube * (n + 14) / 50
                    : cube * (n / 2 + 32) / 50;
        };
        return (int) Math.max(0, xp);
    }

    /** The highest level whose threshold the experience reaches. */
    public int getLevel(int experience) {
        int level = 1;
        while (level < MAX_LEVEL && getExperience(level + 1) <= experience) {
            level++;
        }
        return level;
    }
}
