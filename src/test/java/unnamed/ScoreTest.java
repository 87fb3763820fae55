/*
 * Calls the canvas's own Score directly, sharing its record store with the other tests in this
 * JVM, and reads the stored ranks back through Player.ranks. It uses categories 0 and 4, which the
 * play tests leave alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The best times: which times qualify, and where insertScore ranks them in the record store. */
public class ScoreTest {

    private static Score score;

    @BeforeClass
    public static void openStores() throws Exception {
        Player.start();
        score = Player.canvas.score;
    }

    @Test
    public void timesAreRankedAndATieKeepsTheOlderEntryAhead() throws Exception {
        assertTrue(score.insertScore(30, 0, "Bob"));
        assertTrue(score.insertScore(10, 0, "Ann"));
        assertTrue(score.insertScore(20, 0, "Cy"));
        // Di ties with Cy at 20 and ranks after her, the earlier entry.
        assertTrue(score.insertScore(20, 0, "Di"));
        assertEquals("Ann:10 Cy:20 Di:20 Bob:30", Player.ranks(0));
    }

    @Test
    public void anEmptySlotAlwaysQualifiesAndABetterTimeDropsTheFifth() throws Exception {
        for (int time = 40; time > 0; time -= 10) score.insertScore(time, 4, "P" + time);
        // Four entries leave the fifth slot empty, so even a time of 5000 qualifies.
        assertTrue(score.qualifies(5000, 4));
        score.insertScore(50, 4, "P50");
        // With all five slots full, a time equal to the worst does not qualify, and 49 does.
        // Inserting 5 drops P50.
        assertFalse(score.qualifies(50, 4));
        assertFalse(score.insertScore(60, 4, "Slow"));
        assertTrue(score.qualifies(49, 4));
        assertTrue(score.insertScore(5, 4, "Fast"));
        assertEquals("Fast:5 P10:10 P20:20 P30:30 P40:40", Player.ranks(4));
    }

    @Test
    public void aGameWithoutACategoryNeverQualifies() {
        // Categories lie in 0 to 5; -1 (a hinted or solver game) and 6 are outside them.
        assertFalse(score.qualifies(1, -1));
        assertFalse(score.qualifies(1, 6));
    }
}
