package unnamed;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import platform.Screen;

/**
 * Test helper: runs unnamed.Sudoku in MicroEmulator's headless mode, once for the JVM, and plays
 * it through the player's inputs: key presses on the canvas and the soft-key commands.
 */
public class Player {

    public static Sudoku midlet;
    public static SCanvas canvas;

    /** Where each menu's selection stands; every menu starts on its first item. */
    private static final Map<Menu, Integer> selections = new HashMap<Menu, Integer>();

    public static void start() throws Exception {
        // Once per JVM: later calls keep the same MIDlet with its saved game and scores, so tests
        // see what earlier ones left.
        if (midlet != null) return;
        Headless.main(new String[] {"--usesystemclassloader", "unnamed.Sudoku"});
        midlet = Screen.midlet;
        // Waits up to 100 x 50 ms = 5 s for the canvas; after that the cast below fails or sets
        // canvas to null.
        for (int i = 0; i < 100 && !(midlet.display.getCurrent() instanceof SCanvas); i++) {
            Thread.sleep(50);
        }
        canvas = (SCanvas) midlet.display.getCurrent();
    }

    /** Runs the action on the emulator's event thread, then lets the repaints it asked for run. */
    private static void onEventThread(Runnable action) throws Exception {
        runAndWait(action);
        // callSerially runs only after pending repaints are serviced, so this empty call waits for
        // the repaints the action asked for.
        runAndWait(null);
    }

    private static void runAndWait(final Runnable action) throws Exception {
        // An array, so the anonymous class can set a flag through the final local.
        final boolean[] ran = new boolean[1];
        midlet.display.callSerially(new Runnable() {
            public void run() {
                if (action != null) action.run();
                synchronized (ran) {
                    ran[0] = true;
                    ran.notifyAll();
                }
            }
        });
        synchronized (ran) {
            // Gives up after 3 s and returns whether or not the call ran; the short waits also
            // catch a missed notify.
            long end = System.currentTimeMillis() + 3000;
            while (!ran[0] && System.currentTimeMillis() < end) ran.wait(50);
        }
    }

    public static void press(final int keyCode) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
            }
        });
    }

    /** Presses the key that the canvas gives for a game action, such as Canvas.FIRE. */
    public static void action(int gameAction) throws Exception {
        press(canvas.getKeyCode(gameAction));
    }

    public static void digit(int digit) throws Exception {
        press(Canvas.KEY_NUM0 + digit);
    }

    public static void command(final Command command) throws Exception {
        // Captured before queuing, so commandAction gets the screen shown when the command was
        // given.
        final Displayable current = midlet.display.getCurrent();
        onEventThread(new Runnable() {
            public void run() {
                midlet.commandAction(command, current);
            }
        });
    }

    /** Moves the current menu's selection from where it stands to the item, then FIRE. */
    public static void choose(int item) throws Exception {
        Menu menu = canvas.currentMenu;
        // Assumes the canvas keeps each menu's selection when the menu is left and reopened. Only
        // one of the two loops below runs.
        Integer at = selections.get(menu);
        for (int i = at == null ? 0 : at.intValue(); i < item; i++) action(Canvas.DOWN);
        for (int i = at == null ? 0 : at.intValue(); i > item; i--) action(Canvas.UP);
        selections.put(menu, new Integer(item));
        action(Canvas.FIRE);
    }

    /** Main menu: New game, the variant (0 Greater Than, 1 Normal), the difficulty; waits for the board. */
    public static void newGame(int variant, int difficulty) throws Exception {
        choose(0);
        choose(variant);
        choose(difficulty);
        waitForBoard();
    }

    /** The board is generated inside paint: waits until the canvas is back in state 1 with it. */
    public static void waitForBoard() throws Exception {
        // Up to 500 x 20 ms = 10 s. Each round lets a paint run, and generation happens there.
        for (int i = 0; i < 500 && (canvas.state != 1 || canvas.board.dirty); i++) {
            Thread.sleep(20);
            runAndWait(null);
        }
    }

    /** Moves the cursor from the top left cell, where a board starts, to the cell. */
    public static void moveTo(int column, int row) throws Exception {
        for (int i = 0; i < column; i++) action(Canvas.RIGHT);
        for (int i = 0; i < row; i++) action(Canvas.DOWN);
    }

    /** Types the digits (by column, then row) from the top left cell; a 0 is passed over. */
    public static void type(byte[][] digits) throws Exception {
        // Nine RIGHT presses wrap back to column 0 and the ninth DOWN wraps back to row 0, so the
        // cursor ends at the top left where it began.
        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {
                if (digits[column][row] != 0) digit(digits[column][row]);
                action(Canvas.RIGHT);
            }
            action(Canvas.DOWN);
        }
    }

    /** The board's grid of that name ("solution", "givens" or "userDigits"), by column, then row. */
    public static byte[][] grid(String name) throws Exception {
        return (byte[][]) field(canvas.board, name);
    }

    /** The category's filled ranks as the record store holds them, best first: "name:time ...". */
    public static String ranks(int category) throws Exception {
        Score score = canvas.score;
        String[] ranks = new String[5];
        // With false the store is not created, so this throws if the store does not exist.
        RecordEnumeration records = RecordStore.openRecordStore("GTSudoTms", false).enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            byte[] record = records.nextRecord();
            // Key / 10 is the category and key % 10 the rank from 1 to 5, so key 43 is rank 3 of
            // category 4. A time of 0 is an empty slot.
            if (score.readKey(record) / 10 == category && score.readTime(record) != 0) {
                ranks[score.readKey(record) % 10 - 1] = score.readName(record).trim() + ":" + score.readTime(record);
            }
        }
        String list = "";
        for (int i = 0; i < 5; i++) {
            if (ranks[i] != null) list += (list.length() == 0 ? "" : " ") + ranks[i];
        }
        return list;
    }

    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
