package com.briraria.shipglue.core;

/**
 * Block classification codes used by the geometry code.
 */
public final class Kinds {
    public static final int AIR = 0;
    public static final int BUILT = 1;
    public static final int COVER = 2;
    public static final int LEAVES = 3;
    public static final int UNLOADED = 4;
    public static final int FLUID = 5;
    public static final int ANCHOR = 6;
    /** Glue boxes are never grown over this kind. */
    public static final int MOVER = 7;
    /** Solid kinds are this value and above. */
    public static final int SOLID = 8;

    public static final int LOOSE = SOLID;
    /**
     * These are family numbers counted from SOLID, not kind codes, so SOIL and AIR share the value
     * 0.
     */
    public static final int SOIL = 0, STONE = 1, SAND = 2, CLAY = 3, ICE = 4, LOG = 5;
    public static final int FAMILIES = 6;

    private Kinds() {
    }

    public static boolean isSolid(int kind) {
        return kind >= SOLID;
    }

    /**
     * This compares against family numbers, so it gives true for the raw kinds 2, 3 and 5, which
     * are COVER, LEAVES and FLUID.
     */
    public static boolean isSoft(int kind) {
        return kind == SAND || kind == CLAY || kind == LOG;
    }

    public static boolean isBuilt(int kind) {
        return kind == BUILT || kind == MOVER;
    }

    /** Solids encode family, looseness and type: 8 + family + 8 * loose + 16 * type. */
    public static int solid(int family) {
        return SOLID + family;
    }

    public static int solid(int family, int type) {
        return solid(family, type, false);
    }

    public static int solid(int family, int type, boolean loose) {
        // For example, family 2, type 3 and loose gives 8 + 2 + 8 + 48 = 66.
        return SOLID + family + (loose ? LOOSE : 0) + (type << 4);
    }

    public static int family(int kind) {
        // The low three bits of the offset hold the family, since FAMILIES is 6 and fits in 0 to
        // 7.
        return (kind - SOLID) & 7;
    }

    public static boolean isFamily(int kind, int family) {
        return kind >= SOLID && ((kind - SOLID) & 7) == family;
    }

    public static boolean isLoose(int kind) {
        return kind >= SOLID && ((kind - SOLID) & LOOSE) != 0;
    }

    /**
     * Same kind, or solids of the same family where the family is log or ice,
     * or both are loose.
     */
    public static boolean sameMaterial(int a, int b) {
        if (a == b) return true;
        if (a < SOLID || b < SOLID) return false;
        int f = family(a);
        if (f != family(b)) return false;
        // Log and ice join across any looseness or type; other families match only when both
        // kinds are loose.
        return f == LOG || f == ICE || (isLoose(a) && isLoose(b));
    }
}
