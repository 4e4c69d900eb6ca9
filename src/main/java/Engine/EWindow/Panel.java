/*
 * Builds a tree of rectangular panels, each keeping its children in a NodeList whose head child
 * gets keys first. A child joins its parent from its own constructor. paint clips to each panel
 * and draws the panel before its children, walking from the tail so the head child is drawn last.
 * tick, dispose and setLocked walk from the head. Key events reach the head child first and then
 * the panel itself; a panel with a nonzero lock count neither takes keys nor comes to the front.
 */
package Engine.EWindow;

import Engine.ECommon.Node;
import Engine.ECommon.NodeList;
import javax.microedition.lcdui.Graphics;

public class Panel extends Rect {
	public final Panel parent;
	public final NodeList nl = new NodeList();

	/**
	 * Counts nested locks: setLocked(true) twice, then setLocked(false) once, still leaves the
	 * panel locked.
	 */
	private int lock_count = 0;
	/**
	 * A detached panel is neither painted nor brought to the front, and ModalWindow skips it when
	 * cycling.
	 */
	public boolean detached = false;

	public Panel(Panel parent, int x, int y, int w, int h, int flag) {
		super(x, y, w, h);
		this.parent = parent;
		// Runs while this constructor is still executing, so an addChild override such as
		// ModalWindow's sees the child before the subclass constructor finishes.
		if (parent != null)
			parent.addChild(this);
	}

	/**
	 * Children are disposed first, then this panel unlinks itself from its parent.
	 */
	public void dispose() {
		Node n = this.nl.head;
		while (n != null) {
			Panel p = (Panel) n.value;
			p.dispose();
			n = n.prev;
		}

		if (this.parent != null)
			this.parent.removeChild(this);
	}

	public final boolean isLocked() {
		return this.lock_count != 0;
	}

	public final void setLocked(boolean b) {
		this.lock_count += b ? 1 : -1;
		// Extra unlocks stop at zero rather than going negative.
		if (this.lock_count < 0)
			this.lock_count = 0;

		// The same lock or unlock is applied to every descendant, so their counts change together
		// with this one.
		Node n = this.nl.head;
		while (n != null) {
			Panel p = (Panel) n.value;
			p.setLocked(b);
			n = n.prev;
		}
	}

	public final void bringToFront() {
		if (this.lock_count != 0 || this.detached)
			return;
		if (this.parent == null)
			return;

		// Finds this panel's node among the parent's children and re-adds it with addFirst, so it
		// becomes the child that keyPressed consults and paint draws last.
		Node n = this.parent.nl.head;
		while (n != null) {
			Panel p = (Panel) n.value;
			if (p == this) {
				this.parent.nl.unlink(n);
				this.parent.nl.addFirst(n);
				break;
			}
			n = n.prev;
		}
	}

	public void addChild(Panel c) {
		Node n = new Node(c);
		this.nl.addLast(n);
	}

	public void removeChild(Panel c) {
		Node n = this.nl.head;
		while (n != null) {
			Panel p = (Panel) n.value;
			if (p == c) {
				this.nl.unlink(n);
				break;
			}
			n = n.prev;
		}
	}

	public void paintSelf(Graphics g, int ax, int ay) {
		;
	}

	public void tickSelf(long elapsed) {
		;
	}

	public boolean onKeyPressed(int key) {
		return false;
	}

	public final boolean onKeyReleased(int key) {
		return false;
	}

	public final void paint(Graphics g, int ax, int ay) {
		if (this.detached)
			return;

		int x = g.getClipX();
		int y = g.getClipY();
		int w = g.getClipWidth();
		int h = g.getClipHeight();

		// ax and ay arrive as the parent's absolute origin; adding x and y gives this panel's
		// screen position, and the clip saved above is restored at the end so every sibling starts
		// from the same clip.
		ax += this.x;
		ay += this.y;

		Rect r = new Rect(x, y, w, h);
		r = r.intersect(ax, ay, this.width, this.height);
		// Nothing is drawn, children included, when the panel lies outside the current clip.
		if (r.width <= 0 || r.height <= 0)
			return;

		g.setClip(r.x, r.y, r.width, r.height);

		this.paintSelf(g, ax, ay);

		Node n = this.nl.tail;
		while (n != null) {
			Panel p = (Panel) n.value;
			p.paint(g, ax, ay);
			n = n.next;
		}

		g.setClip(x, y, w, h);
	}

	public final void tick(long elapsed) {
		Node n = this.nl.head;
		while (n != null) {
			Panel p = (Panel) n.value;
			p.tick(elapsed);
			n = n.prev;
		}

		// Children tick before the panel's own tickSelf.
		this.tickSelf(elapsed);
	}

	public boolean keyPressed(int key) {
		if (this.isLocked())
			return false;

		// only the front child gets the key first
		Node n = this.nl.head;
		if (n != null && ((Panel) n.value).keyPressed(key))
			return true;

		// The panel's own handler runs only if it is unlocked and the head child did not take the
		// key.
		return this.onKeyPressed(key);
	}

	public boolean keyReleased(int key) {
		if (this.isLocked())
			return false;

		Node n = this.nl.head;
		if (n != null && ((Panel) n.value).keyReleased(key))
			return true;

		return this.onKeyReleased(key);
	}
}
