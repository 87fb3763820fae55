/*
 * MIDlet entry point that owns the shared commands, the help text and the game canvas, and listens
 * to commands from every screen. startApp hands control to Screen.starter, and showGame creates
 * everything on its first call and then shows the canvas in its menu state. commandAction tells
 * commands apart by identity and acts according to the state of the canvas and its board, so
 * SCanvas must add and remove these same Command instances.
 */
package unnamed;

import platform.Screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Sudoku extends MIDlet implements CommandListener {

	public Display display;

	public Command exitCommand;
        public Command menuCommand;
        public Command yesCommand;
        public Command noCommand;
        public Command backCommand;
        public Command okCommand;

	private Form helpForm;

        public SelectNumber numberPicker;

	private SCanvas canvas;

	public String blankText;
	public String helpText;
	public String fullHelpText;
        private boolean initialized;

	/**
	 * Only registers this midlet with Screen; commands, text and canvas are created later in
	 * initialize.
	 */
	public Sudoku() {
                initialized = false;

                // Set singleton for screen navigator
                Screen.midlet = this;
	}

	/**
	 * Commands must exist before the canvas is built, because the SCanvas constructor adds
	 * exitCommand and looks up the display for this midlet.
	 */
	public void initialize() {

		// Init commands
		exitCommand = new Command("Exit", Command.EXIT, 60);
                menuCommand = new Command("Menu", Command.SCREEN, 60);
                yesCommand = new Command("Yes", Command.SCREEN, 60);
                noCommand = new Command("No", Command.SCREEN, 60);
		backCommand = new Command("Back", Command.BACK, 60);
                okCommand = new Command("OK", Command.OK, 60);


		// Init string objects
		blankText = "";

		helpText = "Fill each cell with one number from 1 to 9 such that each number appears once in every row, column, and 3x3 box.\n\nGreater Than: for every pair of adjacent cells within a box, the greater-than sign points from the larger number to the smaller\n\n";
		fullHelpText = helpText
			+"Controls:\n"
                        +"nav. keys: Move selection around\n"
                        +"1-9: Place a number\n"
                        +"0: Clear square\n"
                        +"fire,*,#: Switch to notes mode\n"
                        +"Using hints disables high scores";

               	display = Display.getDisplay(this);
                canvas = new SCanvas(this);
	}

	public void showGame() {
		// The flag makes initialization run once, so later calls only reset the canvas to its menu
		// and show it again.
		if (!initialized) {
			initialized = true;
			initialize();
		}
		canvas.setState(0);
		canvas.addCommand(exitCommand);
		canvas.setCommandListener(this);

		Screen.show(display, canvas);
	}

	public void pauseApp() {
	}

	/**
	 * Clears the current screen and closes the score and saved-game record stores through the
	 * canvas before exiting.
	 */
	public void destroyApp(boolean unconditional) {
		Screen.show(display, null);
		// Close record stores
		canvas.closeStores();
		Screen.exit(4);
	}

	public void quit() {
		destroyApp(false);
		Screen.exit(4);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			quit();
		} else if (c == backCommand) {
			canvas.showMainMenu();
			canvas.repaint();
		} else if (c == menuCommand) {
                    // Board state 4 allows no menu; otherwise state 3 opens the solver menu, state
                    // 2 the pause menu and any other state the game menu, all drawn by the canvas
                    // in state 0.
                    if (canvas.board.getState() == 4) {
                            return; // No menu in this board state
                    }
                    else {
                            canvas.setState(0);
                            if (canvas.board.getState() == 3) {
                                    canvas.currentMenu = canvas.solverMenu;
                            }
                            else if (canvas.board.getState() == 2) {
                                    canvas.currentMenu = canvas.pauseMenu;
                            }
                            else {
                                    canvas.currentMenu = canvas.gameMenu;
                            }
                            canvas.repaint();
                    }
                } else if (c == noCommand) {
                    // Both answers remove the yes and no commands; No returns from the lose-game
                    // confirmation to the board and restores the menu command.
                    canvas.removeCommand(yesCommand);
                    canvas.removeCommand(noCommand);

                    if(canvas.getState() == 4) {
                        canvas.setState(1);
                        canvas.addCommand(menuCommand);
                    }
                    canvas.repaint();

                } else if (c == yesCommand) {

                    canvas.removeCommand(yesCommand);
                    canvas.removeCommand(noCommand);

                    // Yes abandons the game from the confirmation and returns to the main menu
                    // with exit available.
                    if(canvas.getState() == 4) {
                        canvas.addCommand(exitCommand);
                        canvas.setState(0);
                        canvas.currentMenu = canvas.mainMenu;
                    }

                    canvas.repaint();
                } else if (c == okCommand) {
			// process name and update scores
			if(canvas.getState() == 8) {

				// A time or level of -1 skips storing the score, but the canvas returns to the
				// main menu either way.
				String name = canvas.askName.getName();
				int time = (int)canvas.board.getElapsed();
				int category = canvas.board.level;
				if (time == -1 || category == -1) {
					// Bad state
				}
				else {
					canvas.score.insertScore(time, category, name);
				}
				canvas.showMainMenu();
				Screen.show(display, canvas);
				canvas.repaint();
			} else if(canvas.getState() == 9) {

                            // The picker gives -1 for empty or out-of-range input, in which case
                            // the form stays on screen until a valid level is entered.
                            int level = numberPicker.getSelectedNumber();

                            if(level != -1) {
                                Screen.show(display, canvas);
                                canvas.startGeneration(level);
                            }
                        }
		}
	}

	public void showHelp() {
		// The help form is built once and reused, and its Back command returns to the main menu
		// through commandAction.
		if (helpForm == null) {
			helpForm = new Form("GT Sudoku Help");
			helpForm.append(fullHelpText);
			helpForm.addCommand(backCommand);
		}
		helpForm.setCommandListener(this);
		Screen.show(display, helpForm);
	}

	public void startApp() {
		Screen.starter.start();
	}

}
