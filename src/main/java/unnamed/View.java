/*
 * Draws the game's screens on a MIDP Canvas: a splash screen and boxed message dialogs of one, two
 * or three lines. setSize caches the canvas size in static fields, and every other method centres
 * on those cached values, so it must run before anything is drawn. Each dialog sizes itself from
 * its widest text plus 15 pixels. It then fills a white box centred on the screen, draws a black
 * multi-line frame and writes each line horizontally centred.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class View {
	/**
	 * Stays zero until setSize is called; every centring computation here reads it.
	 */
	private static int height;
	private static int width;
	public static void setSize(Canvas canvas) {
		height = canvas.getHeight();
		width = canvas.getWidth();
	}
	
	public static void fillScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0,0,width,height);
	}
	/**
	 * The width and height parameters hide the static fields, so this fills exactly the given
	 * rectangle, not the screen.
	 */
	public static void fillRect(Graphics graphics, int color, int x, int y,
			int width, int height){
		graphics.setColor(color);
		graphics.fillRect(x,y,width,height);
	}
	public static void drawSplash(Graphics graphics) {
		fillScreen(graphics, 0x00CC00);
		graphics.setColor(0x000000);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		int fontHeight = graphics.getFont().getHeight();
		
		// The title's top sits one font height above the vertical centre, so the second line,
		// drawn from the centre, lands directly beneath it.
		graphics.drawString("GT Sudoku", width / 2, (height / 2) - fontHeight,
				Graphics.HCENTER | Graphics.TOP);
		
		graphics.drawString("(c) Bright Pixel Works", width / 2, height / 2,
				Graphics.HCENTER | Graphics.TOP);
	}
	
	public static void drawTwoLineDialog(Graphics g, String textPrimary, String textSecondary) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 
				Font.SIZE_MEDIUM));
		int textPrimaryWidth = g.getFont().stringWidth(textPrimary) + 15;
		int textSecondaryWidth = g.getFont().stringWidth(textSecondary) + 15;
		// For text measuring 100 and 80 pixels, the widths become 115 and 95, so the dialog is 115
		// wide.
		int dialogWidth =  ((textSecondaryWidth > textPrimaryWidth) ?
				 textSecondaryWidth : textPrimaryWidth);
		int fontHeight = g.getFont().getHeight();
		// Two text lines plus 18 pixels: 9 above the first line, matching the y + 9 text offset,
		// and 9 below the second.
		int dialogHeight = fontHeight * 2 + 18;
		
		// If the dialog is wider than the screen, x goes negative and the box overhangs both edges
		// equally.
		int x = (width - dialogWidth) / 2;
		int y = (height - dialogHeight) / 2;
		g.setColor(0xffffff);
		g.fillRect(x,y,dialogWidth,dialogHeight);
		g.setColor(0x000000);
		g.drawRect(x, y, dialogWidth, dialogHeight);
		// Together with the next rectangle, this forms a two-pixel inner frame with a one-pixel
		// white gap between it and the outer outline.
		g.drawRect(x+2, y+2, dialogWidth-4, dialogHeight-4);
		g.drawRect(x+3, y+3, dialogWidth-6, dialogHeight-6);
		
		g.drawString(textPrimary, width / 2, y + 9,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(textSecondary, width / 2, y + fontHeight + 9,
				Graphics.HCENTER | Graphics.TOP);
	}
	
	public static void drawThreeLineDialog(Graphics g, String textPrimary, String textSecondary, String textThird) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 
				Font.SIZE_SMALL));
		int textPrimaryWidth = g.getFont().stringWidth(textPrimary) + 15;
		int textSecondaryWidth = g.getFont().stringWidth(textSecondary) + 15;
		int dialogWidth =  ((textSecondaryWidth > textPrimaryWidth) ?
				 textSecondaryWidth : textPrimaryWidth);
		// The third line is compared after the first two are settled, so the dialog takes the
		// widest of all three.
		int textThirdWidth = g.getFont().stringWidth(textThird) + 15;
		if(textThirdWidth>dialogWidth){
			dialogWidth = textThirdWidth;
		}
		int fontHeight = g.getFont().getHeight();
		int dialogHeight = fontHeight * 3 + 18;
		int x = (width - dialogWidth) / 2;
		int y = (height - dialogHeight) / 2;
		
		g.setColor(0xffffff);
		g.fillRect(x,y,dialogWidth,dialogHeight);
		g.setColor(0x000000);
		g.drawRect(x, y, dialogWidth, dialogHeight);
		g.drawRect(x+2, y+2, dialogWidth-4, dialogHeight-4);
		g.drawRect(x+3, y+3, dialogWidth-6, dialogHeight-6);
		
		
		g.drawString(textPrimary, width / 2, y + 9,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(textSecondary, width / 2, y + fontHeight + 9,
				Graphics.HCENTER | Graphics.TOP);
		g.drawString(textThird, width / 2, y + 2*fontHeight + 9,
				Graphics.HCENTER | Graphics.TOP);

	}
	
	public static void drawDialog(Graphics g, String text) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 
				Font.SIZE_LARGE));
		int dialogWidth = g.getFont().stringWidth(text) + 15;
		// A single line plus 15 pixels; the text starts at y + 7, leaving 7 pixels above it and 8
		// below.
		int dialogHeight = g.getFont().getHeight() + 15;
		int x = (width - dialogWidth) / 2;
		int y = (height - dialogHeight) / 2;
		g.setColor(0xffffff);
		g.fillRect(x,y,dialogWidth,dialogHeight);
		g.setColor(0x000000);
		g.drawRect(x, y, dialogWidth, dialogHeight);
		g.drawRect(x+2, y+2, dialogWidth-4, dialogHeight-4);
		g.drawRect(x+3, y+3, dialogWidth-6, dialogHeight-6);
		
		
		g.drawString(text, width / 2, y + 7,
				Graphics.HCENTER | Graphics.TOP);

	}
	
	/**
	 * Same layout as drawDialog, but with the small plain font, for longer messages.
	 */
	public static void drawSmallDialog(Graphics g, String text) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 
				Font.SIZE_SMALL));
		int dialogWidth = g.getFont().stringWidth(text) + 15;
		int dialogHeight = g.getFont().getHeight() + 15;
		int x = (width - dialogWidth) / 2;
		int y = (height - dialogHeight) / 2;
		g.setColor(0xffffff);
		g.fillRect(x,y,dialogWidth,dialogHeight);
		g.setColor(0x000000);
		g.drawRect(x, y, dialogWidth, dialogHeight);
		g.drawRect(x+2, y+2, dialogWidth-4, dialogHeight-4);
		g.drawRect(x+3, y+3, dialogWidth-6, dialogHeight-6);
		
		
		g.drawString(text, width / 2, y + 7,
				Graphics.HCENTER | Graphics.TOP);

	}
}
