package com.briraria.shipglue.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LongSetTest {

    /** Keys whose home slot in a 16-slot table is the given one. */
    private static List<Long> keysAt(int home, int count) {
        List<Long> out = new ArrayList<>();
        for (long k = 1; out.size() < count; k++) {
            // slot(k, 15) masks to a 16-slot table.
            if (LongSet.slot(k, 15) == home) {
                out.add(k);
            }
        }
        return out;
    }

    @Test
    void removalInsideAProbeRunKeepsTheOtherKeysFindable() {
        // Capacity 16 holds up to 9 keys without growing. The run starts at slot 14 and wraps past 15.
        LongSet set = new LongSet(8);
        // Probing forward, these four fill slots 14, 15, 0 and 1, pushing both keys homed at 0 to
        // slots 2 and 3.
        List<Long> run = keysAt(14, 4);
        List<Long> after = keysAt(0, 2);
        run.forEach(set::add);
        after.forEach(set::add);

        // Removing from the middle of the run must not cut the later keys off from their home
        // slots.
        assertTrue(set.remove(run.get(1)));
        assertTrue(set.remove(after.get(0)));

        assertFalse(set.contains(run.get(1)));
        assertFalse(set.contains(after.get(0)));
        for (long k : List.of(run.get(0), run.get(2), run.get(3), after.get(1))) {
            assertTrue(set.contains(k), "key " + k + " lost");
        }
        assertEquals(4, set.size());
        // A second removal of the same key finds nothing.
        assertFalse(set.remove(run.get(1)));
    }
}
