package platform;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.Sudoku;

/**
 * Screen navigator between the MIDlet and the phone: starts the game, makes a displayable
 * current and ends the MIDlet.
 */
public class Screen {

	/**
	 * Every method here but show reads this field, so it must hold the running MIDlet before any
	 * of them is called.
	 */
	public static Sudoku midlet;

	public static final Screen starter = new Screen();

	/** Starts the game on the MIDlet set in its constructor. */
	public void start() {
		midlet.showGame();
	}

	public static void show(Display display, Displayable displayable) {
		display.setCurrent(displayable);
	}

	/** Ends the MIDlet the MIDP way; the host, not this call, stops the JVM. */
	public static void exit(int code) {
		midlet.notifyDestroyed();
	}
}
