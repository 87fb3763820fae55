/*
 * Tracks which of the numbers 1 to size are still available, as an array of flags plus a running
 * count of the true ones. Callers set and clear numbers by their 1-based value, and pickSetIndex
 * returns a set number found from a random starting position.
 */
package unnamed;

public class NumbersMap {

	private boolean[] flags;
	private byte size;
	private byte count;

	public NumbersMap(int numberSize) {
		size = (byte)numberSize;
		flags = new boolean[numberSize];
	}

        public NumbersMap(NumbersMap map) {
                size = map.size;
                flags = new boolean[size];
                count = map.count;
                for (byte i = 0; i < size; i++) {
                        flags[i] = map.flags[i];
                }
        }

	public void fill(boolean value) {
		for (byte i = 0; i < size; i++) {
			flags[i] = value;
		}
		if (value) count = size;
		else count = 0;
	}

	public byte getCount() {
		return count;
	}

	/**
	 * Returns the 1-based number of the first set flag at or after the random start, wrapping to
	 * the beginning, or -1 when count is 0. With size 9, only index 2 set and start 5, the first
	 * loop finds nothing and the second returns 3.
	 */
	public byte pickSetIndex() {
		if (count == 0) return -1;

		int startPos = Generator.nextRandom(size);

		// Search from a random start, wrapping around to the beginning
		for (byte i = (byte)startPos; i < size ; i++) {
			if (flags[i]) {
				return (byte)(i+1);
			}
		}

		for (byte i = 0; i < startPos; i++) {
			if (flags[i]) {
				return (byte)(i+1);
			}
		}

		return -1;
	}

	public boolean clearCell(int number) {
                if((number<=0) || (number > size))
                    return false;

		if (flags[number-1]) {
			// Count changes only when a flag actually flips, so repeated clears or sets keep it
			// equal to the number of true flags.
			count--;
			flags[number-1] = false;
			return true;
		}
		return false;
	}

	public void setCell(int number) {
                if((number<=0) || (number > size))
                    return;
		if (!flags[number-1]) {
			count++;
			flags[number-1] = true;
		}
	}

}
