/*
 * Draws a page of credit lines. page picks the first of eight lines drawn, and turnPage moves it
 * between 0 and 6. Each line is centred horizontally and placed at a fixed y from infoY plus the
 * stored offset.
 */
package Game.GUI;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CreditsPanel {
	private Font font = Font.getDefaultFont();

	private int offsetY;

	public int page = 0;

	public String[] infoLines = { "发行商:", "示例发行", "Wap网址:", "wap.publisher.example",
	        "Wab网址:", "www.publisher.example", "客服电话:", "000-00000000",
	        "00000000000", "客服E-MAIL:", "cs@publisher.example", "开发商:", "示例工作室",
	        "", "", "" };

	public int[] infoY = { 57, 75, 92, 108, 125, 144, 161, 178, 195, 212, 0, 0,
	        0 };

	/**
	 * Only offsetY is kept; height and mainheight are ignored.
	 */
	public final void setOffsetY(final int height, final int mainheight,
	        final int offsetY) {
		this.offsetY = offsetY;
	}

	// Draws eight centred lines starting at the current page
	public final void drawCredits(final Graphics g, final int x, final int y,
	        final int w, final int h) {
		g.setClip(x, y, w, h);

		g.setColor(242, 255, 121);
		for (int j = 0; j < 8; j++) {

			// Because page is at most 6, the index j+page is at most 13, which stays inside the 16
			// entries of infoLines.
			final int stringWidth = font.stringWidth(infoLines[j + page]);

			// Centring uses w alone, measured from 0, not from x. For example, with w 176 and a
			// 60-pixel line, the line starts at 58.
			g.drawString(infoLines[j + page], (w - stringWidth) / 2, infoY[j]
			        + this.offsetY, Graphics.LEFT | Graphics.TOP);
		}

	}

	public final void turnPage(final int direction) {
		if (direction == 1) {
			// Six is the largest page, since page 6 shows entries 6 to 13.
			if (page >= 6) {
				return;
			}

			page++;
		} else {
			if (page == 0) {
				return;
			}

			page--;
		}
	}
}
