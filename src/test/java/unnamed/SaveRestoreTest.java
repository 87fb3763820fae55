/*
 * Builds Boards directly on a second SCanvas that is never shown, driving them with handleKey,
 * save and restore outside the event thread. handleKey takes a game action or a digit, with -1 for
 * the unused one. A Normal board gets a digit and two notes, and its save is restored onto a
 * Greater Than board whose solution is showing. The restored board must match the saved board's
 * variant, level, givens, solution, digits and notes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The saved game (Board.save, then Board.restore on Resume), on boards played as SCanvas plays them. */
public class SaveRestoreTest {

    private static SCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Player.start();
        canvas = new SCanvas(Player.midlet);
    }

    /**
     * Takes the difficulty first, then the variant as a boolean, the reverse order of
     * Player.newGame.
     */
    private static Board newGame(int difficulty, boolean greaterThan) {
        Board board = new Board(canvas.getWidth(), canvas.getHeight());
        board.newGame(canvas, difficulty, greaterThan);
        return board;
    }

    private static Object state(Board board, String name) throws Exception {
        return Player.field(board, name);
    }

    @Test
    public void restoreBringsBackDigitsNotesGivensLevelAndTheSavedVariant() throws Exception {
        Board normal = newGame(1, false);
        byte[][] givens = (byte[][]) state(normal, "givens");
        int cell = 0;
        // Finds an empty cell, not in the last column, whose right neighbour is also empty. One
        // step RIGHT after placing 7 then lands on an empty cell for the notes.
        while (givens[cell % 9][cell / 9] != 0 || givens[(cell + 1) % 9][cell / 9] != 0 || cell % 9 == 8) {
            cell++;
        }
        // A new board's cursor starts at the top left.
        for (int i = 0; i < cell % 9; i++) normal.handleKey(canvas, Canvas.RIGHT, -1);
        for (int i = 0; i < cell / 9; i++) normal.handleKey(canvas, Canvas.DOWN, -1);
        normal.handleKey(canvas, -1, 7);
        normal.handleKey(canvas, Canvas.RIGHT, -1);
        // FIRE switches to notes, so 2 and 9 become candidates of the neighbour cell.
        normal.handleKey(canvas, Canvas.FIRE, -1);
        normal.handleKey(canvas, -1, 2);
        normal.handleKey(canvas, -1, 9);
        byte[] saved = normal.save();

        Board board = newGame(0, true);
        // Restoring onto a board with its solution shown must overwrite that state and the other
        // variant.
        board.revealSolution();
        board.restore(saved);
        assertFalse(board.advanced);
        // Level 4 is Normal medium: 1 * 3 + 1.
        assertEquals(4, board.level);
        assertArrayEquals(givens, (byte[][]) state(board, "givens"));
        assertArrayEquals((byte[][]) state(normal, "solution"), (byte[][]) state(board, "solution"));
        assertArrayEquals((byte[][]) state(normal, "userDigits"), (byte[][]) state(board, "userDigits"));
        assertArrayEquals(((SudokuMap) state(normal, "puzzle")).candidates,
                ((SudokuMap) state(board, "puzzle")).candidates);
        assertEquals(7, ((byte[][]) state(board, "userDigits"))[cell % 9][cell / 9]);
    }

    @Test
    public void theTimePlayedIsSavedAndComesBackExactly() throws Exception {
        Board board = newGame(2, true);
        Thread.sleep(1100);
        byte[] saved = board.save();
        // The save holds the time played as an int at byte 337. The sleep makes it at least 1, and
        // restore must give back exactly that value.
        int time = Score.readInt(saved, 337);
        assertTrue(time >= 1);
        board.restore(saved);
        assertEquals(time, board.getElapsed());
        assertTrue(board.advanced);
        // Level 2 is Greater Than Hard: 0 * 3 + 2.
        assertEquals(2, board.level);
    }
}
