/*
 * Menu draws a vertical list of strings with one highlighted row, moves that highlight with the up
 * and down keys, and passes the chosen index to SCanvas.handleMenuAction on fire. The constructor
 * used sets the layout. The titled form fills the whole screen with the background, puts the title
 * at the top and frames the items below it. The untitled form draws only the framed box in the
 * middle of the screen, on top of what is already there. Colors stay 0 until setColors is called.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Simple menu rendering and navigation component.
 * Supports two rendering modes: centered (with border) and titled (with background).
 * Handles up/down navigation and fire-key selection.
 */
public class Menu {
  private boolean centered = false;
  /**
   * Index into items. handleKey wraps it modulo items.length, so it stays within 0 to items.length
   * - 1.
   */
  private int selected = 0;

  private int height;
  private int width;

  private String title;
  private String[] items;

  private int backgroundColor;
  private int textColor;
  private int boxColor;
  private int selectionColor;
  private int borderColor;
  private Font itemFont;
  private Font titleFont;

  /** Constructs a menu with a title and two fonts (title + item). */
  public Menu(String[] options, String title, Font itemsFont, Font titleFont, int width, int height) {
    centered = false;
    selected = 0;
    this.items = options;
    this.title = title;
    this.itemFont = itemsFont;
    this.titleFont = titleFont;
    this.width = width;
    this.height = height;
  }

  /** Constructs a centered menu (no title, centered vertically and horizontally). */
  public Menu(String[] options, Font itemsFont, int width, int height) {
    centered = true;
    selected = 0;
    this.items = options;
    this.itemFont = itemsFont;
    this.width = width;
    this.height = height;
  }

  public void setColors(int background, int text, int box, int selection, int border) {
    backgroundColor = background;
    textColor = text;
    boxColor = box;
    selectionColor = selection;
    borderColor = border;
  }

  public void paint(Graphics g) {
    if (centered) paintCentered(g);
    else paintWithTitle(g);
  }

  public void handleKey(Canvas canvas, int key) {
    switch (key) {
      case Canvas.UP:
        // Adding items.length first keeps the dividend non-negative, so UP from the first item
        // wraps to the last; with 4 items, (0 + 4 - 1) % 4 = 3.
        selected = (selected + items.length - 1) % items.length;
        break;
      case Canvas.FIRE:
        ((SCanvas) canvas).handleMenuAction(selected);
        break;
      case Canvas.DOWN:
        selected = (selected + items.length + 1) % items.length;
        break;
      default:
        // Any other key returns without a repaint.
        return;
    }
    canvas.repaint();
  }

  /** Renders menu with a title area at top and items in a framed box below. */
  private void paintWithTitle(Graphics g) {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);
    g.setColor(textColor);
    g.setFont(titleFont);
    g.drawString(title, width / 2, 5, Graphics.TOP | Graphics.HCENTER);
    int start = titleFont.getHeight() + 5;
    g.setFont(itemFont);
    int iH = itemFont.getHeight();
    int vH = iH * items.length;
    // eV is the free height below the title. Example: height 200, a title height of 20 giving
    // start 25, and vH 60 give eV 115 and vertStart 140 - 57 = 83, which centres the list in the
    // area under the title.
    int eV = (height - vH) - start;
    int vertStart = (height - vH) - eV / 2;
    // This local shadows the width field. From here on, this.width is the screen width used for
    // horizontal centring.
    int width = 0;
    for (int i = 0; i < items.length; i++) {
      int newWidth = itemFont.stringWidth(items[i]);
      if (newWidth > width) width = newWidth;
    }
    // Adds 15 pixels of padding on each side of the widest item.
    width += 30;
    g.setColor(boxColor);
    g.fillRect((this.width - width) / 2, vertStart - 4, width, vH + 8);
    g.setColor(borderColor);
    g.drawRect((this.width - width) / 2, vertStart - 4, width, vH + 8);
    g.drawRect((this.width - width) / 2 + 1, vertStart - 4 + 1, width - 2, vH + 6);
    g.setColor(selectionColor);

    // The highlight bar is 10 pixels narrower than the box, 5 on each side, and sits on row
    // selected.
    g.fillRect((this.width - (width - 10)) / 2, vertStart + selected * iH, width - 10, iH);
    g.setColor(textColor);
    int y = vertStart;
    for (int i = 0; i < items.length; i++) {
      g.drawString(items[i], this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
      y += iH;
    }
  }

  /** Renders menu centered vertically in the screen with a highlighted selection box. */
  private void paintCentered(Graphics g) {
    g.setColor(textColor);
    g.setFont(itemFont);
    int iH = itemFont.getHeight();
    int vH = iH * items.length;
    int vertStart = (height - vH) / 2;
    int width = 0;
    for (int i = 0; i < items.length; i++) {
      // g.getFont() is itemFont here, set at the top of this method, so the widths match the font
      // used to draw the items.
      int newWidth = g.getFont().stringWidth(items[i]);
      if (newWidth > width) width = newWidth;
    }
    width += 30;
    g.setColor(boxColor);
    g.fillRect((this.width - width) / 2, vertStart - 4, width, vH + 8);
    g.setColor(borderColor);
    g.drawRect((this.width - width) / 2, vertStart - 4, width, vH + 8);
    g.drawRect((this.width - width) / 2 + 1, vertStart - 4 + 1, width - 2, vH + 6);
    g.setColor(selectionColor);
    g.fillRect((this.width - (width - 8)) / 2, vertStart + selected * iH, width - 8, iH);
    g.setColor(textColor);
    int y = vertStart;
    for (int i = 0; i < items.length; i++) {
      g.drawString(items[i], this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
      y += iH;
    }
  }
}
