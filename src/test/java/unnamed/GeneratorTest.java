/*
 * Generates each kind of puzzle straight from Generator and checks it with assertUniquePuzzle.
 * Every solution cell must pass isValidPlacement, and every given must match the solution.
 * countSolutions with a limit of 2 must find exactly 1 solution, and a second call with a limit of
 * 1 must write that solution into the grid. The solution and givens fields are shared across
 * tests, and each generate call overwrites them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The six kinds of new game, each generated with the arguments that Board.newGame passes. */
public class GeneratorTest {

    private final Generator generator = new Generator();
    private final byte[][] solution = new byte[9][9];
    private final byte[][] givens = new byte[9][9];

    /** The givens agree with the solution, which is a sudoku and their one solution. */
    private int assertUniquePuzzle(boolean greaterThan) {
        // For Greater Than the solution is passed as reference; for Normal, null is passed, as in
        // the generator calls.
        byte[][] reference = greaterThan ? solution : null;
        byte[][] grid = new byte[9][9];
        int count = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                assertTrue(generator.isValidPlacement(solution, i, j, solution[i][j], null));
                if (givens[i][j] != 0) {
                    assertEquals(solution[i][j], givens[i][j]);
                    count++;
                }
            }
        }
        Generator.copyGrid(grid, givens);
        // A count of 1 under a limit of 2 shows the givens have exactly one solution. A fresh
        // Generator is used for each count.
        assertEquals(1, new Generator().countSolutions(grid, 2, reference));
        new Generator().countSolutions(grid, 1, reference);
        // The limit-1 call fills grid in place, so it must now equal the solution.
        assertArrayEquals(solution, grid);
        return count;
    }

    @Test
    public void easyIsUniqueAboveItsFloorOfGivens() {
        generator.generateCapped(solution, givens, 19, true);
        // A cap of 19 must leave at least 18 givens, and a cap of 33 at least 32.
        assertTrue(assertUniquePuzzle(true) >= 18);
        generator.generateCapped(solution, givens, 33, false);
        assertTrue(assertUniquePuzzle(false) >= 32);
    }

    @Test
    public void mediumIsUnique() {
        generator.generateGraded(solution, givens, 5, true);
        assertUniquePuzzle(true);
        generator.generateGraded(solution, givens, 5, false);
        assertUniquePuzzle(false);
    }

    @Test
    public void hardIsUniqueAndGreaterThanHardHasNoGivens() {
        generator.generatePuzzle(solution, givens, false);
        assertUniquePuzzle(false);
        // Takes givens before solution, the reverse of the other generate calls. The assertion
        // below needs zero givens.
        generator.generateComparisonPuzzle(givens, solution);
        assertEquals(0, assertUniquePuzzle(true));
    }
}
