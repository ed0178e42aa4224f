/*
 * Checks PosKey on extreme and ordinary block positions. Packing a position and reading x, y and z
 * back must give the same values, and no packed key may equal Long.MIN_VALUE. fromYxzOrder must
 * undo yxzOrder, and comparing yxzOrder values as plain longs must order positions by y, then x,
 * then z.
 */
package com.briraria.shipglue.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PosKeyTest {
    /**
     * Covers both x and z limits of plus and minus 30,000,000, y of -2048 and 2047, -1 on every
     * axis so negative bits are exercised, and mixed signs.
     */
    private static final int[][] POSITIONS = {
            {-30_000_000, -2048, -30_000_000}, {30_000_000, 2047, 30_000_000}, {0, 0, 0}, {-1, -1, -1},
            {-30_000_000, 0, 0}, {5, -64, -7}, {-5, 319, 7}};

    @Test
    void everyWorldPositionRoundTripsAndNoneIsTheEmptySlotKey() {
        for (int[] p : POSITIONS) {
            long key = PosKey.pack(p[0], p[1], p[2]);
            assertNotEquals(Long.MIN_VALUE, key);
            assertEquals(p[0], PosKey.x(key));
            assertEquals(p[1], PosKey.y(key));
            assertEquals(p[2], PosKey.z(key));
            assertEquals(key, PosKey.fromYxzOrder(PosKey.yxzOrder(key)));
        }
    }

    @Test
    void yxzOrderSortsByYThenXThenZ() {
        for (int[] a : POSITIONS) {
            for (int[] b : POSITIONS) {
                int expected = a[1] != b[1] ? Integer.compare(a[1], b[1])
                        : a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(a[2], b[2]);
                int actual = Long.compare(PosKey.yxzOrder(PosKey.pack(a[0], a[1], a[2])),
                        PosKey.yxzOrder(PosKey.pack(b[0], b[1], b[2])));
                // Only signs are compared, since a compare result is guaranteed only in sign, not
                // in size.
                assertTrue(Integer.signum(expected) == Integer.signum(actual));
            }
        }
    }
}
