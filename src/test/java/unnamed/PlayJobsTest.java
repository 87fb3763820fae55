/*
 * Plays whole jobs on the shared MIDlet through Player: new boards, digits and notes, a fast
 * finish stored as a best time, the game menu, Resume, and the solver. Each test ends in
 * exitToMain, so the next test's choose starts from the main menu. Grids come back from
 * Player.grid as the board's own arrays, indexed by column, then row, and moveTo counts steps from
 * the cursor's current cell.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 to 7, each from the main menu back to it. */
public class PlayJobsTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        Player.start();
    }

    /**
     * Snapshots a grid, since Player.grid returns the array the board itself holds and later play
     * changes it.
     */
    private static byte[][] copy(byte[][] grid) {
        byte[][] copy = new byte[9][9];
        Generator.copyGrid(copy, grid);
        return copy;
    }

    /** The player's own solution of a Normal board, worked out from its givens. */
    private static byte[][] solve(byte[][] givens) {
        // countSolutions with a limit of 1 fills the copy with a solution, as GeneratorTest
        // checks.
        byte[][] solved = copy(givens);
        new Generator().countSolutions(solved, 1, null);
        return solved;
    }

    private static void exitToMain() throws Exception {
        // Menu item 3 leads back to the main menu, from the game menu as well as the solver menu.
        Player.command(Player.midlet.menuCommand);
        Player.choose(3);
        assertEquals(0, Player.canvas.state);
        assertSame(Player.canvas.mainMenu, Player.canvas.currentMenu);
    }

    @Test
    public void newGameGivesABoardOfEachVariantAndDifficulty() throws Exception {
        for (int variant = 0; variant < 2; variant++) {
            for (int difficulty = 0; difficulty < 3; difficulty++) {
                Player.newGame(variant, difficulty);
                assertEquals(1, Player.canvas.state);
                // Only variant 0 (Greater Than) is advanced. The level is variant * 3 +
                // difficulty, so Normal Hard is 1 * 3 + 2 = 5.
                assertEquals(variant == 0, Player.canvas.board.advanced);
                assertEquals(variant * 3 + difficulty, Player.canvas.board.level);
                byte[][] givens = Player.grid("givens");
                byte[][] solution = Player.grid("solution");
                int count = 0;
                for (int i = 0; i < 81; i++) {
                    byte given = givens[i / 9][i % 9];
                    if (given != 0) count++;
                    assertTrue(given == 0 || given == solution[i / 9][i % 9]);
                }
                // Only Greater Than at difficulty 2 has no givens at all, matching the comparison
                // puzzle in GeneratorTest.
                assertEquals(variant == 0 && difficulty == 2, count == 0);
                exitToMain();
            }
        }
    }

    @Test
    public void playPlacesClearsAndNotesButKeepsGivens() throws Exception {
        Player.newGame(1, 0);
        byte[][] givens = Player.grid("givens");
        byte[][] digits = Player.grid("userDigits");
        SudokuMap notes = (SudokuMap) Player.field(Player.canvas.board, "puzzle");
        int empty = 0;
        while (givens[empty % 9][empty / 9] != 0) empty++;
        Player.moveTo(empty % 9, empty / 9);
        Player.digit(5);
        assertEquals(5, digits[empty % 9][empty / 9]);
        // Digit 0 clears the placed digit.
        Player.digit(0);
        assertEquals(0, digits[empty % 9][empty / 9]);
        // FIRE switches to notes: 3 and 7 become candidates of the cell, and no digit is placed.
        Player.action(Canvas.FIRE);
        Player.digit(3);
        Player.digit(7);
        assertEquals(0, digits[empty % 9][empty / 9]);
        assertEquals(3, notes.nthCandidate(empty % 9, empty / 9, 0));
        assertEquals(7, notes.nthCandidate(empty % 9, empty / 9, 1));
        // After the star key a digit is placed again, and placing 8 clears all of the cell's
        // notes.
        Player.press(Canvas.KEY_STAR);
        Player.digit(8);
        assertEquals(8, digits[empty % 9][empty / 9]);
        assertEquals(0, notes.candidates[empty % 9][empty / 9]);
        Player.press(Canvas.KEY_POUND);
        assertEquals(1, Player.canvas.board.state);
        Player.action(Canvas.FIRE);
        int given = 0;
        while (givens[given % 9][given / 9] == 0) given++;
        byte value = givens[given % 9][given / 9];
        // The cursor now stands on the empty cell, so the steps are relative and assume the cursor
        // wraps. From column 7 to column 2 is (2 + 9 - 7) % 9 = 4 steps right: 8, 0, 1, 2.
        Player.moveTo((given % 9 + 9 - empty % 9) % 9, (given / 9 + 9 - empty / 9) % 9);
        // Typing a different digit (9, or 1 when the given is 9) on a given changes neither the
        // givens nor the user digits.
        Player.digit(value == 9 ? 1 : 9);
        assertEquals(value, givens[given % 9][given / 9]);
        assertEquals(0, digits[given % 9][given / 9]);
        exitToMain();
    }

    @Test
    public void solvingAsksForTheNameOfAFastTimeAndStoresIt() throws Exception {
        Player.newGame(1, 0);
        byte[][] givens = Player.grid("givens");
        byte[][] solved = solve(givens);
        for (int i = 0; i < 81; i++) {
            // Given cells are zeroed so that type, which passes over 0, enters only the digits the
            // player places.
            if (givens[i / 9][i % 9] != 0) solved[i / 9][i % 9] = 0;
        }
        // Sleeping over a second makes the elapsed time at least 1. Player.ranks skips records
        // whose time is 0.
        Thread.sleep(1100);
        Player.type(solved);
        // The last digit leaves the canvas in state 6, and FIRE then shows the AskName form.
        assertEquals(6, Player.canvas.state);
        int time = (int) Player.canvas.board.getElapsed();
        assertTrue(time >= 1);
        Player.action(Canvas.FIRE);
        AskName askName = (AskName) Player.midlet.display.getCurrent();
        ((TextField) askName.get(0)).setString("Ann");
        Player.command(Player.midlet.okCommand);
        assertSame(Player.canvas.mainMenu, Player.canvas.currentMenu);
        // Category 3 is Normal Easy: 1 * 3 + 0.
        assertEquals("Ann:" + time, Player.ranks(3));
    }

    @Test
    public void gameMenuHintsClearsAndShowsTheSolution() throws Exception {
        Player.newGame(0, 1);
        byte[][] solution = Player.grid("solution");
        byte[][] digits = Player.grid("userDigits");
        Player.command(Player.midlet.menuCommand);
        assertSame(Player.canvas.gameMenu, Player.canvas.currentMenu);
        Player.choose(0);
        // Hint (item 0) fills the top left cell: its given or its user digit, whichever is
        // nonzero, equals the solution. Hinting drops the level to -1, a category that ScoreTest
        // shows never qualifies.
        assertEquals(solution[0][0], Player.grid("givens")[0][0] + digits[0][0]);
        assertEquals(-1, Player.canvas.board.level);
        Player.command(Player.midlet.menuCommand);
        Player.choose(2);
        assertEquals(0, digits[0][0]);
        Player.command(Player.midlet.menuCommand);
        // Item 1 shows the solution and sets board.state to 2. The menu command then opens the
        // pause menu; its item 1 returns to canvas state 1.
        Player.choose(1);
        assertEquals(2, Player.canvas.board.state);
        Player.command(Player.midlet.menuCommand);
        assertSame(Player.canvas.pauseMenu, Player.canvas.currentMenu);
        Player.choose(1);
        assertEquals(1, Player.canvas.state);
        Player.command(Player.midlet.menuCommand);
        Player.choose(0);
        assertSame(Player.canvas.mainMenu, Player.canvas.currentMenu);
    }

    @Test
    public void resumeBringsBackTheSavedGame() throws Exception {
        // Places 6 in the centre cell, then snapshots givens and digits before a new game replaces
        // them.
        Player.newGame(0, 1);
        Player.moveTo(4, 4);
        Player.digit(6);
        byte[][] givens = copy(Player.grid("givens"));
        byte[][] digits = copy(Player.grid("userDigits"));
        exitToMain();
        Player.newGame(1, 0);
        Player.command(Player.midlet.menuCommand);
        // Shows the Normal game's solution, leaves through pause item 0, and picks Resume. The
        // first Greater Than game comes back, so the revealed game did not replace the save.
        Player.choose(1);
        Player.command(Player.midlet.menuCommand);
        Player.choose(0);
        Player.choose(1);
        assertEquals(1, Player.canvas.state);
        assertArrayEquals(givens, Player.grid("givens"));
        assertArrayEquals(digits, Player.grid("userDigits"));
        assertTrue(Player.canvas.board.advanced);
        assertEquals(1, Player.canvas.board.level);
        exitToMain();
    }

    @Test
    public void solverSolvesATypedBoardAndPlaysIt() throws Exception {
        Player.newGame(1, 0);
        // Notes count from a generated board, used to compare against the played solver board
        // below.
        Object notesShownOnAGeneratedBoard = Player.field(Player.canvas.board, "noteCount");
        exitToMain();
        Player.choose(2);
        assertEquals(4, Player.canvas.board.state);
        // Entering the solver leaves board.state 4, and FIRE comes before typing.
        Player.action(Canvas.FIRE);
        byte[][] typed = new byte[9][9];
        // Fills rows 0 to 7 with (row * 3 + row / 3 + column) % 9 + 1, since i / 27 is row / 3.
        // Row 0 reads 1 to 9, and row 3 starts at (9 + 1) % 9 + 1 = 2.
        for (int i = 0; i < 72; i++) typed[i % 9][i / 9] = (byte) ((i / 9 * 3 + i / 27 + i % 9) % 9 + 1);
        Player.type(typed);
        Player.command(Player.midlet.menuCommand);
        assertSame(Player.canvas.solverMenu, Player.canvas.currentMenu);
        Player.choose(1);
        // Status 1: one solution. The solver fills row 8 by the same formula, for example column
        // 0: (24 + 2 + 0) % 9 + 1 = 9.
        assertEquals(1, Player.canvas.board.solveStatus);
        for (int column = 0; column < 9; column++) {
            assertEquals((8 * 3 + 2 + column) % 9 + 1, Player.grid("userDigits")[column][8]);
        }
        Player.command(Player.midlet.menuCommand);
        // Solver item 0 plays the board. It starts in state 0 with level -1 and the generated
        // board's note count. Typed cells become givens (the top left cell was typed as 1), and
        // row 8 filled by the solver is cleared.
        Player.choose(0);
        assertEquals(0, Player.canvas.board.state);
        assertEquals(-1, Player.canvas.board.level);
        assertEquals(notesShownOnAGeneratedBoard, Player.field(Player.canvas.board, "noteCount"));
        assertEquals(0, Player.grid("userDigits")[0][8]);
        assertEquals(1, Player.grid("givens")[0][0]);
        exitToMain();
    }
}
