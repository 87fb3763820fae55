package unnamed;

/**
 * Each cell in candidates holds a 9-bit set in which bit k-1 stands for digit k, so values stay
 * within 0..fullMask and can index bitCount directly.
 */
public class SudokuMap {
	// bit mask that flags all 9 possible candidates present.
	public static	short		fullMask = 0x01ff; 
	public static	short		flagMask = 0x18;
	// values to test for individual options
	public static	short		bitValues[] = {0x0000, 0x0001, 0x0002, 0x0004, 0x0008,
		0x0010, 0x0020, 0x0040, 0x0080, 0x0100};
	
	public static	short		quadBits[] = {0x0001, 0x0002, 0x0004, 0x0008};
	/**
	 * Direction flags used in groupMask. A set bit means a neighbour in that direction lies inside
	 * the same 3x3 box.
	 */
	public static	short		downBit = 0x01, upBit = 0x02, rightBit = 0x04, leftBit = 0x08;
	public			short		candidates[][] = new short[9][9];
	// int-based bit counter: 0 is 0, all bits set is 9
	public static	short		bitCount[] = new short[fullMask + 1];
	
	// assume {0-8}, 2 up, 4 right, 1 down, 8 left.
	public static	short		groupMask[][] = new short[9][9];
	// lowerMask[i] has the bits below i-1 set, upperMask[i] the bits from i up to 8
	public static  short 		lowerMask[] = new short[10];
	public static  short 		upperMask[] = new short[10];
	
	public void clear() {
		for(int i = 0; i < 9; i++) {
			for(int j = 0;j < 9; j++) {
				candidates[i][j] = 0;
			}
		}
	}
	/**
	 * n is zero-based over the digits present in ascending order. It returns the digit 1..9, or -1
	 * when the cell has n or fewer candidates.
	 */
	public int nthCandidate(int x, int y, int n) {
		int nth = 0;
		for(short c = 1; c <= 9; c++) {
			if(hasCandidate(x,y,c)){
				if (nth == n){
					return c;
				} else {
					nth++;
				}
			}
		}
		return -1;
	}
	/**
	 * This must run before countCandidates or groupMask are used, because the static tables stay
	 * all zero until it is called.
	 */
	public static void initTables() {
		int i,j,k;
		for(i = 1; i <= fullMask; i++) {
			bitCount[i] = 0;
			for(j = i; j != 0; j >>= 1) {
				if((j & 0x01) != 0) {
					bitCount[i]++;
				}
			}
		}
		// assume {0-8}, 2 up, 4 right, 1 down, 8 left.
		for(i = 0; i < 9; i++) {
			for(j = 0; j < 9; j++) {
				groupMask[i][j] = 0;
				// Row 0 of a box has nothing above it and row 2 has nothing below. For example,
				// i=4 gives 4%3=1, so both up and down are set.
				if((i % 3) > 0) {
					groupMask[i][j] |= upBit;
				}
				if((i % 3) < 2) {
					groupMask[i][j] |= downBit;
				}
				if((j % 3) > 0) {
					groupMask[i][j] |= leftBit;
				}
				if((j % 3) < 2) {
					groupMask[i][j] |= rightBit;
				}
			}
		}
		// lowerMask[i]: bits 0 .. i-2, upperMask[i]: bits i .. 8
		for(i = 0; i <= 9; i++) {
			lowerMask[i] = 0;
			upperMask[i] = 0;
			// For example, i=3 gives lowerMask 0x003 (bits 0..1), and upperMask[3] is 0x1f8 (bits
			// 3..8).
			for(j = 0; j < i-1; j++) {
				lowerMask[i] |= 1 << j;
			}
			for(j = i; j < 9; j++) {
				upperMask[i] |= 1 << j;
			}
		}
	}
	public void reset() {
		// The tables are rebuilt along with the grid.
		candidates = new short[9][9];
		initTables();
	}
	public void setCandidate(int x, int y, int candidate) {
		// candidate must be 0..9. An index of 0 maps to mask 0 and leaves the cell unchanged.
		candidates[x][y] |= bitValues[candidate];
	}
	public void toggleCandidate(int x, int y, int candidate) {
		if(hasCandidate(x, y, candidate)){ 
			candidates[x][y] &= ~bitValues[candidate];
		} else {
			candidates[x][y] |= bitValues[candidate];
		}
	}
	public boolean hasCandidate(int x, int y, int candidate){
		if((candidates[x][y] & bitValues[candidate]) != 0) {
			return true;
		}
		return false;
	}
	public int countCandidates(int x, int y) {
		// This relies on the cell never holding bits above fullMask, since bitCount has only
		// fullMask+1 entries.
		return bitCount[candidates[x][y]];
	}
	public int randomCandidate(int x, int y) {
		// we solve the case where there are multiple options by
		// choosing a random starting candidate then searching
		// upward from it, wrapping around to the lower ones.
		int roll = 0, i;
		int bit = 1, lBit = 1;
		roll  = Generator.nextRandom(9);
		// bitValues[roll+1] equals 1<<roll, so bit lines up with loop index i, and i+1 is the
		// digit returned.
		bit = bitValues[roll + 1];
		for(i = roll; i < 9; i++) {
			if((candidates[x][y]&bit) != 0) {
				return i+1;
			}
			bit = bit << 1;
		}
		/* nothing from the rolled candidate up, look at the ones below it */
		for(i = 0; i < roll; i++) {
			if((candidates[x][y] & lBit) != 0) {
				return i+1;
			}
			lBit = lBit << 1;
		}
		// This is reached only when the cell has no candidates at all.
		return -1;
	}
	/**
	 * This applies the same wrap-around search as randomCandidate to an arbitrary mask. It returns
	 * 1..9, or -1 when no bit from 0..8 is set.
	 */
	public int pickRandomBit(short map) {
		int roll = 0, i;
		int bit = 1, lBit = 1;
		roll  = Generator.nextRandom(9);
		bit = bitValues[roll + 1];
		for(i = roll; i < 9; i++) {
			if((map & bit) != 0) {
				return i+1;
			}
			bit = bit << 1;
		}
		/* nothing from the rolled candidate up, look at the ones below it */
		for(i = 0; i < roll; i++) {
			if((map & lBit) != 0) {
				return i+1;
			}
			lBit = lBit << 1;
		}
		return -1;
	}
}
