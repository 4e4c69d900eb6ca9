/*
 * Draws a string inside a panel, either on one aligned line or wrapped one character at a time
 * within the panel bounds. setFont caches the text's pixel width and the font height, and setText
 * calls it, so alignment follows changes to either. paintSelf draws an optional outline copy
 * up-left and a shadow copy down-right before the main text, then restores the Graphics font and
 * colour.
 */
package Engine.EWindow;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Panel {
	public String text;
	private Font font = Font.getDefaultFont();
	public int align_x = 0;
	public int align_y = 3;
	public boolean shadow = false;
	public boolean outline = false;
	public int color = 0;
	/**
	 * Measured by setFont for the current text; assigning the public text field directly leaves
	 * them stale.
	 */
	private int width_pixel, height_pixel;
	public boolean wrapped = false;
	public boolean visible = true;

	public TextLabel(Panel parent, String text, int x, int y, int w, int h,
			int align) {
		super(parent, x, y, w, h, align);
		this.setText(text);
	}

	public final void setFont(Font font) {
		// A null font keeps both the old font and the old measurements.
		if (font == null)
			return;
		this.width_pixel = font.stringWidth(this.text);
		this.height_pixel = font.getHeight();
		this.font = font;
	}

	public final void setText(String text) {
		this.text = text;
		this.setFont(this.font);
	}

	private void drawWrapped(Graphics g, int x, int y) {
		int o_x = x;
		int e_x = x + this.width;
		int e_y = y + this.height;

		int n = this.text.length();
		for (int i = 0; i < n; i++) {
			char c = this.text.charAt(i);
			if (c == '\n') {
				x = o_x;
				y += this.height_pixel;
				continue;
			}

			String token = this.text.substring(i, i + 1);
			int token_len = this.font.stringWidth(token);
			// A character that would pass the right edge moves to the next line, but the first
			// character on a line is drawn even if it is wider than the box.
			if (x != o_x && x + token_len > e_x) {
				x = o_x;
				y += this.height_pixel;
				// Drawing stops only when a wrap pushes y past the bottom edge; lines started by a
				// newline are not checked.
				if (y > e_y)
					break;
			}

			g.drawString(token, x, y, Graphics.TOP | Graphics.LEFT);
			x += token_len;
		}
	}

	public final void paintSelf(Graphics g, int ax, int ay) {
		if (!this.visible)
			return;
		
		int o_c = g.getColor();
		Font o_f = g.getFont();
		g.setFont(this.font);
		if (!this.wrapped) {
			int x = 0;
			int y = 0;

			// align_x: 0 left, 2 centre, otherwise right
			switch (this.align_x) {
			case 0:
				x = ax;
				break;
			case 2:
				// With a width of 100 and text 40 pixels wide, centring gives x = ax + 30.
				x = ax + (this.width - this.width_pixel) / 2;
				break;
			default:
				x = ax + (this.width - this.width_pixel);
				break;
			}
			// align_y: 2 centre, 3 top, otherwise bottom
			switch (this.align_y) {
			case 2:
				y = ay + (this.height - this.height_pixel) / 2;
				break;
			case 3:
				y = ay;
				break;
			default:
				y = ay + (this.height - this.height_pixel);
				break;
			}

			// The offset copies are drawn first and the main text last, so the main colour lies on
			// top.
			if (this.outline) {
				g.setColor(0x7fb0b0b0);
				g.drawString(this.text, x - 1, y - 1, Graphics.TOP
						| Graphics.LEFT);
			}

			if (this.shadow) {
				g.setColor(0x7f404040);
				g.drawString(this.text, x + 1, y + 1, Graphics.TOP
						| Graphics.LEFT);
			}

			g.setColor(this.color);
			g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			if (this.outline) {
				g.setColor(0x7fb0b0b0);
				this.drawWrapped(g, ax-1, ay-1 );
			}

			if (this.shadow) {
				g.setColor(0x7f404040);
				this.drawWrapped(g, ax+1, ay+1 );
			}
			
			g.setColor(this.color);
			this.drawWrapped(g, ax, ay);
		}

		g.setFont(o_f);
		g.setColor(o_c);
	}
}
