/*
 * Unit checks of the candidate sets. SudokuMap holds candidate bits for digits 1 to 9 in each
 * cell, plus static lowerMask/upperMask tables that initTables fills. NumbersMap holds a set of
 * indexes from 1 up to its size and keeps a count. Tests that read notes or masks call initTables
 * first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The candidate sets that notes, the solver and the generator rest on. */
public class MapsTest {

    @Test
    public void notesToggleAndAreReadInAscendingOrder() {
        SudokuMap.initTables();
        SudokuMap notes = new SudokuMap();
        notes.toggleCandidate(2, 5, 9);
        notes.toggleCandidate(2, 5, 4);
        notes.toggleCandidate(2, 5, 6);
        // Toggling 6 twice leaves it unset, so the cell holds only 4 and 9, read back in ascending
        // order.
        notes.toggleCandidate(2, 5, 6);
        assertEquals(2, notes.countCandidates(2, 5));
        assertEquals(4, notes.nthCandidate(2, 5, 0));
        assertEquals(9, notes.nthCandidate(2, 5, 1));
        // An index past the last candidate returns -1.
        assertEquals(-1, notes.nthCandidate(2, 5, 2));
    }

    @Test
    public void masksHoldTheDigitsBelowAndAboveADigit() {
        SudokuMap.initTables();
        // 0x00F holds digits 1 to 4, and 0x1E0 holds digits 6 to 9; the digit itself is in
        // neither. The end digits 1 and 9 have nothing below or above them.
        assertEquals(0x00F, SudokuMap.lowerMask[5]);
        assertEquals(0x1E0, SudokuMap.upperMask[5]);
        assertEquals(0, SudokuMap.lowerMask[1]);
        assertEquals(0, SudokuMap.upperMask[9]);
    }

    @Test
    public void randomPicksGiveOnlySetDigits() {
        SudokuMap map = new SudokuMap();
        map.setCandidate(0, 0, 3);
        map.setCandidate(0, 0, 8);
        NumbersMap numbers = new NumbersMap(81);
        numbers.setCell(1);
        numbers.setCell(81);
        // Fifty draws make it unlikely that an unset value slips through unseen.
        for (int i = 0; i < 50; i++) {
            int digit = map.randomCandidate(0, 0);
            assertTrue(digit == 3 || digit == 8);
            // 0x101 sets the bits of digit 1 and digit 9.
            digit = map.pickRandomBit((short) 0x101);
            assertTrue(digit == 1 || digit == 9);
            digit = numbers.pickSetIndex();
            assertTrue(digit == 1 || digit == 81);
        }
        // Cell (1,1) has no candidates and the mask 0 has no bits, so both picks return -1.
        assertEquals(-1, map.randomCandidate(1, 1));
        assertEquals(-1, map.pickRandomBit((short) 0));
    }

    @Test
    public void numbersKeepTheirCountAndCopiesStandAlone() {
        NumbersMap numbers = new NumbersMap(9);
        numbers.fill(true);
        NumbersMap copy = new NumbersMap(numbers);
        assertTrue(numbers.clearCell(4));
        assertFalse(numbers.clearCell(4));
        // clearCell returns true only when it removes a set index. 0 and 10 lie outside 1 to 9, so
        // they return false.
        assertFalse(numbers.clearCell(0));
        assertFalse(numbers.clearCell(10));
        numbers.setCell(10);
        // The count stays 8 after setCell(10), so an index out of range is not added.
        assertEquals(8, numbers.getCount());
        assertEquals(9, copy.getCount());
        numbers.fill(false);
        assertEquals(-1, numbers.pickSetIndex());
        // Clearing 4 in the original did not reach the copy.
        assertTrue(copy.clearCell(4));
    }
}
