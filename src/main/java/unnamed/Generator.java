/*
 * Builds sudoku solutions and puzzles, including a Greater Than mode in which orthogonally
 * adjacent cells inside one box must keep the same order as in a reference grid. Generators fill
 * an empty grid by asking a backtracking counter for one solution, copy it, then blank cells one
 * at a time in the order a NumbersMap yields them, keeping each blank only when a follow-up count
 * still passes. There are two counters: solveCandidates works over NumbersMap sets and is fed by
 * countSolutions, while solveGrid works over SudokuMap bit masks with single propagation and an
 * optional step limit, and is fed by countSolutionsGrid or countSolutionsWith. Both read their
 * search state from fields that those entry methods set, so the fields hold one search at a time,
 * and every nested call overwrites the shared counters index, index2, currentRow and currentCol.
 * Box ranges (boxMinValues/boxMaxValues) and per-cell bounds (minValues/maxValues) turn the
 * reference order into digit limits that prune candidates.
 */
package unnamed;

import java.util.Random;

public class Generator {

    public int[] boxMinValues = new int[9]; // lowest possible value per cell of the current box
    public int[] boxMaxValues = new int[9]; // highest possible value per cell of the current box
    public int[][] minValues = new int[9][9]; // lowest possible value for each cell
    public int[][] maxValues = new int[9][9]; // highest possible value for each cell
    /**
     * Scratch state shared across methods. minCandidates is the smallest candidate count seen in
     * the current solver scan, and 10 means no empty cell was found. The other four are loop
     * counters that placeDigit, placeDigitInGrid, the eliminate methods and others reuse, so no
     * caller may rely on their values after calling one of these.
     */
    private int minCandidates, currentRow, currentCol, index, index2;

    /**
     * The grid the current search fills in place. countSolutions* point it at the caller's array,
     * so placements and undos change that array directly.
     */
    private byte[][] givenGrid;
    /**
     * Reference order for the current search, or null for plain sudoku rules.
     */
    private byte[][] referenceGrid;
    /**
     * Per-cell candidate sets for solveCandidates, rebuilt from scratch by each countSolutions
     * call.
     */
    private NumbersMap[][] candidateMaps;
    /**
     * Cap on the current search. With 1 the search stops at the first solution, and with 2 it
     * stops once two are found. With 0 the solver gives up at any cell with more than one
     * candidate, so it only succeeds when no branching is needed.
     */
    private int maxSolutions;

    // maximum number of solver steps per search; -1 disables the limit
    private long stepLimit = -1;
    /**
     * Counts only while stepLimit > 0; callers reset it.
     */
    private long steps;
    /**
     * Bit-mask candidates for solveGrid. countSolutionsGrid replaces it with a new map and
     * countSolutionsWith with the caller's map, which the search then edits.
     */
    private SudokuMap candidateGrid = new SudokuMap();

    /**
     * Cells already expanded by countSmallerChain or countLargerChain, indexed by positionInBox.
     * It stops a chain from revisiting a cell.
     */
    public boolean[] visited;

    /**
     * Cells already counted by countSmallerNeighbor or countLargerNeighbor, so a cell reachable by
     * two paths adds one to the count, not two.
     */
    public boolean[] marked;

    /**
     * Shared by nextRandom across all instances.
     */
    private static Random random = new Random();

    /**
     * Six tallies as tallyNeighbor writes them. [0] counts neighbours with a smaller reference
     * value and [1] counts the rest. [2] is the lowest maxValues among the rest, with [3] how many
     * share it. [4] is the highest minValues among the smaller ones, with [5] how many share it.
     */
    public int stats[] = new int[6];

    /**
     * Starts from a reset candidate grid; countSolutionsGrid and generateComparisonPuzzle replace
     * it with a new one before use.
     */
    public Generator() {
        candidateGrid.reset();
    }

    // deliberately throws an ArithmeticException when the condition holds
    public void check(boolean b) {
        // Evaluating 1 / 0 throws before the assignment completes, so a true argument never
        // returns normally. removeCandidate and propagateBounds call this as an assertion.
        if (b)
            b = 1 / 0 == 0;
        return;
    }

    /**
     * Asks for one solution and relies on the solver leaving it in grid: with maxSolutions 1 the
     * search returns at the first full grid without undoing its placements. The grid must admit a
     * solution, since only a nonzero count ends the loop.
     */
    public void fillGrid(byte[][] grid) {
        while (countSolutions(grid, 1, null) == 0) {
        }
    }

    /**
     * Fills solution with a complete grid, copies it into puzzle, then blanks puzzle cells in two
     * passes. The first pass keeps a blank only when the puzzle still solves without branching.
     * The second keeps a blank whenever exactly one solution remains, so it can blank cells the
     * first pass kept.
     */
    public void generatePuzzle( byte[][] solution, byte[][] puzzle, boolean greaterThan )
    {
        byte[][] refGrid = null;
        clearGrid(solution);

        // No reference grid yet, so the solution follows sudoku rules only. For Greater Than a copy
        // of it then serves as the comparison reference.
        while (countSolutions(solution, 1, refGrid) == 0) {
        }

        // The reference is the finished solution itself, so that solution meets every comparison
        // and the puzzle keeps at least one solution under the Greater Than rules.
        if (greaterThan) {
            refGrid = new byte[9][9];
            copyGrid(refGrid, solution);
        }

        // puzzle receives the givens, and solution keeps the full solution.
        copyGrid(puzzle, solution);
        // A grid that solves by single-candidate steps alone has exactly one solution, because
        // every step is forced. reduceRandom therefore leaves a unique puzzle, and pruneCells,
        // with a cap of 2, can only blank further cells while that stays true.
        if (greaterThan) {
            reduceRandom(puzzle, refGrid);
        } else {
            reduceRandom(puzzle, null);
        }
        // pruneCells visits all 81 positions again and skips cells that are already blank.
        pruneCells(puzzle, refGrid);
    }

    /**
     * Same shape as generatePuzzle but on the bit-mask solver, whose no-branching test also
     * accepts hidden and naked singles found by propagateSinglesTracked. Only in Greater Than mode
     * does a second pass remove up to maxRemovals further givens while the solution stays unique.
     */
    public void generateGraded(byte[][] solution, byte[][] puzzle, int maxRemovals, boolean greaterThan) {
        byte[][] refGrid = null;
        clearGrid(solution);
        // refGrid is still null here, so the solution follows sudoku rules only.
        while (countSolutionsGrid(solution, 1, refGrid) == 0) {
        }
        if (greaterThan) {
            refGrid = new byte[9][9];
            copyGrid(refGrid, solution);
        }

        copyGrid(puzzle, solution);
        // This runs in both modes, while pruneBounded runs only for Greater Than.
        reduceDiff(puzzle, refGrid);
        if (greaterThan) {
            pruneBounded(puzzle, refGrid, maxRemovals);
        }
    }

    /**
     * Single pass that blanks cells while the puzzle still solves without branching. It stops
     * early once the number of givens drops below minRemainingCells. Example: with 30 the pass
     * returns right after the removal that leaves 29 givens, or after all 81 positions if that
     * point is never reached.
     */
    public void generateCapped(byte[][] solution, byte[][] puzzle, int minRemainingCells, boolean greaterThan) {
        byte[][] refGrid = null;
        clearGrid(solution);
        while (countSolutionsGrid(solution, 1, refGrid) == 0) {
        }
        if (greaterThan) {
            refGrid = new byte[9][9];
            copyGrid(refGrid, solution);
        }

        copyGrid(puzzle, solution);
        removeCellsBounded(puzzle, refGrid, minRemainingCells);
    }

    /**
     * Builds the sets for solveCandidates. Every cell starts with all nine digits, and each given
     * strikes its digit from its row, column and box. In Greater Than mode, each box's reference
     * ranges then strike the digits outside them. placeDigit rewrites each given with its own
     * value, so grid is unchanged, and numMap only absorbs a change log that is not needed here.
     */
    public void initCandidateMaps(byte[][] grid, NumbersMap[][] candidateMaps, byte[][] refGrid) {
        NumbersMap numMap = new NumbersMap(81);

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                candidateMaps[i][j] = new NumbersMap(9);
                candidateMaps[i][j].fill(true);
            }
        }

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (grid[i][j] != 0) {
                    placeDigit(grid, candidateMaps, i, j, grid[i][j], numMap, null, null);
                }
            }
        }

        if (refGrid != null) {
            for (int i = 0; i < 9; i++) {
                propagateBox(grid, refGrid, i);
                eliminateBoxCandidates(candidateMaps, null, i);
            }
        }
    }

    /**
     * Bit-mask counterpart of initCandidateMaps. Here the reference grid is already passed to
     * placeDigitInGrid, so each given also trims its in-box neighbours by the comparison rules
     * before the box ranges are applied. The removed bits collected in candidateMap are discarded.
     */
    public void initCandidateGrid(byte[][] grid, SudokuMap candidateGrid, byte[][] refGrid) {
        SudokuMap candidateMap = new SudokuMap();
        candidateGrid.clear();

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                candidateGrid.candidates[row][col] = SudokuMap.fullMask;
            }
        }

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (grid[row][col] != 0) {
                    placeDigitInGrid(grid, candidateGrid, row, col, grid[row][col], candidateMap, refGrid,
                            null);
                }
            }
        }

        if (refGrid != null) {
            for (int box = 0; box < 9; box++) {
                propagateBox(grid, refGrid, box);
                eliminateBoxMap(candidateGrid, null, box);
            }
        }
    }

    /**
     * Counts solutions of grid with solveCandidates, capped by maxSol (see maxSolutions). The
     * search writes into grid itself, and an early return leaves its placements there. The remove
     * methods therefore pass a scratch copy, and fillGrid relies on this behaviour to receive the
     * solution.
     */
    public int countSolutions(byte[][] grid, int maxSol, byte[][] refGrid) {
        candidateMaps = new NumbersMap[9][9];
        initCandidateMaps(grid, candidateMaps, refGrid);
        givenGrid = grid;
        maxSolutions = maxSol;
        referenceGrid = refGrid;
        return solveCandidates();
    }

    /**
     * Like countSolutions, but uses bit masks and single propagation, and returns -2 when
     * stepLimit is set and exceeded.
     */
    public int countSolutionsGrid(byte[][] grid, int maxSol, byte[][] refGrid) {
        // A fresh map keeps masks left by an earlier search out of this one; the field keeps
        // referring to this map until the next call replaces it.
        candidateGrid = new SudokuMap();

        initCandidateGrid(grid, candidateGrid, refGrid);
        givenGrid = grid;
        maxSolutions = maxSol;
        referenceGrid = refGrid;
        return solveGrid();
    }

    /**
     * Runs solveGrid on a candidate grid the caller already built for grid, without rebuilding it.
     * The masks must match grid's current givens and reference, which generateComparisonPuzzle
     * ensures by deriving both together.
     */
    public int countSolutionsWith(byte[][] grid, SudokuMap candidateGrid, int maxSol, byte[][] refGrid) {
        this.candidateGrid = candidateGrid;
        givenGrid = grid;
        maxSolutions = maxSol;
        referenceGrid = refGrid;
        return solveGrid();
    }

    public static void copyGrid(byte[][] target, byte[][] source) {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                target[row][col] = source[row][col];
            }
        }

    }

    /**
     * removeRandomCells with a floor of 0. The counter cannot go below 0, so all 81 positions are
     * tried.
     */
    private boolean reduceRandom(byte[][] grid, byte[][] refGrid) {
        return removeRandomCells(grid, refGrid, 0);
    }

    /**
     * Same as reduceRandom, but through removeCellsBounded and the bit-mask solver.
     */
    private boolean reduceDiff(byte[][] grid, byte[][] refGrid) {
        return removeCellsBounded(grid, refGrid, 0);
    }

    /**
     * Tries each of the 81 positions once, in the order pickSetIndex yields them, and blanks a
     * cell only when the puzzle still solves with maxSolutions 0, that is without branching.
     * Callers pass a full grid and a position is only blanked when picked, so every picked cell
     * still holds a digit and cellCounter equals the number of givens.
     */
    private boolean removeRandomCells(byte[][] grid, byte[][] refGrid, int minRemainingCells)
    {
        int cellCounter = 81;
        byte[][] testGrid = new byte[9][9];
        NumbersMap map = new NumbersMap(81);
        map.fill(true);

        while (map.getCount() > 0) {
            int b = map.pickSetIndex();
            map.clearCell(b);
            // Map indices run from 1 to 81, matching placeDigit's row * 9 + col + 1. After
            // subtracting one, index 40 gives row 4, column 4.
            b -= 1;
            int row = b / 9;
            int col = b % 9;
            // The test runs on a copy because the solver fills its grid in place.
            copyGrid(testGrid, grid);
            testGrid[row][col] = 0;
            if (countSolutions(testGrid, 0, refGrid) > 0) {
                grid[row][col] = 0;
                cellCounter -= 1;
            }
            if (cellCounter < minRemainingCells) {
                return true;
            }
        }

        return true;
    }

    /**
     * Second pass over all 81 positions. A given is blanked when the count with a cap of 2 returns
     * exactly 1, so the puzzle stays unique even where branching is needed. Cells that are already
     * blank are skipped without a count.
     */
    private boolean pruneCells(byte[][] grid, byte[][] refGrid) {
        byte[][] testGrid = new byte[9][9];
        NumbersMap randomCells = new NumbersMap(81);
        randomCells.fill(true);

        while (randomCells.getCount() > 0) {
            int b = randomCells.pickSetIndex();
            randomCells.clearCell(b);
            b -= 1;
            int row = b / 9;
            int col = b % 9;
            if (grid[row][col] != 0) {
                copyGrid(testGrid, grid);
                testGrid[row][col] = 0;
                // A cap of 2 is the least that can tell one solution from several: 0 means no
                // solution, and 2 means at least two.
                if (countSolutions(testGrid, 2, refGrid) == 1) {
                    grid[row][col] = 0;

                }
            }
        }

        return true;
    }

    /**
     * Grid-solver version of removeRandomCells. The test uses countSolutionsGrid with maxSolutions
     * 0, so hidden and naked singles from propagateSinglesTracked count as forced steps. The early
     * exit fires once the number of givens is one below minRemainingCells.
     */
    private boolean removeCellsBounded(byte[][] grid, byte[][] refGrid, int minRemainingCells) {
        int cellCounter = 81;
        byte[][] testGrid = new byte[9][9];
        NumbersMap randomCells = new NumbersMap(81);
        randomCells.fill(true);
        while (randomCells.getCount() > 0) {
            int b = randomCells.pickSetIndex();
            randomCells.clearCell(b);
            b -= 1;
            int row = b / 9;
            int col = b % 9;

            copyGrid(testGrid, grid);
            testGrid[row][col] = 0;
            if (countSolutionsGrid(testGrid, 0, refGrid) > 0) {
                grid[row][col] = 0;
                cellCounter -= 1;
            }
            if (cellCounter < minRemainingCells) {
                return true;
            }
        }

        return true;
    }

    /**
     * Blanks givens in the order pickSetIndex yields, as long as the bit-mask count with a cap of
     * 2 stays exactly 1, and stops after maxRemovals such removals. Example: with maxRemovals 5 it
     * returns right after the fifth successful blank, even if more cells could go.
     */
    private boolean pruneBounded(byte[][] grid, byte[][] refGrid, int maxRemovals) {
        int cellCounter = 0;
        byte[][] testGrid = new byte[9][9];
        NumbersMap randomCells = new NumbersMap(81);
        randomCells.fill(true);

        while (randomCells.getCount() > 0) {
            int b = randomCells.pickSetIndex();
            randomCells.clearCell(b);
            b -= 1;
            int row = b / 9;
            int col = b % 9;
            if (grid[row][col] != 0) {
                copyGrid(testGrid, grid);
                testGrid[row][col] = 0;
                if (countSolutionsGrid(testGrid, 2, refGrid) == 1) {
                    grid[row][col] = 0;
                    cellCounter++;
                    // This counts removals, not givens; a maxRemovals of 0 or less stops after
                    // the first removal.
                    if (cellCounter >= maxRemovals) {
                        return true;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Depth-first counter over candidateMaps. It picks the empty cell with the fewest candidates,
     * tries each candidate by placing it with placeDigit, recurses, and undoes the placement with
     * removeCandidate and the changedMaps log. It returns 0 at a dead end, 1 when no empty cell is
     * left, or otherwise the sum over branches, stopping early as maxSolutions allows.
     */
    private int solveCandidates() {
        int solutionCount = 0;
        NumbersMap[] changedMaps = null;
        int bestRow = -1, bestCol = -1;
        minCandidates = 10;

        // The row-major scan keeps the first cell with the strictly smallest count. A cell with 0
        // candidates means the placements so far are impossible.
        for (currentRow = 0; currentRow < 9; currentRow++) {
            for (currentCol = 0; currentCol < 9; currentCol++) {
                if (givenGrid[currentRow][currentCol] == 0
                        && candidateMaps[currentRow][currentCol].getCount() < minCandidates) {
                    bestRow = currentRow;
                    bestCol = currentCol;
                    minCandidates = candidateMaps[currentRow][currentCol].getCount();
                    if (minCandidates == 0) {
                        return 0;
                    }
                }
            }
        }

        // No empty cell was seen, so givenGrid is complete and counts as one solution.
        if (minCandidates == 10) {
            return 1;
        }

        // A copy, so placeDigit's removals in this cell and the loop's own clearing do not disturb
        // each other.
        NumbersMap bestCandidates = new NumbersMap(candidateMaps[bestRow][bestCol]);
        // With maxSolutions 0 branching is refused, so a cell with two or more choices ends this
        // path with 0.
        if (maxSolutions == 0 && bestCandidates.getCount() > 1) {
            return 0;
        }

        // Only needed for Greater Than. placeDigit logs comparison removals into entries 0 to 3,
        // for the neighbours above, below, left and right; the other entries stay empty.
        if (referenceGrid != null) {
            changedMaps = new NumbersMap[9];
            for (currentRow = 0; currentRow < 9; currentRow++) {
                changedMaps[currentRow] = new NumbersMap(9);
                changedMaps[currentRow].fill(false);
            }
        }

        NumbersMap candidateChanges = new NumbersMap(81);
        while (bestCandidates.getCount() > 0) {
            byte candidate = bestCandidates.pickSetIndex();
            bestCandidates.clearCell(candidate);
            // candidateChanges logs, as 1-based cell indices, every cell from which placeDigit
            // removed this candidate, so removeCandidate restores exactly those cells.
            candidateChanges.fill(false);
            placeDigit(givenGrid, candidateMaps, bestRow, bestCol, candidate, candidateChanges, referenceGrid,
                    changedMaps);
            int c = solveCandidates();
            if (c > 0) {
                solutionCount += c;
                // With maxSolutions 1 the first solution ends the search and its placements stay
                // in givenGrid. Otherwise the search stops once two solutions are known.
                if (solutionCount > 0 && maxSolutions == 1) {
                    return solutionCount;
                }
                if (solutionCount > 1) {
                    return solutionCount;
                }
            }

            // Undo before the next candidate: the cell is blanked and the candidate digit is put
            // back into each logged cell.
            removeCandidate(givenGrid, candidateMaps, bestRow, bestCol, candidateChanges);
            if (changedMaps != null) {
                // Digits that the comparison step removed from the neighbours go back into the
                // neighbour each entry stands for. Entry 0 is only filled when bestRow is not in
                // the top row of its box, so bestRow - 1 is then in range; the other entries
                // follow the same rule.
                for (int i = 0; i < 4; i++) {
                    while (changedMaps[i].getCount() > 0) {
                        byte digit = changedMaps[i].pickSetIndex();
                        changedMaps[i].clearCell(digit);

                        if (i == 0) {
                            candidateMaps[bestRow - 1][bestCol].setCell(digit);
                        } else if (i == 1) {
                            candidateMaps[bestRow + 1][bestCol].setCell(digit);
                        } else if (i == 2) {
                            candidateMaps[bestRow][bestCol - 1].setCell(digit);
                        } else if (i == 3) {
                            candidateMaps[bestRow][bestCol + 1].setCell(digit);
                        }
                    }
                }
            }
        }

        return solutionCount;
    }

    /**
     * Bit-mask counter with the same shape as solveCandidates. Each placement is followed by
     * propagateSinglesTracked to a fixpoint, and every placement and removal is logged so
     * clearCell can undo the whole branch. Besides solveCandidates' results, it can return -2.
     */
    private int solveGrid() {
        int solutionCount = 0;
        int bestRow = -1, bestCol = -1;
        minCandidates = 10;
        // steps counts calls across all recursion levels since the caller last reset it. Once it
        // passes stepLimit, every level returns -2.
        if (stepLimit > 0) {
            steps += 1;
            if (steps > stepLimit) {
                return -2;
            }
        }

        for (currentRow = 0; currentRow < 9; currentRow++) {
            for (currentCol = 0; currentCol < 9; currentCol++) {
                if (givenGrid[currentRow][currentCol] == 0
                        && candidateGrid.countCandidates(currentRow, currentCol) < minCandidates) {
                    bestRow = currentRow;
                    bestCol = currentCol;
                    minCandidates = candidateGrid.countCandidates(currentRow, currentCol);
                    if (minCandidates == 0) {
                        return 0;
                    }
                }
            }
        }

        if (minCandidates == 10) {
            return 1;
        }

        // Snapshot of the chosen cell's mask. placeDigitInGrid clears the cell's own bit, so the
        // loop works on this copy.
        short candidates = candidateGrid.candidates[bestRow][bestCol];

        // Same no-branching rule as in solveCandidates when maxSolutions is 0.
        if (maxSolutions == 0 && minCandidates > 1) {
            return 0;
        }

        // Fresh logs for each recursion level. solverChanges marks the cells filled under the
        // current candidate, and changedGrid collects every bit removed from candidateGrid; both
        // are cleared before each candidate.
        boolean[][] solverChanges = new boolean[9][9];
        SudokuMap changedGrid = new SudokuMap();

        while (candidates != 0) {

            int currentCandidate = candidateGrid.pickRandomBit( candidates );
            // Removes the chosen digit from the snapshot, so the loop ends after each candidate
            // has been tried once.
            candidates = (short) ( candidates & ~SudokuMap.bitValues[currentCandidate] );

            changedGrid.clear();
            clearFlags( solverChanges );
            // placeDigitInGrid always returns true, so this block always runs.
            if( placeDigitInGrid(
                givenGrid,
                candidateGrid,
                bestRow,
                bestCol,
                currentCandidate,
                changedGrid,
                referenceGrid,
                solverChanges) ) 
            {
                // Singles are filled to a fixpoint. Every placement and every removed bit goes
                // into solverChanges and changedGrid, so clearCell undoes this candidate in one
                // step.
                while( propagateSinglesTracked(
                    candidateGrid,
                    givenGrid,
                    referenceGrid,
                    changedGrid,
                    solverChanges))
                {
                    // do nothing
                }


                // If propagation emptied some cell, the recursive scan finds a count of 0 and
                // returns 0.
                int c = solveGrid();
                if (c > 0) {
                    solutionCount += c;
                    if (solutionCount > 0 && maxSolutions == 1) {
                        return solutionCount;
                    }

                    if (solutionCount > 1) {
                        return solutionCount;
                    }
                }

                // The step limit was hit further down. -2 goes straight up, skipping the undo, so
                // every level returns it.
                if( c == -2 )
                    return -2;

            }

            // Undoes this candidate: it blanks the chosen cell and every cell marked in
            // solverChanges, and ORs every logged bit back into candidateGrid.
            clearCell(givenGrid, candidateGrid, bestRow, bestCol, changedGrid, solverChanges);
        }

        return solutionCount;
    }

    private void clearFlags(boolean[][] flags) {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                flags[i][j] = false;
            }
        }
    }

    /**
     * Places digit at (row, col) and strikes it from the cell's row, column and box, logging each
     * cell that lost it in changeMap as row * 9 + col + 1. When changedMaps is given, refGrid must
     * be given too. Each in-box neighbour above, below, left and right then loses the digits that
     * would break the reference order, logged per direction in entries 0 to 3.
     */
    private void placeDigit(byte[][] grid, NumbersMap[][] candidateMaps, int row, int col, int digit,
            NumbersMap changeMap, byte[][] refGrid, NumbersMap[] changedMaps) {
        grid[row][col] = (byte) digit;
        for (index = 0; index < 9; index++) {
            if (candidateMaps[index][col].clearCell(digit)) {
                changeMap.setCell(index * 9 + col + 1);
            }
            if (candidateMaps[row][index].clearCell(digit)) {
                changeMap.setCell(row * 9 + index + 1);
            }
        }
        // index walks the box's columns and index2 its rows, covering the same cells that
        // boxCellRow/boxCellCol give.
        int n = boxNumber(row, col);
        for (index = 0; index < 3; index++) {
            for (index2 = 0; index2 < 3; ++index2) {
                if (candidateMaps[(n % 3) * 3 + index2][(n / 3) * 3 + index].clearCell(digit)) {
                    changeMap.setCell(((n % 3) * 3 + index2) * 9 + (n / 3) * 3 + index + 1);
                }
            }
        }

        // If the reference value here exceeds the neighbour's, the neighbour must be smaller, so
        // digits digit + 1 to 9 go; otherwise 1 to digit - 1 go. Example: digit 6 with a smaller
        // neighbour clears 7, 8 and 9. The digit itself already left the neighbour through the box
        // step, and the % 3 tests keep each comparison inside one box.
        if (changedMaps != null) {
            if (row % 3 > 0) {
                if (refGrid[row][col] > refGrid[row - 1][col]) {
                    for (index = digit + 1; index <= 9; index++) {
                        if (candidateMaps[row - 1][col].clearCell(index)) {
                            changedMaps[0].setCell(index);
                        }
                    }
                } else {
                    for (index = 1; index < digit; index++) {
                        if (candidateMaps[row - 1][col].clearCell(index)) {
                            changedMaps[0].setCell(index);
                        }
                    }
                }
            }

            if (row % 3 < 2) {
                if (refGrid[row][col] > refGrid[row + 1][col]) {
                    for (index = digit + 1; index <= 9; index++) {
                        if (candidateMaps[row + 1][col].clearCell(index)) {
                            changedMaps[1].setCell(index);
                        }
                    }
                } else {
                    for (index = 1; index < digit; index++) {
                        if (candidateMaps[row + 1][col].clearCell(index)) {
                            changedMaps[1].setCell(index);
                        }
                    }
                }
            }

            if (col % 3 > 0) {
                if (refGrid[row][col] > refGrid[row][col - 1]) {
                    for (index = digit + 1; index <= 9; index++) {
                        if (candidateMaps[row][col - 1].clearCell(index)) {
                            changedMaps[2].setCell(index);
                        }
                    }
                } else {
                    for (index = 1; index < digit; index++) {
                        if (candidateMaps[row][col - 1].clearCell(index)) {
                            changedMaps[2].setCell(index);
                        }
                    }
                }
            }

            if (col % 3 < 2) {
                if (refGrid[row][col] > refGrid[row][col + 1]) {
                    for (index = digit + 1; index <= 9; index++) {
                        if (candidateMaps[row][col + 1].clearCell(index)) {
                            changedMaps[3].setCell(index);
                        }
                    }
                } else {
                    for (index = 1; index < digit; index++) {
                        if (candidateMaps[row][col + 1].clearCell(index)) {
                            changedMaps[3].setCell(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bit-mask counterpart of placeDigit. It writes digit, clears its bit from the row, column and
     * box, and ORs every cleared bit into candidateMap so clearCell can restore it; solverChanges,
     * when given, marks the placed cell. Unlike placeDigit, it applies the comparison step
     * whenever refGrid is not null.
     */
    private boolean placeDigitInGrid(byte[][] grid, SudokuMap candidateGrid, int row, int col, int digit,
            SudokuMap candidateMap, byte[][] refGrid, boolean[][] solverChanges) {
        grid[row][col] = (byte) digit;
        if (solverChanges != null) {
            solverChanges[row][col] = true;
        }

        for (index = 0; index < 9; index++) {
            if ((candidateGrid.candidates[index][col] & SudokuMap.bitValues[digit]) != 0) {
                candidateMap.candidates[index][col] |= SudokuMap.bitValues[digit];
                candidateGrid.candidates[index][col] &= ~SudokuMap.bitValues[digit];
            }

            if ((candidateGrid.candidates[row][index] & SudokuMap.bitValues[digit]) != 0) {
                candidateMap.candidates[row][index] |= SudokuMap.bitValues[digit];
                candidateGrid.candidates[row][index] &= ~SudokuMap.bitValues[digit];
            }
        }

        // Cells sharing the placed cell's row or column were already handled above, so only the
        // four other box cells are checked.
        int n = boxNumber(row, col);
        for (index = 0; index < 9; index++) {
            int newRow = boxCellRow(n, index);
            int newCol = boxCellCol(n, index);
            if (newRow == row || newCol == col)
                continue;
            if ((candidateGrid.candidates[newRow][newCol] & SudokuMap.bitValues[digit]) != 0) {
                candidateMap.setCandidate(newRow, newCol, digit);
                candidateGrid.candidates[newRow][newCol] &= ~SudokuMap.bitValues[digit];
            }
        }

        // Same comparison rule as in placeDigit, with upperMask and lowerMask in place of its
        // digit loops. Here the field index holds the removed bits, not a position.
        if (refGrid != null) {
            if (row % 3 > 0) {
                if (refGrid[row][col] > refGrid[row - 1][col]) {
                    index = candidateGrid.candidates[row - 1][col] & SudokuMap.upperMask[digit];
                    candidateGrid.candidates[row - 1][col] &= ~SudokuMap.upperMask[digit];
                    candidateMap.candidates[row - 1][col] |= index;
                } else {
                    index = candidateGrid.candidates[row - 1][col] & SudokuMap.lowerMask[digit];
                    candidateGrid.candidates[row - 1][col] &= ~SudokuMap.lowerMask[digit];
                    candidateMap.candidates[row - 1][col] |= index;
                }
            }

            if (row % 3 < 2) {
                if (refGrid[row][col] > refGrid[row + 1][col]) {
                    index = candidateGrid.candidates[row + 1][col] & SudokuMap.upperMask[digit];
                    candidateGrid.candidates[row + 1][col] &= ~SudokuMap.upperMask[digit];
                    candidateMap.candidates[row + 1][col] |= index;
                } else {
                    index = candidateGrid.candidates[row + 1][col] & SudokuMap.lowerMask[digit];
                    candidateGrid.candidates[row + 1][col] &= ~SudokuMap.lowerMask[digit];
                    candidateMap.candidates[row + 1][col] |= index;
                }
            }

            if (col % 3 > 0) {
                if (refGrid[row][col] > refGrid[row][col - 1]) {
                    index = candidateGrid.candidates[row][col - 1] & SudokuMap.upperMask[digit];
                    candidateGrid.candidates[row][col - 1] &= ~SudokuMap.upperMask[digit];
                    candidateMap.candidates[row][col - 1] |= index;
                } else {
                    index = candidateGrid.candidates[row][col - 1] & SudokuMap.lowerMask[digit];
                    candidateGrid.candidates[row][col - 1] &= ~SudokuMap.lowerMask[digit];
                    candidateMap.candidates[row][col - 1] |= index;
                }
            }

            if (col % 3 < 2) {
                if (refGrid[row][col] > refGrid[row][col + 1]) {
                    index = candidateGrid.candidates[row][col + 1] & SudokuMap.upperMask[digit];
                    candidateGrid.candidates[row][col + 1] &= ~SudokuMap.upperMask[digit];
                    candidateMap.candidates[row][col + 1] |= index;
                } else {
                    index = candidateGrid.candidates[row][col + 1] & SudokuMap.lowerMask[digit];
                    candidateGrid.candidates[row][col + 1] &= ~SudokuMap.lowerMask[digit];
                    candidateMap.candidates[row][col + 1] |= index;
                }
            }
        }

        return true;

    }

    /**
     * Strikes from each cell of box the digits below boxMinValues or above boxMaxValues for that
     * cell's position, which the last propagateBox call must have computed for this same box.
     * Example: a range of 3 to 7 removes 1, 2, 8 and 9. changedMaps, when given, is indexed by
     * position in the box.
     */
    private void eliminateBoxCandidates(NumbersMap[][] candidateMaps, NumbersMap[] changedMaps, int box) {
        for (index = 0; index < 9; index++) {
            currentRow = boxCellRow(box, index);
            currentCol = boxCellCol(box, index);
            for (index2 = 1; index2 < boxMinValues[index]; index2++) {
                if (candidateMaps[currentRow][currentCol].clearCell(index2) && changedMaps != null) {
                    changedMaps[index].setCell(index2);
                }
            }

            for (index2 = boxMaxValues[index] + 1; index2 <= 9; index2++) {
                if (candidateMaps[currentRow][currentCol].clearCell(index2) && changedMaps != null) {
                    changedMaps[index].setCell(index2);
                }
            }
        }

    }

    /**
     * The ranges come from the latest propagateBox call, which must have been for this box.
     */
    private void eliminateBoxMap(SudokuMap candidateGrid, SudokuMap changedGrid, int box) {
        for (index = 0; index < 9; index++) {
            currentRow = boxCellRow(box, index);
            currentCol = boxCellCol(box, index);
            // Mask form of eliminateBoxCandidates; removed bits go into changedGrid when one is
            // given.
            index2 = candidateGrid.candidates[currentRow][currentCol] & SudokuMap.lowerMask[boxMinValues[index]];
            candidateGrid.candidates[currentRow][currentCol] &= ~SudokuMap.lowerMask[boxMinValues[index]];
            if (changedGrid != null) {
                changedGrid.candidates[currentRow][currentCol] |= index2;
            }

            index2 = candidateGrid.candidates[currentRow][currentCol] & SudokuMap.upperMask[boxMaxValues[index]];
            candidateGrid.candidates[currentRow][currentCol] &= ~SudokuMap.upperMask[boxMaxValues[index]];
            if (changedGrid != null) {
                changedGrid.candidates[currentRow][currentCol] |= index2;
            }
        }

    }

    /**
     * Like eliminateBoxMap, but uses the per-cell minValues/maxValues from propagateBounds.
     */
    private void eliminateBoxBounds(SudokuMap candidateGrid, SudokuMap changedGrid, int box) {
        for (index = 0; index < 9; index++) {
            currentRow = boxCellRow(box, index);
            currentCol = boxCellCol(box, index);
            // The bounds come from propagateBounds and are narrowed further by placeAndEliminate.
            index2 = candidateGrid.candidates[currentRow][currentCol] & SudokuMap.lowerMask[minValues[currentRow][currentCol]];
            candidateGrid.candidates[currentRow][currentCol] &= ~SudokuMap.lowerMask[minValues[currentRow][currentCol]];
            if (changedGrid != null) {
                changedGrid.candidates[currentRow][currentCol] |= index2;
            }

            index2 = candidateGrid.candidates[currentRow][currentCol] & SudokuMap.upperMask[maxValues[currentRow][currentCol]];
            candidateGrid.candidates[currentRow][currentCol] &= ~SudokuMap.upperMask[maxValues[currentRow][currentCol]];
            if (changedGrid != null) {
                changedGrid.candidates[currentRow][currentCol] |= index2;
            }
        }

    }

    /**
     * Counts the in-box neighbours whose value in grid is greater than this cell's. These
     * neighbours hold distinct digits, all above this cell's, so k of them cap the cell at 9 - k,
     * which propagateBox uses.
     */
    public int countLowerNeighbors(byte[][] grid, int row, int col) {
        int smallerNeighbors = 0;
        if (row % 3 > 0 && grid[row][col] < grid[row - 1][col]) {
            smallerNeighbors++;
        }
        if (row % 3 < 2 && grid[row][col] < grid[row + 1][col]) {
            smallerNeighbors++;
        }
        if (col % 3 > 0 && grid[row][col] < grid[row][col - 1]) {
            smallerNeighbors++;
        }
        if (col % 3 < 2 && grid[row][col] < grid[row][col + 1]) {
            smallerNeighbors++;
        }
        return smallerNeighbors;
    }

    /**
     * Counts the in-box neighbours with a smaller value; k of them force the cell to at least 1 +
     * k.
     */
    public int countHigherNeighbors(byte[][] grid, int row, int col) {
        int largerNeighbors = 0;
        if (row % 3 > 0 && grid[row][col] > grid[row - 1][col]) {
            largerNeighbors++;
        }
        if (row % 3 < 2 && grid[row][col] > grid[row + 1][col]) {
            largerNeighbors++;
        }
        if (col % 3 > 0 && grid[row][col] > grid[row][col - 1]) {
            largerNeighbors++;
        }
        if (col % 3 < 2 && grid[row][col] > grid[row][col + 1]) {
            largerNeighbors++;
        }
        return largerNeighbors;
    }

    /**
     * Narrows the range of (row, col) in boxMinValues/boxMaxValues against a neighbour whose range
     * is a single value. Nothing happens unless the neighbour is fixed and this cell is not.
     * Returns 1 if narrowed, -1 on contradiction, 0 otherwise. Example: range 2 to 8 and neighbour
     * fixed at 5, with a smaller reference value, gives range 2 to 4.
     */
    private int compareCells(byte[][] grid, int row, int col, int row2, int col2) {
        int index1 = positionInBox(row, col);
        int index2 = positionInBox(row2, col2);
        int result = 0;
        // Only a fixed neighbour is used, and its value is boxMinValues[index2].
        if (boxMinValues[index2] != boxMaxValues[index2]) {
            return 0;
        }
        if (boxMinValues[index1] == boxMaxValues[index1]) {
            return 0;
        }
        // The neighbour's value is this range's low end, and the two cells share a box, so their
        // digits differ. If this cell must be larger, the low end rises by one; otherwise nothing
        // in the range is smaller and the order cannot hold.
        if (boxMinValues[index1] == boxMinValues[index2]) {
            if (grid[row][col] > grid[row2][col2]) {
                boxMinValues[index1]++;
                result = 1;
            } else {
                return -1;
            }
        } else if (boxMaxValues[index1] == boxMinValues[index2]) {
            if (grid[row][col] < grid[row2][col2]) {
                boxMaxValues[index1]--;
                result = 1;
            } else {
                return -1;
            }
        } else if (boxMaxValues[index1] > boxMinValues[index2] && boxMinValues[index1] < boxMinValues[index2]) {
            if (grid[row][col] < grid[row2][col2]) {
                boxMaxValues[index1] = boxMinValues[index2] - 1;
                result = 1;
            } else {
                boxMinValues[index1] = boxMinValues[index2] + 1;
                result = 1;
            }
        } else if (grid[row][col] < grid[row2][col2] && boxMinValues[index1] > boxMinValues[index2]) {
            return -1;
        } else if (grid[row][col] > grid[row2][col2] && boxMaxValues[index1] < boxMinValues[index2]) {
            return -1;
        }
        if (boxMinValues[index1] > boxMaxValues[index1])
            return -1;
        if (result == 1)
            return 1;
        return 0;
    }

    /**
     * Called with a box number and a position in that box, this gives the cell's row, and
     * boxCellCol gives its column. Example: box 5, position 4 is row 7, column 4.
     */
    public int boxCellRow(int box, int position) {
        return (box % 3) * 3 + position % 3;
    }

    public int boxCellCol(int box, int position) {
        return (box / 3) * 3 + position / 3;
    }

    /**
     * Position of a cell inside its box, 0 to 8, counted down the columns first. It equals the
     * position argument used with boxCellRow/boxCellCol, so boxMinValues, boxMaxValues, visited
     * and marked can be indexed by it. Example: (4, 7) gives 1 + 1 * 3 = 4.
     */
    public int positionInBox(int row, int col) {
        return (row % 3) + (col % 3) * 3;
    }

    /**
     * boxMinValues/boxMaxValues hold this one box only, so the eliminate step for it must run
     * before the next call overwrites them. Returns false if the reference order cannot be met.
     */
    public boolean propagateBox(byte[][] grid, byte[][] refGrid, int box) {
        for (int index = 0; index < 9; index++) {
            int cellRow = boxCellRow(box, index);
            int cellCol = boxCellCol(box, index);
            // A given fixes its range, while an empty cell starts with the limits from its
            // neighbour counts. Example: two larger neighbours and one smaller neighbour give a
            // range of 2 to 7.
            if (grid[cellRow][cellCol] != 0) {
                boxMinValues[index] = grid[cellRow][cellCol];
                boxMaxValues[index] = grid[cellRow][cellCol];
            } else {
                boxMaxValues[index] = 9 - countLowerNeighbors(refGrid, cellRow, cellCol);
                boxMinValues[index] = 1 + countHigherNeighbors(refGrid, cellRow, cellCol);
            }
        }

        boolean repeat;
        // Repeats until a full pass narrows nothing. compareCells only raises minimums or lowers
        // maximums inside 1 to 9, so the loop ends, and any -1 stops it with false.
        do {
            repeat = false;
            for (int index = 0; index < 9; index++) {
                int cellRow = boxCellRow(box, index);
                int cellCol = boxCellCol(box, index);
                if (cellRow % 3 > 0) {
                    int result = compareCells(refGrid, cellRow, cellCol, cellRow - 1, cellCol);
                    if (result == -1)
                        return false;
                    if (result == 1)
                        repeat = true;
                }
                if (cellRow % 3 < 2) {
                    int result = compareCells(refGrid, cellRow, cellCol, cellRow + 1, cellCol);
                    if (result == -1)
                        return false;
                    if (result == 1)
                        repeat = true;
                }
                if (cellCol % 3 > 0) {
                    int result = compareCells(refGrid, cellRow, cellCol, cellRow, cellCol - 1);
                    if (result == -1)
                        return false;
                    if (result == 1)
                        repeat = true;
                }
                if (cellCol % 3 < 2) {
                    int result = compareCells(refGrid, cellRow, cellCol, cellRow, cellCol + 1);
                    if (result == -1)
                        return false;
                    if (result == 1)
                        repeat = true;
                }
            }
        } while (repeat);

        return true;
    }

    /**
     * Checks the digit against its row, column and box, skipping the cell itself. In Greater Than
     * mode it also checks each filled in-box neighbour: the digit must compare to the neighbour's
     * digit the same way the reference values compare. Example: if the reference value here is
     * below the one above and that cell holds 4, digit 6 fails. Empty neighbours are not checked.
     */
    public boolean isValidPlacement(byte[][] grid, int row, int col, int digit, byte[][] refGrid) {
        for (int index = 0; index < 9; index++) {
            if (index != col && grid[row][index] == digit) {
                return false;
            }
            if (index != row && grid[index][col] == digit) {
                return false;
            }
        }
        int box = boxNumber(row, col);
        for (int index = 0; index < 3; index++) {
            for (int index3 = 0; index3 < 3; index3++) {
                int tempRow = (box % 3) * 3 + index3;
                int tempCol = (box / 3) * 3 + index;
                if (tempRow == row && tempCol == col)
                    continue;
                if (grid[tempRow][tempCol] == digit) {
                    return false;
                }
            }
        }
        if (refGrid != null) {
            if (row % 3 > 0 && grid[row - 1][col] != 0
                    && (refGrid[row][col] < refGrid[row - 1][col]) != (digit < grid[row - 1][col])) {
                return false;
            }
            if (row % 3 < 2 && grid[row + 1][col] != 0
                    && (refGrid[row][col] < refGrid[row + 1][col]) != (digit < grid[row + 1][col])) {
                return false;
            }
            if (col % 3 > 0 && grid[row][col - 1] != 0
                    && (refGrid[row][col] < refGrid[row][col - 1]) != (digit < grid[row][col - 1])) {
                return false;
            }
            if (col % 3 < 2 && grid[row][col + 1] != 0
                    && (refGrid[row][col] < refGrid[row][col + 1]) != (digit < grid[row][col + 1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Undoes placeDigit. The cell must still hold the placed digit, since check throws on 0. The
     * digit is put back into every cell logged in changeMap, which ends up empty.
     */
    private void removeCandidate(byte[][] grid, NumbersMap[][] candidateMaps, int row, int col,
            NumbersMap changeMap) {
        byte cellValue = grid[row][col];
        check(cellValue == 0);
        grid[row][col] = 0;
        while (changeMap.getCount() > 0) {
            int index = changeMap.pickSetIndex();
            changeMap.clearCell(index);
            index -= 1;
            int cellRow = index / 9;
            int cellCol = index % 9;
            candidateMaps[cellRow][cellCol].setCell(cellValue);
        }

    }

    /**
     * Undoes a solveGrid candidate. The chosen cell is among those solverChanges marks, because
     * placeDigitInGrid marked it, and ORing changedGrid back restores each bit removed under this
     * candidate.
     */
    private void clearCell(byte[][] grid, SudokuMap candidateGrid, int row, int col, SudokuMap changedGrid,
            boolean[][] solverChanges) {
        grid[row][col] = 0;
        for (index = 0; index < 9; index++) {
            for (index2 = 0; index2 < 9; index2++) {
                if (solverChanges[index][index2]) {
                    grid[index][index2] = 0;
                }
                candidateGrid.candidates[index][index2] |= changedGrid.candidates[index][index2];
            }
        }
    }

    /**
     * Returns a value from 0 to maxVal - 1 by folding negative draws to positive before the
     * modulo. maxVal must be positive, since a divisor of 0 throws ArithmeticException.
     */
    public static int nextRandom(int maxVal) {
        int result = random.nextInt();
        if (result < 0) {
            result *= -1;
        }
        return result % maxVal;
    }

    /**
     * Box b covers rows (b % 3) * 3 to +2 and columns (b / 3) * 3 to +2, matching
     * boxCellRow/boxCellCol. Example: (7, 4) is box 2 + 1 * 3 = 5.
     */
    public static int boxNumber(int row, int col) {
        return row / 3 + (col / 3) * 3;
    }

    private void clearGrid(byte[][] grid) {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                grid[i][j] = 0;
            }
        }
    }

    // builds a solution and retries until the comparison constraints alone give a unique grid
    public long generateComparisonPuzzle(byte[][] grid, byte[][] solution) {
        // -1 keeps the loop going until a count of exactly 1 is seen.
        int solutions = -1;
        candidateGrid = new SudokuMap();
        do {
            clearGrid(grid);
            clearGrid(solution);
            // fillGrid goes through solveCandidates, which ignores stepLimit, so a limit left from
            // an earlier attempt does not apply.
            fillGrid(solution);
            // Each attempt starts from full masks; grid starts empty, and the solution just built
            // serves as the reference.
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    candidateGrid.candidates[row][col] = SudokuMap.fullMask;
                }
            }
            for (int box = 0; box < 9; box++) {
                // propagateBounds writes per-cell minValues/maxValues for the box, and all boxes
                // are done before any masks are trimmed.
                propagateBounds(grid, solution, box);
            }
            for (int box = 0; box < 9; box++) {
                eliminateBoxBounds(candidateGrid, null, box);
            }
            // Repeats until a full pass places nothing. Placements go into grid and, through
            // placeAndEliminate, also tighten the bounds of neighbours.
            while (propagateSingles(candidateGrid, grid, solution)) {
                // do nothing
            }
            int filled = 0;
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    if (grid[row][col] != 0) {
                        filled++;
                    }
                }
            }
            // The search below is capped at 1000 solveGrid calls, and steps restarts at 0 for each
            // attempt.
            stepLimit = 1000L;
            steps = 0L;
            // A grid filled completely by propagation alone is unique. With 61 to 80 filled cells,
            // a capped search checks uniqueness. With 60 or fewer, solutions keeps its last value,
            // which is not 1, so another attempt follows; a -2 from the step limit also means a
            // retry.
            if (filled == 81) {
                solutions = 1;
            } else if (filled > 60) {
                solutions = countSolutionsWith(grid, candidateGrid, 2, solution);
            }
        } while (solutions != 1);
        // grid is cleared and the limit switched off, so only solution carries the result and
        // later searches run without a limit.
        clearGrid(grid);
        stepLimit = -1L;
        return 0L;
    }

    // places hidden singles of rows, columns and boxes, then naked singles
    public boolean propagateSingles(SudokuMap candidateGrid, byte[][] grid, byte[][] refGrid) {
        int[] rowPos = new int[9];
        int[] colPos = new int[9];
        int[] boxPos = new int[9];
        boolean changed = false;
        for (int i = 0; i < 9; i++) {
            // -2: digit not seen yet, -1: digit possible in more than one cell
            for (int j = 0; j < 9; j++) {
                boxPos[j] = -2;
                colPos[j] = -2;
                rowPos[j] = -2;
            }
            // Three scans share one loop. For unit i, (i, j) walks the row, (j, i) walks the
            // column, and box position j walks the box, each recording where each digit is still
            // possible.
            for (int j = 0; j < 9; j++) {
                for (int digit = 0; digit < 9; digit++) {
                    if (rowPos[digit] != -1 && candidateGrid.hasCandidate(i, j, digit + 1)) {
                        if (rowPos[digit] == -2) {
                            rowPos[digit] = j;
                        } else {
                            rowPos[digit] = -1;
                        }
                    }
                    if (colPos[digit] != -1 && candidateGrid.hasCandidate(j, i, digit + 1)) {
                        if (colPos[digit] == -2) {
                            colPos[digit] = j;
                        } else {
                            colPos[digit] = -1;
                        }
                    }
                    if (boxPos[digit] != -1 && candidateGrid.hasCandidate(boxCellRow(i, j), boxCellCol(i, j), digit + 1)) {
                        if (boxPos[digit] == -2) {
                            boxPos[digit] = j;
                        } else {
                            boxPos[digit] = -1;
                        }
                    }
                }
            }
            // A position of 0 or more means the digit fits in only one cell of that unit.
            // placeAndEliminate leaves a filled cell's own bit set, so the grid test skips digits
            // that are already placed.
            for (int digit = 0; digit < 9; digit++) {
                if (rowPos[digit] >= 0 && grid[i][rowPos[digit]] == 0) {
                    changed = true;
                    placeAndEliminate(grid, candidateGrid, i, rowPos[digit], digit + 1, refGrid);
                }
                if (colPos[digit] >= 0 && grid[colPos[digit]][i] == 0) {
                    changed = true;
                    placeAndEliminate(grid, candidateGrid, colPos[digit], i, digit + 1, refGrid);
                }
                if (boxPos[digit] >= 0 && grid[boxCellRow(i, boxPos[digit])][boxCellCol(i, boxPos[digit])] == 0) {
                    placeAndEliminate(grid, candidateGrid, boxCellRow(i, boxPos[digit]), boxCellCol(i, boxPos[digit]),
                            digit + 1, refGrid);
                    changed = true;
                }
            }
            // Naked singles: an empty cell with exactly one candidate gets that candidate.
            for (int j = 0; j < 9; j++) {
                if (grid[i][j] == 0 && candidateGrid.countCandidates(i, j) == 1) {
                    changed = true;
                    placeAndEliminate(grid, candidateGrid, i, j, candidateGrid.nthCandidate(i, j, 0), refGrid);
                }
            }
        }
        return changed;
    }

    // same as propagateSingles, but records every change so it can be undone
    public boolean propagateSinglesTracked(SudokuMap candidateGrid, byte[][] grid, byte[][] refGrid,
            SudokuMap changedGrid, boolean[][] solverChanges) {
        int[] rowPos = new int[9];
        int[] colPos = new int[9];
        int[] boxPos = new int[9];
        boolean changed = false;
        for (int i = 0; i < 9; i++) {
            // -2: digit not seen yet, -1: digit possible in more than one cell
            for (int j = 0; j < 9; j++) {
                boxPos[j] = -2;
                colPos[j] = -2;
                rowPos[j] = -2;
            }
            for (int j = 0; j < 9; j++) {
                for (int digit = 0; digit < 9; digit++) {
                    if (rowPos[digit] != -1 && candidateGrid.hasCandidate(i, j, digit + 1)) {
                        if (rowPos[digit] == -2) {
                            rowPos[digit] = j;
                        } else {
                            rowPos[digit] = -1;
                        }
                    }
                    if (colPos[digit] != -1 && candidateGrid.hasCandidate(j, i, digit + 1)) {
                        if (colPos[digit] == -2) {
                            colPos[digit] = j;
                        } else {
                            colPos[digit] = -1;
                        }
                    }
                    if (boxPos[digit] != -1 && candidateGrid.hasCandidate(boxCellRow(i, j), boxCellCol(i, j), digit + 1)) {
                        if (boxPos[digit] == -2) {
                            boxPos[digit] = j;
                        } else {
                            boxPos[digit] = -1;
                        }
                    }
                }
            }
            // Placements go through placeDigitInGrid, which logs into changedGrid and
            // solverChanges and leaves minValues/maxValues alone. It also clears the placed cell's
            // own bit, so a filled cell no longer counts as a position.
            for (int digit = 0; digit < 9; digit++) {
                if (rowPos[digit] >= 0 && grid[i][rowPos[digit]] == 0) {
                    changed = true;
                    placeDigitInGrid(grid, candidateGrid, i, rowPos[digit], digit + 1, changedGrid, refGrid,
                            solverChanges);
                }
                if (colPos[digit] >= 0 && grid[colPos[digit]][i] == 0) {
                    changed = true;
                    placeDigitInGrid(grid, candidateGrid, colPos[digit], i, digit + 1, changedGrid, refGrid,
                            solverChanges);
                }
                if (boxPos[digit] >= 0 && grid[boxCellRow(i, boxPos[digit])][boxCellCol(i, boxPos[digit])] == 0) {
                    placeDigitInGrid(grid, candidateGrid, boxCellRow(i, boxPos[digit]), boxCellCol(i, boxPos[digit]),
                            digit + 1, changedGrid, refGrid, solverChanges);
                    changed = true;
                }
            }
            for (int j = 0; j < 9; j++) {
                if (grid[i][j] == 0 && candidateGrid.countCandidates(i, j) == 1) {
                    changed = true;
                    placeDigitInGrid(grid, candidateGrid, i, j, candidateGrid.nthCandidate(i, j, 0), changedGrid,
                            refGrid, solverChanges);
                }
            }
        }
        return changed;
    }

    /**
     * Derives the bounds of one empty cell from the reference order inside its box. Every cell
     * reachable by steps to larger values must be larger, and these cells hold distinct digits, so
     * k of them cap the cell at 9 - k. Cells reachable by steps to smaller values raise the
     * minimum in the same way. Example: a cell below A, which is below B, gets a maximum of 7.
     */
    public void updateBounds(byte[][] grid, int row, int col) {
        visited = new boolean[9];
        marked = new boolean[9];
        for (int i = 0; i < 9; i++) {
            marked[row] = false;
            visited[row] = false;
        }
        int max = countSmallerChain(grid, row, col);
        for (int i = 0; i < 9; i++) {
            marked[row] = false;
            visited[row] = false;
        }
        int min = countLargerChain(grid, row, col);
        maxValues[row][col] = 9 - max;
        minValues[row][col] = 1 + min;
    }

    /**
     * Returns 1 the first time a neighbour with a larger value is seen and marks that neighbour,
     * so a cell reached by two paths counts once.
     */
    public int countSmallerNeighbor(byte[][] grid, int row, int col, int row2, int col2) {
        int smallerCount = 0;
        if (grid[row][col] < grid[row2][col2] && !marked[positionInBox(row2, col2)]) {
            smallerCount++;
            marked[positionInBox(row2, col2)] = true;
        }
        return smallerCount;
    }

    /**
     * Depth-first walk from (row, col) along steps to larger values inside the box. It counts the
     * current cell's unmarked larger neighbours, then continues from each larger neighbour not yet
     * visited. Every step goes to a larger value, so the start cell is never counted.
     */
    public int countSmallerChain(byte[][] grid, int row, int col) {
        int totalCount = 0;
        visited[positionInBox(row, col)] = true;
        if (row % 3 > 0) {
            totalCount += countSmallerNeighbor(grid, row, col, row - 1, col);
        }
        if (row % 3 < 2) {
            totalCount += countSmallerNeighbor(grid, row, col, row + 1, col);
        }
        if (col % 3 > 0) {
            totalCount += countSmallerNeighbor(grid, row, col, row, col - 1);
        }
        if (col % 3 < 2) {
            totalCount += countSmallerNeighbor(grid, row, col, row, col + 1);
        }
        if (row % 3 > 0 && grid[row][col] < grid[row - 1][col] && !visited[positionInBox(row - 1, col)]) {
            totalCount += countSmallerChain(grid, row - 1, col);
        }
        if (row % 3 < 2 && grid[row][col] < grid[row + 1][col] && !visited[positionInBox(row + 1, col)]) {
            totalCount += countSmallerChain(grid, row + 1, col);
        }
        if (col % 3 > 0 && grid[row][col] < grid[row][col - 1] && !visited[positionInBox(row, col - 1)]) {
            totalCount += countSmallerChain(grid, row, col - 1);
        }
        if (col % 3 < 2 && grid[row][col] < grid[row][col + 1] && !visited[positionInBox(row, col + 1)]) {
            totalCount += countSmallerChain(grid, row, col + 1);
        }
        return totalCount;
    }

    /**
     * Mirror of countSmallerNeighbor, for neighbours with a smaller value.
     */
    public int countLargerNeighbor(byte[][] grid, int currentRow, int currentCol, int neighborRow, int neighborCol) {
        int largerCount = 0;
        if (grid[currentRow][currentCol] > grid[neighborRow][neighborCol]
                && !marked[positionInBox(neighborRow, neighborCol)]) {
            largerCount++;
            marked[positionInBox(neighborRow, neighborCol)] = true;
        }
        return largerCount;
    }

    /**
     * Mirror of countSmallerChain along steps to smaller values; its count sets the minimum in
     * updateBounds.
     */
    public int countLargerChain(byte[][] grid, int row, int col) {
        int totalCount = 0;
        visited[positionInBox(row, col)] = true;
        if (row % 3 > 0) {
            totalCount += countLargerNeighbor(grid, row, col, row - 1, col);
        }
        if (row % 3 < 2) {
            totalCount += countLargerNeighbor(grid, row, col, row + 1, col);
        }
        if (col % 3 > 0) {
            totalCount += countLargerNeighbor(grid, row, col, row, col - 1);
        }
        if (col % 3 < 2) {
            totalCount += countLargerNeighbor(grid, row, col, row, col + 1);
        }
        if (row % 3 > 0 && grid[row][col] > grid[row - 1][col] && !visited[positionInBox(row - 1, col)]) {
            totalCount += countLargerChain(grid, row - 1, col);
        }
        if (row % 3 < 2 && grid[row][col] > grid[row + 1][col] && !visited[positionInBox(row + 1, col)]) {
            totalCount += countLargerChain(grid, row + 1, col);
        }
        if (col % 3 > 0 && grid[row][col] > grid[row][col - 1] && !visited[positionInBox(row, col - 1)]) {
            totalCount += countLargerChain(grid, row, col - 1);
        }
        if (col % 3 < 2 && grid[row][col] > grid[row][col + 1] && !visited[positionInBox(row, col + 1)]) {
            totalCount += countLargerChain(grid, row, col + 1);
        }
        return totalCount;
    }

    /**
     * Per-cell form of propagateBox. Givens fix minValues/maxValues, and empty cells get
     * chain-based bounds from updateBounds. The same compareCells pass as in propagateBox then
     * runs on the reference grid and returns false on a -1. The final loop tallies each empty
     * cell's neighbours and calls tallyCellBounds, which separates equal bounds between in-box
     * neighbours.
     */
    public boolean propagateBounds(byte[][] grid, byte[][] refGrid, int box) {

        for (int index = 0; index < 9; index++) {
            int cellRow = boxCellRow(box, index);
            int cellCol = boxCellCol(box, index);
            if (grid[cellRow][cellCol] != 0) {
                minValues[cellRow][cellCol] = grid[cellRow][cellCol];
                maxValues[cellRow][cellCol] = grid[cellRow][cellCol];
            } else {
                updateBounds(refGrid, cellRow, cellCol);
            }
        }

        boolean changed;
        do {
            changed = false;
            for (int index = 0; index < 9; index++) {
                int cellRow = boxCellRow(box, index);
                int cellCol = boxCellCol(box, index);
                if (cellRow % 3 > 0) {
                    int result = compareCells(refGrid, cellRow, cellCol, cellRow - 1, cellCol);
                    if (result == -1)
                        return false;
                    if (result == 1)
                        changed = true;
                }
                if (cellRow % 3 < 2) {
                    int result = compareCells(refGrid, cellRow, cellCol, cellRow + 1, cellCol);
                    if (result == -1)
                        return false;
                    if (result == 1)
                        changed = true;
                }
                if (cellCol % 3 > 0) {
                    int result = compareCells(refGrid, cellRow, cellCol, cellRow, cellCol - 1);
                    if (result == -1)
                        return false;
                    if (result == 1)
                        changed = true;
                }
                if (cellCol % 3 < 2) {
                    int result = compareCells(refGrid, cellRow, cellCol, cellRow, cellCol + 1);
                    if (result == -1)
                        return false;
                    if (result == 1)
                        changed = true;
                }
            }
        } while (changed);

        for (int index = 0; index < 9; index++) {
            int cellRow = boxCellRow(box, index);
            int cellCol = boxCellCol(box, index);
            if (grid[cellRow][cellCol] == 0) {
                tallyNeighbors(refGrid, cellRow, cellCol, stats);
                tallyCellBounds(refGrid, cellRow, cellCol);
                if (stats[0] > 0 && stats[4] != 1) {
                    if ((stats[4] + stats[5]) > 9) {
                        check(true);
                    }
                }
                if (stats[1] > 0 && stats[2] != 9) {
                    if ((stats[2] - stats[3]) < 1) {
                        check(true);
                    }
                }

            }
        }
        return true;
    }

    /**
     * Called for one in-box neighbour after digit is placed at (row, col). A neighbour with a
     * smaller reference value loses the digits in upperMask[digit], and its maximum drops to at
     * most digit - 1. Any other neighbour loses lowerMask[digit], and its minimum rises to at
     * least digit + 1. Example: digit 6 with a smaller neighbour caps that neighbour at 5.
     */
    private void adjustBounds(SudokuMap candidateGrid, int digit, int row, int col, int row2, int col2,
            byte[][] refGrid) {
        if (refGrid[row][col] > refGrid[row2][col2]) {
            candidateGrid.candidates[row2][col2] &= ~SudokuMap.upperMask[digit];
            if (maxValues[row2][col2] >= digit) {
                maxValues[row2][col2] = (digit - 1);
            }
        } else {
            candidateGrid.candidates[row2][col2] &= ~SudokuMap.lowerMask[digit];
            if (minValues[row2][col2] <= digit) {
                minValues[row2][col2] = (digit + 1);
            }
        }
    }

    /**
     * Places digit like placeDigitInGrid but without any log, then tightens the four in-box
     * neighbours through adjustBounds and fixes the cell's own bounds to digit. refGrid must not
     * be null, since adjustBounds reads it.
     */
    private void placeAndEliminate(byte[][] grid, SudokuMap candidateGrid, int row, int col, int digit,
            byte[][] refGrid) {
        grid[row][col] = (byte) digit;
        for (index = 0; index < 9; index++) {
            candidateGrid.candidates[index][col] &= ~SudokuMap.bitValues[digit];
            candidateGrid.candidates[row][index] &= ~SudokuMap.bitValues[digit];
        }
        int n = boxNumber(row, col);
        for (index = 0; index < 9; index++) {
            int newRow = boxCellRow(n, index);
            int newCol = boxCellCol(n, index);
            if (newRow == row || newCol == col)
                continue;
            candidateGrid.candidates[newRow][newCol] &= ~SudokuMap.bitValues[digit];
        }
        if (row % 3 > 0) {
            adjustBounds(candidateGrid, digit, row, col, row - 1, col, refGrid);
        }
        if (row % 3 < 2) {
            adjustBounds(candidateGrid, digit, row, col, row + 1, col, refGrid);
        }
        if (col % 3 > 0) {
            adjustBounds(candidateGrid, digit, row, col, row, col - 1, refGrid);
        }
        if (col % 3 < 2) {
            adjustBounds(candidateGrid, digit, row, col, row, col + 1, refGrid);
        }

        minValues[row][col] = digit;
        maxValues[row][col] = digit;
        // The row and column steps removed the digit from this cell, so its mask is set back to
        // exactly that digit.
        candidateGrid.candidates[row][col] = SudokuMap.bitValues[digit];

    }

    /**
     * Adds one neighbour to the tallies. A neighbour with a smaller value in grid updates [0], [4]
     * and [5] from its minValues, and any other neighbour updates [1], [2] and [3] from its
     * maxValues. Example: smaller neighbours with minimums 3, 5 and 5 leave [4] at 5 and [5] at 2.
     */
    public void tallyNeighbor(byte[][] grid, int cellRow, int cellCol, int neighborRow, int neighborCol,
            int[] tallySnapshot) {
        if (grid[cellRow][cellCol] > grid[neighborRow][neighborCol]) {
            tallySnapshot[0]++;
            if (minValues[neighborRow][neighborCol] > tallySnapshot[4]) {
                tallySnapshot[4] = minValues[neighborRow][neighborCol];
                tallySnapshot[5] = 1;

            } else if (minValues[neighborRow][neighborCol] == tallySnapshot[4]) {
                tallySnapshot[5]++;
            }
        } else {
            tallySnapshot[1]++;
            if (maxValues[neighborRow][neighborCol] < tallySnapshot[2]) {
                tallySnapshot[2] = maxValues[neighborRow][neighborCol];
                tallySnapshot[3] = 1;
            } else if (maxValues[neighborRow][neighborCol] == tallySnapshot[2]) {
                tallySnapshot[3]++;
            }
        }
    }

    /**
     * Resets the six tallies, setting [2] to 10 so the first maximum always replaces it, then adds
     * each in-box neighbour. The result is always 0.
     */
    public int tallyNeighbors( byte[][] grid, int row, int col, int [] tallyStat)
    {
        tallyStat[0] = 0;
        tallyStat[1] = 0;
        tallyStat[2] = 10;
        tallyStat[3] = 0;
        tallyStat[4] = 0;
        tallyStat[5] = 0;
        if( row % 3 > 0 ) {
            tallyNeighbor(grid, row, col, row-1, col, tallyStat);
        }
        if( row % 3 < 2) {
            tallyNeighbor(grid, row, col, row+1, col, tallyStat);
        }
        if( col % 3 > 0) {
            tallyNeighbor(grid, row, col, row, col-1, tallyStat);
        }
        if( col % 3 < 2 ) {
            tallyNeighbor(grid, row, col, row, col+1, tallyStat);
        }
        return 0;
    }

    /**
     * Two in-box cells hold different digits, so equal minimums cannot both be met, and the cell
     * with the larger value in grid gets its minimum raised by one. Equal maximums are split the
     * same way, by lowering the smaller cell's maximum. Example: with both minimums at 3 and this
     * cell larger, this cell's minimum becomes 4.
     */
    public void adjustEqualBounds(byte[][] grid, int row, int col, int neighborRow, int neighborCol) {
        if (minValues[row][col] == minValues[neighborRow][neighborCol]) {
            if (grid[row][col] > grid[neighborRow][neighborCol]) {
                minValues[row][col]++;
            } else {
                minValues[neighborRow][neighborCol]++;
            }
        }
        if (maxValues[row][col] == maxValues[neighborRow][neighborCol]) {
            if (grid[row][col] > grid[neighborRow][neighborCol]) {
                maxValues[neighborRow][neighborCol]--;
            } else {
                maxValues[row][col]--;
            }
        }
    }

    /**
     * Resets stats to its starting tallies, then separates equal bounds between this cell and each
     * in-box neighbour. The result is always 0.
     */
    public int tallyCellBounds(byte[][] grid, int row, int col) {
        stats[0] = 0;
        stats[1] = 0;
        stats[2] = 10;
        stats[3] = 0;
        stats[4] = 0;
        stats[5] = 0;
        if (row % 3 > 0) {
            adjustEqualBounds(grid, row, col, row - 1, col);
        }
        if (row % 3 < 2) {
            adjustEqualBounds(grid, row, col, row + 1, col);
        }
        if (col % 3 > 0) {
            adjustEqualBounds(grid, row, col, row, col - 1);
        }
        if (col % 3 < 2) {
            adjustEqualBounds(grid, row, col, row, col + 1);
        }
        return 0;
    }

}
