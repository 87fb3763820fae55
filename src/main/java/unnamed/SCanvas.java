/*
 * Drives the whole game screen as a state machine held in the state field: paint and keyPressed
 * both branch on it, and the menu handlers move between states. All menus share currentMenu, and
 * handleMenuAction routes a selection by which menu instance is current. Soft-key commands owned
 * by the midlet are added and removed on each transition so the right ones show. Starting a game
 * is split over two paints: startGeneration records the level and enters the generating state, and
 * paint then hands over to board.newGame.
 */
package unnamed;

import platform.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SCanvas extends Canvas {

	/**
	 * Indices here match the branches of handleMainMenu: 0 new game, 1 resume, 2 solver, 3 best
	 * times, 4 help, 5 about, 6 exit, so reordering this array means changing those branches.
	 */
	public static String[] mainMenuItems = { "New game", "Resume", "Solver", "Best Times", "Help", "About", "Exit" };

        /**
         * Index 0 selects the greater-than variant, and index * 3 gives the first best-times
         * category of a variant, so 0 and 1 map to 0 and 3.
         */
        public static String[] variantItems = {"Greater Than", "Normal"};

	public static final String[] difficultyItems = { "Easy", "Medium", "Hard", };

	public static final String[] gameMenuItems = { "Hint", "Solution", "Clear", "Exit to Main", "Resume" };
        
        public static final String[] pauseMenuItems = { "Exit to Main", "Resume" };

	public static final String[] solverMenuItems = { "Play board", "Solve", "Clear", "Exit to Main", "Resume" };

	private Display display;
	public Score score;
	public Sudoku midlet;
	public Menu mainMenu;
	public Menu difficultyMenu;
	public Menu gameMenu;
	public Menu pauseMenu;
	public Menu variantMenu;
	public Menu solverMenu;
	public Menu currentMenu;
	/**
	 * Values used: -1 ignores keys, 0 menu, 1 board, 2 help, 3 about, 4 lose-game confirmation, 5
	 * back to board on any key, 6 solved, 7 best times, 8 name entry, 10 generating, 11 no saved
	 * game.
	 */
	public int state;
	public Board board;
	public AskName askName;
        /**
         * greaterThan and pendingDifficulty are set by the menu handlers and only read when paint
         * starts a new board; newGameMode decides whether the variant menu leads to difficulty
         * selection or to best times.
         */
        private boolean greaterThan;
        private int pendingDifficulty;
        private boolean newGameMode=false;


	public SCanvas(Sudoku midletCaller) {
            
                midlet = midletCaller;

		initMenus();
	}

	public int getState() {
		return state;
	}
	public void setState(int stateIn) {
		state = stateIn;
	}


	public void showNotify() {
		repaint();
	}

	/**
	 * Runs from the constructor, so every menu, the score view and the board are sized from
	 * getWidth and getHeight as they are at that moment.
	 */
	public void initMenus() {

		mainMenu = new Menu(SCanvas.mainMenuItems, "GT Sudoku",
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
                getWidth(), getHeight());

		difficultyMenu = new Menu(SCanvas.difficultyItems,
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
                getWidth(), getHeight());

                variantMenu = new Menu(SCanvas.variantItems,
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
                getWidth(), getHeight());

		gameMenu = new Menu(SCanvas.gameMenuItems,
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                getWidth(), getHeight());

                pauseMenu = new Menu(SCanvas.pauseMenuItems,
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                getWidth(), getHeight());

		solverMenu = new Menu(SCanvas.solverMenuItems,
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                getWidth(), getHeight());

		mainMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
		difficultyMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
                variantMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
		gameMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
                pauseMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);
		solverMenu.setColors(0xFFFF66, 0x000000, 0x99FF66, 0xFFFFFF, 0x000000);

		score = new Score(getWidth(), getHeight());

		// Kept so that showMainMenu and askForName can switch the current screen through
		// Screen.show.
		display = Display.getDisplay(midlet);

		state = 0;
		currentMenu = mainMenu;
		addCommand(midlet.exitCommand);

		board = new Board(getWidth(), getHeight());

		View.setSize(this);
	}

	public void closeStores() {
		// close any open stores
		score.closeStores();
	}

	public void paint(Graphics g) {

		if (state == 0) {
			// menu
			currentMenu.paint(g);
		} else if (state == 3) {
			// about
			View.drawSplash(g);
		} else if (state == 1) {
			// game
			if (board.dirty) {
                                // A dirty board is generated on this pass instead of being drawn,
                                // using the variant and level recorded by the menus.
                                board.newGame(this,pendingDifficulty,greaterThan);
			} else {
				board.paint(g);
			}
		} else if (state == 4) {
			View.drawTwoLineDialog(g, "Game will be lost!", "Are you sure?");
                } else if (state == 11) {
			View.drawTwoLineDialog(g, "No saved game","available");
		} else if (state == 6) {
			// game solved
                        if(score.hasSavedGame)
                            score.clearGameStore();
                        
			board.paint(g);
			// formatTime treats the elapsed value as seconds, so 125 is shown as "2m5s", and a
			// value of 0 or less gives "Invalid Time".
			View.drawTwoLineDialog(g, "Well Done!", Score.formatTime(board.getElapsed()));
		}
		else if (state == 10) {
			// Draws the message first and then requests another paint in state 1 with a dirty
			// board, so the possibly slow generation runs only after "Generating..." is on screen.
			View.drawDialog(g, "Generating...");
			board.dirty = true;
			state = 1;
			// repaint so we can draw board
			repaint();
		}
		else if (state == 7) {
			// best times
			score.drawScores(g);
                }

	}

	public void pointerReleased(int x, int y) {
	}

	public void keyPressed(int keyCode) {
		if (state == -1) return;

		// help, about and "no saved game" screens return to the main menu on any key
		if (state == 2 || state == 3 || state == 11) {
			showMainMenu();
			repaint();
			return;
		} else if (state == 5) {
			state = 1;
			repaint();
			return;
		}

		// Digit keys set number and leave gameKey at -1, while star and pound become GAME_A and
		// GAME_B and any other key goes through getGameAction.
		int gameKey = -1, number = -1;

		switch(keyCode) {
			case KEY_NUM0:	number = 0; break;
			case KEY_NUM1:	number = 1; break;
			case KEY_NUM2:	number = 2; break;
			case KEY_NUM3:	number = 3; break;
			case KEY_NUM4:	number = 4; break;
			case KEY_NUM5:	number = 5; break;
			case KEY_NUM6:	number = 6; break;
			case KEY_NUM7:	number = 7; break;
			case KEY_NUM8:	number = 8; break;
			case KEY_NUM9:	number = 9; break;
			case KEY_STAR:	gameKey = Canvas.GAME_A; break;
			case KEY_POUND:	gameKey = Canvas.GAME_B; break;
			default: gameKey = getGameAction(keyCode); break;
		}

		if (state == 1) {
			board.handleKey(this, gameKey, number);
		} else if (state == 0) {
			currentMenu.handleKey(this, gameKey);
		} else if (state == 7) {
			score.handleKey(this, gameKey);
		} else if (state == 6) {
			// Solved
			if (gameKey == FIRE) {
				// On fire, the elapsed time and board level are checked against the five best
				// times of that category. A blank slot or a faster time leads to name entry, and
				// anything else returns to the main menu.
				int time = (int)board.getElapsed();
				int category = board.level;
				if (score.qualifies(time, category)) {
					askForName();
				} else {
					showMainMenu();
				}

				repaint();
				return;
			}
		}

	}

	/**
	 * Compares references, so each menu must be the same instance that initMenus created.
	 */
	public void handleMenuAction(int index) {
		if (currentMenu == mainMenu) {
			handleMainMenu(index);
		} else if (currentMenu == variantMenu) {
			handleVariant(index);
		} else if (currentMenu == difficultyMenu) {
			handleDifficulty(index);
		} else if (currentMenu == gameMenu) {
			handleGameMenu(index);
                } else if (currentMenu == pauseMenu) {
                        handlePauseMenu(index);
		} else if (currentMenu == solverMenu) {
			handleSolverMenu(index);
		}
	}
	public void handleMainMenu(int index) {

		// New game and best times, index 3, both open the variant menu, and newGameMode tells
		// handleVariant which path follows.
		if (index == 0) {
                        // New game
                        addCommand(midlet.backCommand);
                        removeCommand(midlet.exitCommand);
                        newGameMode = true;
                        state = 0;
                        currentMenu = variantMenu;
                } else if (index == 1) {
                        // Resume
                        if(score.hasSavedGame) {
                            state = 1;
                            removeCommand(midlet.exitCommand);
                            addCommand(midlet.menuCommand);
                            // The canvas enters the board state before the saved bytes are
                            // restored into the board.
                            board.restore(score.loadGame());
                        } else {
                            // Shows the "No saved game" dialog, and any key from there returns to
                            // the main menu.
                            state = 11;
                        }
		} else if (index == 2) {
			// Solve anything
			startSolver();
		} else if (index == 4) {
			// State 2 is set before the help form is shown, so a key pressed after returning to
			// the canvas goes back to the main menu.
			state = 2;
			midlet.showHelp();
                } else if (index == 5) {
                        state = 3;
                        removeCommand(midlet.exitCommand);
                        addCommand(midlet.backCommand);
                } else if (index == 3) {
			// Times
			addCommand(midlet.backCommand);
			removeCommand(midlet.exitCommand);
                        newGameMode = false;
			state = 0;
			currentMenu = variantMenu;
		} else if (index == 6) {
			// Exit
			midlet.quit();
		}
	}

        // Starts generating a board at the selected difficulty
	public void handleDifficulty(int index) {
		if (index == 0) {
                        startGeneration(0);
		} else if (index == 1) {
                        startGeneration(1);
                } else if (index == 2) {
                        startGeneration(2);
                }
	}


	public void handleVariant(int index) {
                if(newGameMode) {
                    // GT
                    if(index==0) {
                        greaterThan = true;
                    } else
                        greaterThan = false;

                    currentMenu = difficultyMenu;

                } else {

                        addCommand(midlet.backCommand);
                        removeCommand(midlet.exitCommand);
                        // Selects the variant's first category, for example index 1 gives 3,
                        // "Normal - Easy", and score.handleKey then steps through the next
                        // categories.
                        score.setCategory(index * 3);
                        state = 7;
                }
		repaint();
	}

        /**
         * Only records the level and moves to state 10; the board is generated later in paint.
         * Sudoku also calls this with the value from the number picker.
         */
        public void startGeneration(int level) {
            state = 10;
            pendingDifficulty = level;

            removeCommand(midlet.backCommand);
            addCommand(midlet.menuCommand);
        }

	public void startSolver() {
		state = 1;
		board.startSolver();
		removeCommand(midlet.exitCommand);
		addCommand(midlet.menuCommand);
	}

	public void handleGameMenu(int index) {
		if (index == 4) {
			// resume game
			state = 1;
		} else if (index == 2) {
			// Clear entries
			board.clearEntries();
			state = 1;
		} else if (index == 0) {
			// Hint
			board.revealCell();
			state = 1;
		} else if (index == 1) {
			// Solution
			board.revealSolution();
			state = 1;
		} else if (index == 3) {
			// Exit
			removeCommand(midlet.menuCommand);
			addCommand(midlet.exitCommand);
			setState(0);
			currentMenu = mainMenu;
			// Only boards in state 0 or 1 are saved on exit, and saveGame replaces any earlier
			// save.
			if (board.state == 0 || board.state == 1) {
				score.saveGame(board.save());
			}
		}
	}

	public void handlePauseMenu(int index) {
		if (index == 1) {
			// resume game
			state = 1;
		} else if (index == 0) {
			// Exit
			removeCommand(midlet.menuCommand);
			addCommand(midlet.exitCommand);
			setState(0);
			currentMenu = mainMenu;
		}
	}

	public void handleSolverMenu(int index) {
		if (index == 4) {
			// resume game
			state = 1;
		} else if (index == 2) {
			// Clear entries
			board.clearEntries();
			state = 1;
		} else if (index == 3) {
			// Exit
			removeCommand(midlet.menuCommand);
			addCommand(midlet.exitCommand);
			setState(0);
			currentMenu = mainMenu;
		} else if (index == 1) {
			// Solve
			state = 1;
			board.solveBoard();
			repaint();
		} else if (index == 0) {
			// Play board
			state = 1;
			board.playBoard();
			repaint();
		}
	}


	/**
	 * Calls Screen.show as well as resetting the state, so this also brings the canvas back when a
	 * form such as help or name entry is current.
	 */
	public void showMainMenu() {
		state = 0;
		currentMenu = mainMenu;
		removeCommand(midlet.backCommand);
		addCommand(midlet.exitCommand);
		Screen.show(display, this);
	}

	public void askForName() {
		if (askName != null) askName = null;
		// State 8 is what the midlet's OK handler checks before storing the score under the
		// entered name.
		state = 8;
		askName = new AskName();
		askName.addCommand(midlet.okCommand);
		askName.setCommandListener(midlet);
		Screen.show(display, askName);
	}

}
