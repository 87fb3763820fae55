/*
 * Drives the one running MIDlet through Player to check what the solver reports for a typed board
 * and when a played board counts as solved. Every test leaves at the main menu, because
 * Player.choose counts moves from the selection it last recorded for each menu, and the next test
 * starts from there. solve() goes in through main menu item 2, types the givens, runs solver menu
 * item 1, reads board.solveStatus, then leaves through menu item 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Board rules: what the solver says of a typed board (a unique one is solved in PlayJobsTest), and
 * when a board counts as solved.
 */
public class BoardTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        Player.start();
    }

    /** Types the givens in the solver, solves them, and returns to the main menu. */
    private static int solve(byte[][] givens) throws Exception {
        Player.choose(2);
        Player.action(Canvas.FIRE);
        Player.type(givens);
        Player.command(Player.midlet.menuCommand);
        Player.choose(1);
        int status = Player.canvas.board.solveStatus;
        // After solving, the board is back in state 4, the state PlayJobsTest sees on entering the
        // solver.
        assertEquals(4, Player.canvas.board.state);
        Player.action(Canvas.FIRE);
        Player.command(Player.midlet.menuCommand);
        Player.choose(3);
        return status;
    }

    @Test
    public void theSolverTellsAnInvalidBoardAnImpossibleOneAndOneOfManySolutions() throws Exception {
        byte[][] givens = new byte[9][9];
        givens[3][4] = 5;
        // Givens are indexed by column, then row. A single 5 gives status 2 (one of many
        // solutions). A second 5 at column 3, row 7 shares column 3 with the first and gives -1
        // (invalid).
        assertEquals(2, solve(givens));
        givens[3][7] = 5;
        assertEquals(-1, solve(givens));
        givens = new byte[9][9];
        // Row 0 gets 1 to 8 in columns 0 to 7, so column 8 must hold 9. The 9 at column 6, row 1
        // is in the same box, so the status is 0 (impossible).
        for (int column = 0; column < 8; column++) givens[column][0] = (byte) (column + 1);
        givens[6][1] = 9;
        assertEquals(0, solve(givens));
    }

    @Test
    public void aBoardIsSolvedOnlyWhenPlayedRightNotWhenRevealed() throws Exception {
        Player.newGame(1, 2);
        byte[][] givens = Player.grid("givens");
        byte[][] solution = Player.grid("solution");
        byte[][] digits = new byte[9][9];
        int last = 0;
        for (int i = 0; i < 81; i++) {
            if (givens[i % 9][i / 9] == 0) {
                digits[i % 9][i / 9] = solution[i % 9][i / 9];
                last = i;
            }
        }
        // The last empty cell gets a wrong digit: solution % 9 + 1 turns 9 into 1 and 4 into 5, so
        // it never equals the solution.
        digits[last % 9][last / 9] = (byte) (solution[last % 9][last / 9] % 9 + 1);
        Player.type(digits);
        assertFalse(Player.canvas.board.isSolved());
        assertEquals(1, Player.canvas.state);
        Player.command(Player.midlet.menuCommand);
        // Game menu item 1 shows the solution, and the board still does not count as solved; RIGHT
        // leaves the canvas in state 1.
        Player.choose(1);
        assertFalse(Player.canvas.board.isSolved());
        Player.action(Canvas.RIGHT);
        assertEquals(1, Player.canvas.state);
        Player.command(Player.midlet.menuCommand);
        Player.choose(0);
    }
}
