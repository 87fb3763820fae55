package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Score {

	/**
	 * Category index = variant*3 + difficulty, matching the order in this table.
	 */
	private static final String[] categoryNames = { "GT - Easy", "GT - Medium", "GT - Hard", "Normal - Easy", "Normal - Medium", "Normal - Hard" };

	private Font titleFont;
	private Font rowFont;

	private int width;
	private int height;
	private int category;
	private RecordStore scoresStore;
	private RecordStore gameStore;
	public boolean hasSavedGame = false;

	private String[][] names;
	private int[][] times;
	private int[][] recordIds;

	public Score(int screenW, int screenH) {
		// Six categories with five ranked slots each.
		names = new String[6][5];
		times = new int[6][5];
		recordIds = new int[6][5];

		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		rowFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		width = screenW;
		height = screenH;
		category = 0;

		boolean open = openScoresStore();
		if (open) open = openGameStore();
		if (!open) {
			// Stores could not be opened; nothing to set up
		} else {
			try {
				// Fill an empty scores store with blank records
				int num = scoresStore.getNumRecords();
				if (num == 0) {
					for (int i = 0; i < 6; i++) {
						for (int j = 0; j < 5; j++) {
							// Key for slot j in category i is (j+1)+10*i, e.g. category 2 rank 3
							// gives 23; records are 16 bytes.
							scoresStore.addRecord(buildRecord(j+1 + i * 10, "", 0),0,16);
						}
					}
				}
				hasSavedGame = (gameStore.getNumRecords() > 0);
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}
	}

	/**
	* Category tells which best times category we are checking.
	* Example: GT Easy
	*/
	public boolean qualifies(int time, int category) {
		if (scoresStore == null) return false;
		if (category < 0 || category >= 6) return false;
		// Read all the scores and compare to this one
		loadScores();

		int numBeaten = 0;

		for (int i = 0; i < 5; i++) {
			// A zero time marks an empty slot, so any time qualifies once a blank is reached.
			if (time >= times[category][i]) numBeaten++;
			// Return if we hit a blank space -- handle this here
			if (times[category][i] == 0) return true;
		}
		if (numBeaten >= 5) return false; // equal or slower than the 5 we already have
		return true;
	}

	/**
	* Returns true if the insertion was okay (if it qualifies);
	*/
	public boolean insertScore(int time, int category, String name) {
		if (scoresStore == null) return false;

		// Read all the scores and compare to this one
		loadScores();

		int rank = 0;

		for (int i = 0; i < 5; i++) {
			// Rank counts filled slots with an equal or better time; ties keep the older entry
			// ahead.
			if (time >= times[category][i] && times[category][i] != 0) {
				rank++;
			}
		}
		if (rank>=5) return false; // already have 5 records better than this
		// Otherwise, move down the lower entries and insert
		try {
			//       move down
			for (int i = rank; i < 4; i++) {
				byte[] rec = scoresStore.getRecord(recordIds[category][i]);
				// For category 1 and i=0 the key becomes 12, rank 2.
				rec[0] = (byte)(i+2 + 10*category); // change first byte to show new key value
				scoresStore.setRecord(recordIds[category][i], rec, 0, 16);
			}
			//              delete last record
			scoresStore.deleteRecord(recordIds[category][4]);
			//              create with new info
			byte[] data = buildRecord(rank+1 + 10*category, name, time);
			scoresStore.addRecord(data, 0, 16);
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean openScoresStore() {
		try {
			scoresStore = RecordStore.openRecordStore("GTSudoTms", true);
		} catch (RecordStoreException rse) {
			// Record store open error
		}
		if (scoresStore == null) return false;
		return true;
	}

	public boolean openGameStore() {
		try {
			gameStore = RecordStore.openRecordStore("GTSudoGame", true);
		} catch (RecordStoreException rse) {
			// Record store open error
		}
		if (gameStore == null) return false;
		return true;
	}

	public void closeStores() {
		try {
			if (scoresStore != null) scoresStore.closeRecordStore();
			if (gameStore != null) gameStore.closeRecordStore();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}
	/**
	* Build score record
	*/
	public byte[] buildRecord(int key, String name, int msTime) {
		byte[] data = new byte[16];
		// Layout: byte 0 key, bytes 1-11 name, bytes 12-15 time, big-endian.
		data[0] = (byte)(key&255);
		// 1 byte key, 11 name, 4 time
		// Key: rank (1-5) + 10 * category
		if (name.length() < 11) {
			// Pad this name so that 11 characters can be written
			name = name+"                ";
		}
		for (int i = 1; i <= 11; i++) {
			// Each char is cut to its low 8 bits.
			data[i] = (byte)name.charAt(i-1);
		}
		writeInt(data, 12, msTime);
		return data;
	}
	/*
	* Returns the key (rank and category)
	*/
	public int readKey(byte[] data) {
		return data[0] & 255;
	}

	public String readName(byte[] data) {
		String name = "";
		try {
			for (int i = 1; i<=11; i++) {
				name += (char)data[i];
			}
		} catch (Exception e) {
		}
		return name;
	}

	public int readTime(byte[] data) {
		return readInt(data, 12);
	}
	/*
	* Internal method
	*/
	public void loadScores() {
		if (scoresStore == null) return;
		try {
			// Iterate over it
			RecordEnumeration enumeration = scoresStore.enumerateRecords(null, null, false);
			while(enumeration.hasNextElement()) {
				int rid = enumeration.nextRecordId();
				// Get it and store into the arrays
				byte[] data = scoresStore.getRecord(rid);
				int key = readKey(data);
				// Key 23 gives rank index 2 and category 2.
				int rank = (key % 10)-1;
				int cat = (key / 10);

				// Add or re-add it
				if (rank < 5) {
					recordIds[cat][rank] = rid;
					names[cat][rank] = readName(data);
					times[cat][rank] = readTime(data);
				}
			}
			enumeration.destroy();

		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}

	// Game store
	public void clearGameStore() {
		try {
			RecordEnumeration eb = gameStore.enumerateRecords(null, null, false);
			while(eb.hasNextElement()) {
				int rid = eb.nextRecordId();
				gameStore.deleteRecord(rid);
			}
			eb.destroy();
			hasSavedGame = false;
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}

	public void saveGame(byte[] gameData) {
		// The game store holds at most one record; the old one is removed first.
		clearGameStore();
		try {
			// Always writes 341 bytes, so gameData must be at least that long.
			gameStore.addRecord(gameData,0,341);
			hasSavedGame = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] loadGame() {
		byte[] data = null;
		if (!hasSavedGame) return null;
		try {
			RecordEnumeration eb = gameStore.enumerateRecords(null, null, false);
			data = eb.nextRecord();
			eb.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	* Utility methods to read/write a number in byte array
	*/
	public static int readInt(byte[] data, int offset) {
		int value = ((data[offset + 0] & 255) << 24) |
		((data[offset + 1] & 255) << 16) |
		((data[offset + 2] & 255) <<  8) |
		((data[offset + 3] & 255) <<  0);
		return value;
	}

	public static void writeInt(byte[] data, int offset, int value) {
		data[offset + 0] = (byte)((value >> 24) & 255);
		data[offset + 1] = (byte)((value >> 16) & 255);
		data[offset + 2] = (byte)((value >>  8) & 255);
		data[offset + 3] = (byte)((value >>  0) & 255);
	}

	public static String formatTime(long timevalue) {
		// 125 becomes "2m5s"; zero or negative gives "Invalid Time".
		int minutes = (int)(timevalue / 60);
		int secs = (int)(timevalue % 60);
		if (timevalue <= 0) {
			return "Invalid Time";
		} else {
			return "" + minutes + "m" + secs + "s";
		}
	}

	public void setCategory(int index) {
		category = index;
	}


	public void drawScores(Graphics g) {
		// Reload when a variant's first category is shown
		if (category == 0 || category == 3) loadScores();

		boolean noScores = true;

		g.setColor(0xFFFF66);
		g.fillRect(0, 0, width, height);

		g.setColor(0x000000);
		g.setFont(titleFont);
		int fontHeight = titleFont.getHeight();

		// Title
		g.drawString("Best Times", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
		g.drawString(categoryNames[category], width / 2, 0 + fontHeight, Graphics.TOP | Graphics.HCENTER);

		g.setFont(rowFont);
		int rowHeight = rowFont.getHeight();
		int margin = 5;

		int totalWidth = width-margin*2;
		int dialogHeight = rowHeight * 5 + 8;
		int dialogX = margin;
		int dialogY = (height - fontHeight*2 - dialogHeight) / 2;

		// Spare height past a 10-pixel gap is added to the box and spread over the five rows.
		if (dialogY > 10) {
			// Use the space beyond 10 pixels for taller rows
			int free = dialogY - 10;
			dialogHeight = rowHeight * 5 + 8 + free;
			// Divide the free space above and below
			dialogY = dialogY / 2;
			// Recalculate row height
			rowHeight = (dialogHeight-8)/5;
		}

		dialogY += fontHeight*2;

		g.setColor(0xFFFFFF);
		g.fillRect(dialogX, dialogY, totalWidth, dialogHeight);
		g.setColor(0x000000);
		g.drawRect(dialogX, dialogY, totalWidth, dialogHeight);
		g.drawRect(dialogX+1, dialogY+1, totalWidth-2, dialogHeight-2);

		// Draw the list of times
		for (int i = 0; i < 5; i++) {
			if (times[category][i] != 0) {
				String name = names[category][i];
				String time = formatTime(times[category][i]);
				// Draw it
				g.drawString(name, dialogX + 4, dialogY + 4 + i * rowHeight, Graphics.TOP|Graphics.LEFT);
				g.drawString(time, dialogX + totalWidth - 4, dialogY + 4 + i * rowHeight, Graphics.TOP|Graphics.RIGHT);

				noScores = false;
			}
		}
		if (noScores) {
			g.drawString("No scores", width / 2, dialogY + dialogHeight/2 - rowHeight/2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void handleKey(Canvas canvas, int gameKey) {
		// Any key advances a category; wrapping onto 0 or 3 ends the variant's three pages and
		// returns to the main menu.
		category = (category + 1) % 6;

		// Go back to main menu
		if (category==0 || category==3) ((SCanvas)canvas).showMainMenu();

		canvas.repaint();
	}

}
