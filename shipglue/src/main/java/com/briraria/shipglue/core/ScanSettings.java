/*
 * Holds mutable public tuning values with their defaults; nothing in this class reads or validates
 * them.
 */
package com.briraria.shipglue.core;

/** Discovery tuning in one plain object. */
public final class ScanSettings {
    public int maxBlocks = 1_000_000;
    public int maxPocket = 4096;
    public int hullPadding = 1;

    public boolean diagonal = true;

    public boolean includeCover = true;

    public boolean usePlacedTracking = true;

    public boolean detectTerrain = true;

}
