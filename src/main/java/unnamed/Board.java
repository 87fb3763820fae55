package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Manages the Sudoku board state including grid display, puzzle generation,
 * user input, solving, and save/load functionality.
 */
public class Board {
  private int width;
  private int height;
  private int offsetX;
  private int offsetY;
  private int boardSize;
  private int gridSize;
  private int cellSize;
  private int cursorColumn;
  private int cursorRow;
  private int fontIndex;

  private Generator generator = new Generator();
  private byte[][] userDigits = new byte[9][9];
  private byte[][] solution = new byte[9][9];
  private byte[][] givens = new byte[9][9];
  private SudokuMap puzzle = new SudokuMap();

  public boolean advanced;
  // 0 = digit entry, 1 = candidate entry, 2 = solution shown, 3 = solver input, 4 = solver message
  public int state;
  public int solveStatus;
  private int noteCount;

  private long now;
  private long startTime;
  private long elapsed;

  public boolean dirty = false;
  public int level;

  private static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
  private static Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
  public Font currentFont;

  public Board(int screenW, int screenH) {
    width = screenW;
    height = screenH;
  }

  /**
   * Serializes the board state to a byte array for persistence.
   * Includes solved puzzle, user digits, notes, givens, variant, difficulty, and elapsed time.
   */
  public byte[] save() {
    // Layout is 81 bytes of packed digits (0..80), 81 cells times two bytes of candidates and
    // flags (81..242), and the elapsed time as an int at 337; bytes 243..336 stay zero.
    byte[] data = new byte[341];
    pause();
    // Pack solution and user digits (4 bits each)
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        data[i * 9 + j] = solution[i][j];
        // Solution digit goes in the high nibble and the user digit in the low nibble; both must
        // be 0..9 to fit, e.g. solution 7 and user 3 give 0x73.
        data[i * 9 + j] <<= 4;
        data[i * 9 + j] |= userDigits[i][j];
      }
    }
    // Pack candidates and given flags (2 bytes per cell)
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        // Low byte holds candidate bits 0..7; bit 0 of the second byte holds the next candidate
        // bit, which load() restores through setCandidate(..., 9).
        data[81 + (i * 9 + j) * 2] = (byte) (puzzle.candidates[i][j] & 0xFF);
        data[81 + (i * 9 + j) * 2 + 1] = (byte) ((puzzle.candidates[i][j] >> 8) & 0xFF);
        // Bit 1 of the second byte marks a given; load() rebuilds the given from the solution
        // digit, so only the flag is stored.
        if (givens[i][j] != 0) data[81 + (i * 9 + j) * 2 + 1] |= 0x0002;
      }
    }
    // Byte 82 is also the second candidate byte of cell (0,0), so the variant flag and level share
    // it with that cell's candidate and given bits.
    if (advanced) data[82] |= 0x0004;
    // Level is stored plus one so that level -1 (a solved or revealed game) is written as 0; e.g.
    // level 4 is stored as 5 in the high nibble, 0x50.
    data[82] |= ((level + 1) << 4) & 0xFF;

    Score.writeInt(data, 337, (int) elapsed);
    return data;
  }

  /**
   * Restores board state from a byte array (inverse of save()).
   */
  private void load(byte[] bytes) {
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        userDigits[i][j] = (byte) (bytes[i * 9 + j] & 0x0F);
        // Arithmetic shift on a signed byte: a solution nibble of 8 or 9 brings in sign bits,
        // which the following 0x0F mask removes.
        bytes[i * 9 + j] >>= 4;
        solution[i][j] = (byte) (bytes[i * 9 + j] & 0x0F);
      }
    }
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        puzzle.candidates[i][j] = (short) (bytes[81 + (i * 9 + j) * 2] & 0xFF);
        // Only bit 0 of the second byte is read back as a candidate; the other bits there are
        // flags.
        if ((bytes[81 + (i * 9 + j) * 2 + 1] & 1) != 0) puzzle.setCandidate(i, j, 9);
        if ((bytes[81 + (i * 9 + j) * 2 + 1] & 2) != 0) {
          givens[i][j] = solution[i][j];
        } else {
          givens[i][j] = 0;
        }
      }
    }
    if ((bytes[82] & 0x0004) != 0) {
      advanced = true;
    } else {
      advanced = false;
    }

    // Signed shift of byte 82; a stored level nibble of 8 or more comes back negative.
    level = (bytes[82] >> 4) - 1;
    // The saved time replaces the elapsed time; restore() starts the clock again from it.
    elapsed = Score.readInt(bytes, 337);
  }

  public int getState() {
    return state;
  }

  /**
   * Solves the current board by counting solutions.
   * Returns: 0 = no solution, 1 = unique solution, 2 or more = multiple solutions, -1 = invalid board
   */
  public int solveBoard() {
    int solutionCount = 0;
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        // Any given that conflicts with another given makes the board invalid (-1); the break
        // leaves only the inner loop, but the outer loop cannot reset the -1.
        if ((givens[i][j] != 0) && !generator.isValidPlacement(givens, i, j, givens[i][j], null)) {
          solutionCount = -1;
          break;
        }
      }
    }

    if (solutionCount != -1) {
      Generator.copyGrid(solution, givens);
      // A limit of 2 is enough to tell a unique solution from several without enumerating all of
      // them.
      solutionCount = generator.countSolutions(solution, 2, null);
      if (solutionCount == 1) {
        // Solve again from the givens to fill in the unique solution
        Generator.copyGrid(solution, givens);
        solutionCount = generator.countSolutions(solution, 1, null);
      }

      for (int i = 0; i < 9; i++) {
        for (int j = 0; j < 9; j++) {
          if (givens[i][j] == 0) userDigits[i][j] = solution[i][j];
        }
      }
    }
    // Status is limited to 2 so that paint() shows one "No unique solution" message for any count
    // of 2 or more.
    solveStatus = solutionCount;
    if (solveStatus > 2) solveStatus = 2;
    // Every result other than a unique solution switches to the message state, so the next key
    // press returns to solver input.
    if (solutionCount != 1) state = 4;

    return solutionCount;
  }

  /**
   * Solves the entered givens; if they have a unique solution, a new game is started from them.
   * Afterwards all user entries and candidates are cleared.
   */
  public void playBoard() {
    if (solveBoard() == 1) {
      // Level -1 marks a game built from entered givens rather than a generated one.
      level = -1;
      advanced = false;
      elapsed = 0;
      state = 0;
      startTime = System.currentTimeMillis() / 1000;
      noteCount = getNoteCount();
      dirty = false;
    }
    // Runs even when solving failed, so entries are wiped in either case and only the givens
    // survive.
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        puzzle.candidates[i][j] = 0;
        userDigits[i][j] = 0;
      }
    }
  }

  public long getElapsed() {
    // A zero or negative time is reported as -1 so callers can treat it as "no time".
    return elapsed <= 0 ? -1 : elapsed;
  }

  /**
   * Generates a new Sudoku puzzle with the given parameters.
   *
   * @param canvas     the SCanvas instance for repainting
   * @param difficulty the difficulty level
   * @param advanced   true for the comparison variant, false for classic
   */
  public void newGame(SCanvas canvas, int difficulty, boolean advanced) {
    // Cells are square, sized by the smaller of width/9 and height/9; e.g. 176x208 gives 19-pixel
    // cells, a 171-pixel board and 2/18-pixel offsets.
    int columnSize = width / 9;
    int rowSize = height / 9;
    gridSize = 9;
    cellSize = columnSize;
    if (rowSize < cellSize) {
      cellSize = rowSize;
    }
    boardSize = gridSize * cellSize;
    offsetX = (width - boardSize) / 2;
    offsetY = (height - boardSize) / 2;
    cursorRow = 0;
    cursorColumn = 0;
    // clearEntries() also wipes the givens when state is 3 or 4, so this has to run before the
    // generator fills in new givens.
    clearEntries();
    this.advanced = advanced;
    level = difficulty;
    // The classic variant is stored three levels above the comparison variant, which keeps both
    // variants' levels distinct in one field.
    if (!advanced) level += 3;
    if (difficulty == 0) {
      generator.generateCapped(solution, givens, advanced ? 19 : 33, advanced);
    } else if (difficulty == 1) {
      generator.generateGraded(solution, givens, 5, advanced);
    } else {
      if (advanced) {
        generator.generateComparisonPuzzle(givens, solution);
      } else {
        generator.generatePuzzle(solution, givens, advanced);
      }
    }

    // Picks the largest font that is strictly shorter than a cell.
    if (cellSize > largeFont.getHeight()) {
      currentFont = largeFont;
      fontIndex = 2;
    } else if (cellSize > mediumFont.getHeight()) {
      currentFont = mediumFont;
      fontIndex = 1;
    } else {
      fontIndex = 0;
      currentFont = smallFont;
    }
    startTime = System.currentTimeMillis() / 1000;
    state = 0;
    // Must run after the font choice, since getNoteCount() depends on currentFont.
    noteCount = getNoteCount();
    dirty = false;
    elapsed = 0;

    canvas.state = 1;
    canvas.repaint();
  }

  /**
   * Restores a previously saved game from a byte array
   * and sets up the board layout/font to match the current screen size.
   */
  public void restore(byte[] saved) {
    int columnSize = width / 9;
    int rowSize = height / 9;
    gridSize = 9;
    cellSize = columnSize;
    if (rowSize < cellSize) {
      cellSize = rowSize;
    }
    boardSize = gridSize * cellSize;
    offsetX = (width - boardSize) / 2;
    offsetY = (height - boardSize) / 2;
    cursorRow = 0;
    cursorColumn = 0;

    if (cellSize > largeFont.getHeight()) {
      currentFont = largeFont;
      fontIndex = 2;
    } else if (cellSize > mediumFont.getHeight()) {
      currentFont = mediumFont;
      fontIndex = 1;
    } else {
      fontIndex = 0;
      currentFont = smallFont;
    }
    // Loading comes after the layout and font are set, so the saved game adapts to the current
    // screen.
    load(saved);
    state = 0;
    noteCount = getNoteCount();
    dirty = false;
    startTime = System.currentTimeMillis() / 1000;
  }

  /**
   * Enters solver mode with an empty board and shows the solver instructions.
   */
  public void startSolver() {
    int columnSize = width / 9;
    int rowSize = height / 9;
    gridSize = 9;
    cellSize = columnSize;
    if (rowSize < cellSize) {
      cellSize = rowSize;
    }
    boardSize = gridSize * cellSize;
    offsetX = (width - boardSize) / 2;
    offsetY = (height - boardSize) / 2;
    cursorRow = 0;
    cursorColumn = 0;
    advanced = false;
    if (cellSize > largeFont.getHeight()) {
      currentFont = largeFont;
      fontIndex = 2;
    } else if (cellSize > mediumFont.getHeight()) {
      currentFont = mediumFont;
      fontIndex = 1;
    } else {
      fontIndex = 0;
      currentFont = smallFont;
    }
    // State 4 must be set before clearEntries() so that the givens are cleared too.
    state = 4;
    clearEntries();
    // -2 makes paint() show the solver instructions instead of a result.
    solveStatus = -2;
    noteCount = 0;
    dirty = false;
  }

  /**
   * Pauses the timer, adding elapsed time since last start/pause.
   */
  public void pause() {
    now = System.currentTimeMillis() / 1000;
    // Whole seconds only; calling this twice without resetting startTime counts the same interval
    // twice.
    elapsed += (now - startTime);
  }

  /** Fills all empty cells with the solution values and switches to the solution-shown state. */
  public void revealSolution() {
    state = 2;
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        puzzle.candidates[i][j] = 0;
        if (givens[i][j] == 0) {
          userDigits[i][j] = solution[i][j];
        }
      }
    }
    // Level -1 marks the game as revealed.
    level = -1;
  }

  /**
   * Fills the currently selected cell with its solution digit and clears its candidates.
   * Given digits are left untouched.
   */
  public void revealCell() {
    if (givens[cursorColumn][cursorRow] == 0) {
      userDigits[cursorColumn][cursorRow] = solution[cursorColumn][cursorRow];
      puzzle.candidates[cursorColumn][cursorRow] = 0;
    }
    level = -1;
  }

  /** Returns true if all cells match the solution (game is complete). */
  public boolean isSolved() {
    // The game never counts as solved while the solution is shown or the solver is in use.
    if (state == 2 || state == 3 || state == 4) return false;
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        if ((givens[i][j] == 0) && (solution[i][j] != userDigits[i][j])) return false;
      }
    }
    return true;
  }

  /** Renders the board, grid, candidates, digits, and cursor. */
  public void paint(Graphics g) {
    if (state == 4) {
      if (solveStatus == -2) {
        View.drawThreeLineDialog(g, "Place numbers on the", "board and have the solver", "find a solution");
      } else if (solveStatus == -1) {
        View.drawSmallDialog(g, "Invalid Board");
      } else if (solveStatus == 0) {
        View.drawSmallDialog(g, "No solution found");
      } else if (solveStatus == 2) {
        View.drawSmallDialog(g, "No unique solution");
      }
      return;
    }
    View.fillRect(g, 0xFFFF66, 0, 0, width, height);
    View.fillRect(g, 0xFFFFFF, offsetX, offsetY, boardSize, boardSize);
    paintGivenDigits(g);
    paintCandidates(g);
    paintUserDigits(g);
    if (advanced) paintComparisons(g);
    else paintGrid(g);

    paintCursor(g);
  }

  /**
   * Draws the cursor highlight around the currently selected cell.
   * When only two candidates fit in a cell and the selected cell is empty with candidates,
   * shows an enlarged view of its candidates. Otherwise draws a simple rectangle outline.
   */
  private void paintCursor(Graphics g) {
    int cursorColor = 0xFFFF00;
    if (state == 1) cursorColor = 0xFF0000;
    // The enlarged view is used only when the cell is too small to show more than two candidates.
    if ((userDigits[cursorColumn][cursorRow] == 0)
        && (puzzle.candidates[cursorColumn][cursorRow] != 0)
        && (noteCount == 2)) {
      int detailSize = 2 * (smallFont.getHeight() - 2);
      int detailX = cellX(cursorColumn) + (cellSize - detailSize) / 2;
      int detailY = cellY(cursorRow) + (cellSize - detailSize) / 2;
      if (detailX < 0) detailX = 0;
      if (detailY < 0) detailY = 0;
      // A box that would run past the screen edge is moved back inside it.
      if (detailX + detailSize > width) detailX = width - detailSize;
      if (detailY + detailSize > height) detailY = height - detailSize;
      g.setColor(0xFFFFFF);
      g.fillRect(detailX, detailY, detailSize, detailSize);

      g.setColor(cursorColor);
      g.drawRect(detailX, detailY, detailSize, detailSize);
      g.drawRect(detailX + 1, detailY + 1, detailSize - 2, detailSize - 2);

      g.setColor(0xFF0000);
      g.setFont(smallFont);
      int numOfNotes = puzzle.countCandidates(cursorColumn, cursorRow);
      if (numOfNotes > 0) {
        g.drawString("" + puzzle.nthCandidate(cursorColumn, cursorRow, 0), detailX + 2, detailY, Graphics.TOP | Graphics.LEFT);
      }
      if (numOfNotes > 1) {
        g.drawString("" + puzzle.nthCandidate(cursorColumn, cursorRow, 1), detailX + detailSize - 2, detailY, Graphics.TOP | Graphics.RIGHT);
      }
      if (numOfNotes > 2) {
        g.drawString("" + puzzle.nthCandidate(cursorColumn, cursorRow, 2), detailX + 2, detailY + detailSize, Graphics.BOTTOM | Graphics.LEFT);
      }
      if (numOfNotes > 3) {
        g.drawString("" + puzzle.nthCandidate(cursorColumn, cursorRow, 3), detailX + detailSize - 2, detailY + detailSize, Graphics.BOTTOM | Graphics.RIGHT);
      }
    } else {
      g.setColor(cursorColor);
      g.drawRect(cellX(cursorColumn), cellY(cursorRow), cellSize, cellSize);
      g.drawRect(cellX(cursorColumn) + 1, cellY(cursorRow) + 1, cellSize - 2, cellSize - 2);
    }
  }

  /** Draws black border lines at the 3x3 block boundaries of the grid. */
  private void paintBlockBorders(Graphics g) {
    g.setColor(0);
    // Drawn one pixel inside each third line, next to the thin line, so block borders look two
    // pixels thick.
    for (int i = 0; i <= gridSize; i += 3) {
      g.drawLine(offsetX + 1, offsetY + cellSize * i + 1, offsetX + cellSize * gridSize, offsetY + cellSize * i + 1);
      g.drawLine(offsetX + cellSize * i + 1, offsetY, offsetX + cellSize * i + 1, offsetY + cellSize * gridSize);
    }
    g.drawLine(offsetX, offsetY + cellSize * gridSize, offsetX + cellSize * gridSize, offsetY + cellSize * gridSize);
    g.drawLine(offsetX + cellSize * gridSize, offsetY, offsetX + cellSize * gridSize, offsetY + cellSize * gridSize);
  }

  /** Draws the standard classic Sudoku grid lines (black). */
  private void paintGrid(Graphics g) {
    paintBlockBorders(g);
    g.setColor(0);
    for (int i = 0; i <= gridSize; i++) {
      g.drawLine(offsetX, offsetY + cellSize * i, offsetX + cellSize * gridSize, offsetY + cellSize * i);
      g.drawLine(offsetX + cellSize * i, offsetY, offsetX + cellSize * i, offsetY + cellSize * gridSize);
    }
  }

  /** Draws comparison indicators showing greater/less relationships between adjacent cells. */
  private void paintComparisons(Graphics g) {
    paintBlockBorders(g);
    g.setColor(0);
    for (int i = 0; i <= gridSize; i += 3) {
      g.drawLine(offsetX, offsetY + cellSize * i, offsetX + cellSize * gridSize, offsetY + cellSize * i);
      g.drawLine(offsetX + cellSize * i, offsetY, offsetX + cellSize * i, offsetY + cellSize * gridSize);
    }
    for (int i = 0; i < 9; i++) {
      for (int j = 0; j < 9; j++) {
        // Vertical lines between horizontal neighbours inside a block get a gap in the middle for
        // the sign; block edges (i%3==2) get no sign.
        if ((i < 8) && (i % 3 < 2)) {
          g.drawLine(cellX(i + 1), cellY(j), cellX(i + 1), cellY(j) + cellSize / 2 - cellSize / 6);
          g.drawLine(cellX(i + 1), cellY(j) + cellSize / 2 + cellSize / 6, cellX(i + 1), cellY(j + 1));
          // The sign is taken from the solution, not from what the user has entered.
          if (solution[i][j] < solution[i + 1][j]) {
            g.drawLine(cellX(i + 1) - cellSize / 8, cellY(j) + cellSize / 2, cellX(i + 1) + cellSize / 8, cellY(j) + cellSize / 2 + cellSize / 6);
            g.drawLine(cellX(i + 1) - cellSize / 8, cellY(j) + cellSize / 2, cellX(i + 1) + cellSize / 8, cellY(j) + cellSize / 2 - cellSize / 6);
          } else {
            g.drawLine(cellX(i + 1) + cellSize / 8, cellY(j) + cellSize / 2, cellX(i + 1) - cellSize / 8, cellY(j) + cellSize / 2 + cellSize / 6);
            g.drawLine(cellX(i + 1) + cellSize / 8, cellY(j) + cellSize / 2, cellX(i + 1) - cellSize / 8, cellY(j) + cellSize / 2 - cellSize / 6);
          }
        }
        // The same rule applies to vertical neighbours, with a gap left in the horizontal line.
        if ((j < 8) && (j % 3 < 2)) {
          g.drawLine(cellX(i), cellY(j + 1), cellX(i) + cellSize / 2 - cellSize / 6, cellY(j + 1));
          g.drawLine(cellX(i) + cellSize / 2 + cellSize / 6, cellY(j + 1), cellX(i + 1), cellY(j + 1));
          if (solution[i][j] < solution[i][j + 1]) {
            g.drawLine(cellX(i) + cellSize / 2, cellY(j + 1) - cellSize / 8, cellX(i) + cellSize / 2 + cellSize / 6, cellY(j + 1) + cellSize / 8);
            g.drawLine(cellX(i) + cellSize / 2, cellY(j + 1) - cellSize / 8, cellX(i) + cellSize / 2 - cellSize / 6, cellY(j + 1) + cellSize / 8);
          } else {
            g.drawLine(cellX(i) + cellSize / 2, cellY(j + 1) + cellSize / 8, cellX(i) + cellSize / 2 + cellSize / 6, cellY(j + 1) - cellSize / 8);
            g.drawLine(cellX(i) + cellSize / 2, cellY(j + 1) + cellSize / 8, cellX(i) + cellSize / 2 - cellSize / 6, cellY(j + 1) - cellSize / 8);
          }
        }
      }
    }
  }

  /** Draws user-entered digits in black. */
  private void paintUserDigits(Graphics g) {
    int fH = currentFont.getHeight();
    int vC = (cellSize - fH) / 2;
    g.setFont(currentFont);
    g.setColor(0);
    for (int i = 0; i < gridSize; i++) {
      for (int j = 0; j < gridSize; j++) {
        // A digit of 0 means the cell is empty.
        if (userDigits[i][j] > 0) {
          g.drawString("" + userDigits[i][j], cellX(i) + cellSize / 2, cellY(j) + vC, Graphics.TOP | Graphics.HCENTER);
        }
      }
    }
  }

  /** Draws given (pre-filled) digits in a distinct blue color. */
  private void paintGivenDigits(Graphics g) {
    int fH = currentFont.getHeight();
    int vC = (cellSize - fH) / 2;
    g.setFont(currentFont);
    g.setColor(0x3399FF);
    for (int i = 0; i < gridSize; i++) {
      for (int j = 0; j < gridSize; j++) {
        if (givens[i][j] > 0) {
          // Centred by measured width rather than the HCENTER anchor used for user digits.
          int fW = currentFont.stringWidth("" + givens[i][j]);
          int hC = (cellSize - fW) / 2;
          g.drawString("" + givens[i][j], cellX(i) + hC, cellY(j) + vC, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }

  /** Returns how many candidate digits fit in a cell: 2 or 4. */
  private int getNoteCount() {
    if (currentFont == smallFont) return 2;
    // Needs two rows of small digits plus padding; a cell smaller than that shows only two
    // corners.
    int detailSize = (smallFont.getHeight() + 2) * 2;
    if (detailSize > cellSize) return 2;
    return 4;
  }

  /** Draws small candidate (pencil mark) digits in red, arranged in corners. */
  private void paintCandidates(Graphics g) {
    g.setFont(smallFont);
    g.setColor(0xFF0000);
    for (int i = 0; i < gridSize; i++) {
      for (int j = 0; j < gridSize; j++) {
        if (puzzle.candidates[i][j] > 0) {
          int numOfNotes = puzzle.countCandidates(i, j);
          if (numOfNotes > 0) {
            g.drawString("" + puzzle.nthCandidate(i, j, 0), cellX(i) + 2, cellY(j), Graphics.TOP | Graphics.LEFT);
          }
          if (numOfNotes > 1) {
            g.drawString("" + puzzle.nthCandidate(i, j, 1), cellX(i) + cellSize - 2, cellY(j), Graphics.TOP | Graphics.RIGHT);
          }
          // The bottom corners are drawn only when the cell can hold four candidates.
          if ((numOfNotes > 2) && (noteCount > 2)) {
            g.drawString("" + puzzle.nthCandidate(i, j, 2), cellX(i) + 2, cellY(j) + cellSize, Graphics.BOTTOM | Graphics.LEFT);
          }
          if ((numOfNotes > 3) && (noteCount > 3)) {
            g.drawString("" + puzzle.nthCandidate(i, j, 3), cellX(i) + cellSize - 2, cellY(j) + cellSize, Graphics.BOTTOM | Graphics.RIGHT);
          }
        }
      }
    }
  }

  /** Converts a column index to the X pixel coordinate. */
  private int cellX(int i) {
    return offsetX + i * cellSize;
  }

  /** Converts a row index to the Y pixel coordinate. */
  private int cellY(int i) {
    return offsetY + i * cellSize;
  }

  public void moveCursorColumn(int i) {
    // Adding gridSize before the modulo keeps the result non-negative when moving left from column
    // 0.
    cursorColumn = (cursorColumn + gridSize + i) % gridSize;
  }

  public void moveCursorRow(int i) {
    cursorRow = (cursorRow + gridSize + i) % gridSize;
  }

  /**
   * Handles a key event from the keypad.
   * Manages digit input (normal mode or candidate/note mode),
   * cursor movement, and checks for puzzle completion.
   */
  public void handleKey(Canvas canvas, int key, int digit) {
    int oldColumn, oldRow;
    boolean oldCandidate, newCandidate, redraw;

    // In the message state, any key only closes the message and opens solver input.
    if (state == 4) {
      state = 3;
      canvas.repaint();
      return;
    }

    oldColumn = cursorColumn;
    oldRow = cursorRow;
    oldCandidate = ((userDigits[oldColumn][oldRow] == 0) && (puzzle.candidates[oldColumn][oldRow] != 0));
    // Givens cannot be changed in play; the digit acts according to the mode (state 0 places,
    // state 1 toggles a candidate).
    if ((digit > -1) && (givens[cursorColumn][cursorRow] == 0)) {
      if (state == 0) {
        userDigits[cursorColumn][cursorRow] = (byte) digit;
        puzzle.candidates[cursorColumn][cursorRow] = 0;
      } else if (state == 1) {
        userDigits[cursorColumn][cursorRow] = 0;
        puzzle.toggleCandidate(cursorColumn, cursorRow, digit);
      }
    }
    // In solver input the digit becomes a given, including on a given cell; 0 clears it.
    if ((digit > -1) && (state == 3)) {
      userDigits[cursorColumn][cursorRow] = 0;
      givens[cursorColumn][cursorRow] = (byte) digit;
    }
    switch (key) {
      case Canvas.UP:
        moveCursorRow(-1);
        break;
      case Canvas.LEFT:
        moveCursorColumn(-1);
        break;
      case Canvas.FIRE:
      case Canvas.GAME_A:
      case Canvas.GAME_B:
      case Canvas.GAME_C:
        // FIRE and the game keys switch between digit entry (0) and candidate entry (1) only.
        if ((state != 3) && (state != 2)) {
          state++;
          state %= 2;
        }
        break;
      case Canvas.RIGHT:
        moveCursorColumn(+1);
        break;
      case Canvas.DOWN:
        moveCursorRow(+1);
        break;
      default:
        // Unhandled keys with no digit return without any repaint.
        if (digit == -1) return;
    }
    if (isSolved()) {
      ((SCanvas) canvas).state = 6;
      canvas.removeCommand(((SCanvas) canvas).midlet.menuCommand);
      canvas.repaint();
      pause();
    } else {
      newCandidate = ((userDigits[cursorColumn][cursorRow] == 0)
          && (puzzle.candidates[cursorColumn][cursorRow] != 0));
      if (newCandidate) {
        // A 5x5-cell area is repainted because the enlarged candidate view can spread past the
        // cell.
        canvas.repaint(cellX(cursorColumn) - cellSize * 2,
            cellY(cursorRow) - cellSize * 2,
            cellSize * 5,
            cellSize * 5);
      } else {
        canvas.repaint(cellX(cursorColumn) - 2,
            cellY(cursorRow) - 2,
            cellSize + 4,
            cellSize + 4);
      }
      redraw = (oldColumn != cursorColumn)
          || (oldRow != cursorRow)
          || (oldCandidate != newCandidate);

      if (redraw) {
        if (oldCandidate) {
          // A 3x3-cell area is enough to clear where the enlarged view used to be.
          canvas.repaint(cellX(oldColumn) - cellSize,
              cellY(oldRow) - cellSize,
              cellSize * 3,
              cellSize * 3);
        } else {
          canvas.repaint(cellX(oldColumn) - 2,
              cellY(oldRow) - 2,
              cellSize + 4,
              cellSize + 4);
        }
      }
    }
  }

  /** Clears all user entries and candidates, and in solver mode also the givens. */
  public void clearEntries() {
    for (int i = 0; i < gridSize; i++) {
      for (int j = 0; j < gridSize; j++) {
        userDigits[i][j] = 0;
        puzzle.candidates[i][j] = 0;
        // The givens are kept while playing and cleared only in solver modes.
        if ((state == 3) || (state == 4)) givens[i][j] = 0;
      }
    }
  }
}
