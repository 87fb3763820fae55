/*
 * Runs main-menu jobs on the shared MIDlet, expecting no saved game and no best times yet.
 * assertMainMenu ends each test, so Player.choose starts from the main menu with its recorded
 * selection. The item order checked in startShowsTheMainMenu gives the indexes used below: 1
 * Resume, 3 Best Times, 4 Help, 5 About.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1, 6 (nothing saved yet), 8, 9 and 10 on a MIDlet that has no saved game and no scores. */
public class MenuJobsTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        Player.start();
    }

    private static void assertMainMenu() {
        // The main menu counts as showing only when the canvas is current, in state 0, with
        // mainMenu as its current menu.
        assertSame(Player.canvas, Player.midlet.display.getCurrent());
        assertEquals(0, Player.canvas.state);
        assertSame(Player.canvas.mainMenu, Player.canvas.currentMenu);
    }

    @Test
    public void startShowsTheMainMenu() {
        assertMainMenu();
        assertEquals("New game,Resume,Solver,Best Times,Help,About,Exit",
                String.join(",", SCanvas.mainMenuItems));
    }

    @Test
    public void resumeWithoutASavedGameSaysSoAndReturns() throws Exception {
        Player.choose(1);
        // With nothing saved, Resume leads to canvas state 11, and FIRE returns to the menu.
        assertEquals(11, Player.canvas.state);
        Player.action(Canvas.FIRE);
        assertMainMenu();
    }

    @Test
    public void bestTimesShowsThreeEmptyPagesThenTheMenu() throws Exception {
        Player.choose(3);
        // Sub-item 1 pages through categories 3 to 5. These match level = variant * 3 + difficulty
        // for variant 1 (Normal) in PlayJobsTest.
        Player.choose(1);
        int[][] times = (int[][]) Player.field(Player.canvas.score, "times");
        for (int page = 3; page < 6; page++) {
            assertEquals(7, Player.canvas.state);
            assertEquals(page, ((Integer) Player.field(Player.canvas.score, "category")).intValue());
            // With no scores, every rank of the page holds time 0. FIRE moves to the next page,
            // and after the last page it returns to the menu.
            for (int rank = 0; rank < 5; rank++) assertEquals(0, times[page][rank]);
            Player.action(Canvas.FIRE);
        }
        assertMainMenu();
    }

    @Test
    public void helpShowsTheControlsAndBackReturns() throws Exception {
        Player.choose(4);
        Form help = (Form) Player.midlet.display.getCurrent();
        assertEquals("GT Sudoku Help", help.getTitle());
        assertTrue(Player.midlet.fullHelpText.indexOf("Controls:") > 0);
        Player.command(Player.midlet.backCommand);
        assertMainMenu();
    }

    @Test
    public void aboutReturnsOnAnyKeyAndOnBack() throws Exception {
        Player.choose(5);
        assertEquals(3, Player.canvas.state);
        // Any key, a digit here, leaves About, as does the Back command.
        Player.digit(7);
        assertMainMenu();
        Player.choose(5);
        Player.command(Player.midlet.backCommand);
        assertMainMenu();
    }
}
