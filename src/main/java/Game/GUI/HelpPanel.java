/*
 * Breaks the fixed help text into lines by pixel width and shows a window of them that can be
 * scrolled a line at a time. setScrollOffset triggers the wrapping and sets a vertical shift.
 * drawLines shows linesPerPage lines starting at scrollTop.
 */
package Game.GUI;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpPanel {
	private String helpText = "游戏背景:球球由探险俱乐部搞到一张奇异的地图,并对它产生了极大的兴趣.强烈的好奇心牵引他来到地图中的一块秘境,开始了刺激的冒险旅途.当然这段旅行并非想象中的那样完美,球球必须依靠它的智慧才能在这种诡异的环境中完成最初的梦想,要知道球球可是需要轻拿轻放的“易碎品”!\n"
	        + "游戏操作\n"
	        + "方向键上键或数字键2：向上\n"
	        + "方向键下键或数字键8：向下\n"
	        + "方向键左键或数字键4：向左\n"
	        + "方向键右键或数字键6：向右\n"
	        + "左软键：菜单呼叫\n"
	        + "右软键：行走和重新摆放\n"
	        + "方向键中央键或\n"
	        + "数字键5：选中,放置,移动道具\n";

	private Font font = Font.getDefaultFont();

	/**
	 * This is used for the page size, while drawHelp passes the font's own height as the line
	 * spacing; both come from the default font.
	 */
	private int lineHeight = Font.getDefaultFont().getHeight();

	private int lineCount = 0;

	private int linesPerPage = 0;

	/**
	 * Index of the first visible line; scroll keeps it between 0 and lineCount minus linesPerPage.
	 */
	private int scrollTop = 0;

	private String[] lines;

	private int left = 8;
	private int top = 8;

	public int scrollOffset;

	public final void setScrollOffset(final int scrollOffset) {
		this.scrollOffset = scrollOffset;

		// Until this runs, lineCount is 0 and drawHelp draws nothing. Here blockX is 91, so the
		// limit is 91+138-5 = 224 and a line breaks once its text passes 133 px. With a 15-pixel
		// font, lines 16 pixels apart, a page holds 120/16 = 7 lines.
		wrapText(left + 100 - 9 - 8, top + 40 + 8, 138, 120);
	}

	public final void drawHelp(final Graphics g, final int x, final int y,
	        final int w, final int h) {
		// x, y, w and h are ignored; drawing starts from left and top.
		drawLines(g, left, top, font.getHeight());
	}

	public final void scroll(final int direction) {
		if (direction == 1) {
			// Scrolling down stops once the last line is visible. With 20 lines and 7 per page,
			// scrollTop goes no higher than 13.
			if (this.scrollTop + this.linesPerPage >= this.lineCount) {
				return;
			}

			this.scrollTop++;
		} else {
			if (this.scrollTop == 0) {
				return;
			}

			this.scrollTop--;
		}
	}

	public final void drawLines(final Graphics g, final int startX,
	        final int startY, final int lineHeight) {
		// local variables
		int offsetX;
		int offsetY;
		int first;
		int last;
		int i;

		offsetX = startX + 10;
		offsetY = startY + 46;

		g.setColor(242, 255, 121);

		i = first = this.scrollTop;

		// On the last page fewer than linesPerPage lines may remain, so last is clamped to
		// lineCount.
		if ((last = i + this.linesPerPage) >= this.lineCount) {
			last = this.lineCount;
		}

		for (i = first; i < last; i++) {
			g.drawString(this.lines[i], offsetX, offsetY + this.scrollOffset,
			        Graphics.LEFT | Graphics.TOP);

			offsetY = offsetY + lineHeight + 1;
		}
	}

	private void wrapText(final int blockX, final int blockY,
	        final int blockWidth, final int blockHeight) {
		// local variables
		int textLen;
		int offsetX;
		int lineWidth;
		String line;
		String[] newArr;
		int lineNum;
		int i;
		String ch;
		String[] oldArr;

		textLen = this.helpText.length();

		offsetX = blockX;

		lineWidth = blockX + blockWidth - 5;

		lineNum = 0;

		line = "";

		// A newline ends the current line. The character that pushes a line past the width limit
		// stays on that line before it is closed, so a wrapped line can be slightly wider than the
		// limit. Text after the last newline is not emitted; helpText ends with one, so nothing is
		// lost.
		for (i = 0; i < textLen; i++) {
			if (helpText.charAt(i) == '\n') {
				// add a new line
				newArr = new String[lineNum + 1];
				oldArr = this.lines;

				this.lines = newArr;
				if (oldArr != null) {
					System.arraycopy(oldArr, 0, this.lines, 0, lineNum);
				}

				this.lines[lineNum] = line;

				lineNum++;
				line = "";
			} else {
				ch = this.helpText.substring(i, i + 1);

				line = line + ch;

				// offsetX equals blockX, so the test reduces to a line width greater than
				// blockWidth minus 5.
				if (offsetX + this.font.stringWidth(line) > lineWidth) {
					// add a new line
					newArr = new String[lineNum + 1];
					oldArr = this.lines;

					this.lines = newArr;
					if (oldArr != null) {
						System.arraycopy(oldArr, 0, this.lines, 0, lineNum);
					}

					this.lines[lineNum] = line;

					lineNum++;
					line = "";
				}
			}
		}

		this.lineCount = lineNum;

		// drawLines advances lineHeight + 1 per line
		this.linesPerPage = blockHeight / (this.lineHeight + 1);
	}
}
