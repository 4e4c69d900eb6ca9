/*
 * Holds an integer rectangle and computes overlaps, as a new Rect for clipping or as a plain
 * yes-or-no test.
 */
package Engine.EWindow;

public class Rect {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	
	public Rect() {
		;
	}
	
	public Rect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	
	/**
	 * Width and height are right minus left plus one, floored at zero; (0,0,10,10) with
	 * (5,5,10,10) gives (5,5,6,6).
	 */
	public final Rect intersect( int x, int y, int w, int h ) {
		int _r = this.x+this.width;
		int _b = this.y+this.height;
		int r = x+w;
		int b = y+h;
		
		int _x = this.x > x ? this.x : x;
		int _y = this.y > y ? this.y : y;
		_r = _r < r ? _r : r;
		_b = _b < b ? _b : b;
		r = _r - _x + 1;
		b = _b - _y + 1;
		if ( r < 0 )
			r = 0;
		if ( b < 0 )
			b = 0;
		return new Rect(_x,_y,r,b);
	}
	
	public static final boolean intersects( int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh ) {
		int a_r = ax + aw;
		int a_b = ay + ah;
		int b_r = bx + bw;
		int b_b = by + bh;
		int i_x = ax > bx ? ax : bx;
		int i_y = ay > by ? ay : by;
		a_r = a_r < b_r ? a_r : b_r;
		a_b = a_b < b_b ? a_b : b_b;
		// Edges are exclusive here: (0,0,10,10) and (10,0,5,5) share only an edge and return
		// false.
		return a_r - i_x > 0 && a_b - i_y > 0;
	}
}
