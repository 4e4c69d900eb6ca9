/*
 * Runs a panel without a parent as a blocking modal loop, and keeps its direct children in a list
 * that key presses step through. run registers the window with the GameCanvas instance, then
 * repeats update, repaint and frame wait until exit is called or the canvas stops running, and
 * returns the exit code. addChild and removeChild keep that list in step with the panel tree.
 * onKeyPressed moves the selection to the next child that is neither locked nor detached and
 * brings it to the front.
 */
package Engine.EWindow;

import Engine.EIO.Input;
import Engine.ESystem.GameCanvas;

public class ModalWindow extends Panel {
	private GameCanvas system;
	/**
	 * Starts true, so exit or dispose before run does nothing and never touches the still-null
	 * system field.
	 */
	private boolean exited = true;
	private int return_code;
	private int curSel = 0;
	/**
	 * Direct children in the order they were added; curSel indexes into it and is -1 after the
	 * last child is removed.
	 */
	private Panel req_list[] = new Panel[0];

	public ModalWindow(Panel parent, int x, int y, int w, int h, int flag) {
		super(parent, x, y, w, h, flag);
	}

	public final int run() {
		// Only a window without a parent can run; a nested one gets -1 at once.
		if (this.parent != null)
			return -1;

		system = GameCanvas.getInstance();
		system.addWindow(this);
		Input.reset();

		// Clamps a selection left out of range by removeChild, so -1 becomes 0, before raising the
		// selected child.
		if (this.req_list != null && this.req_list.length>0) {
			if ( this.curSel < 0 )
				this.curSel = 0;
			else if ( this.curSel >= this.req_list.length )
				this.curSel = this.req_list.length - 1;
			this.req_list[this.curSel].bringToFront();
		}

		exited = false;
		while (!exited) {
			long t = System.currentTimeMillis();
			system.update(t);
			system.repaint();
			system.waitFrame();
			// Ends the loop with code -1 once the canvas reports it is no longer running.
			if (!system.running)
				exit(-1);
		}

		Input.reset();
		return this.return_code;
	}

	public final void dispose() {
		this.exit(-1);
		super.dispose();
	}

	/**
	 * Acts once per run: later calls keep the first return code and do not poll the window again.
	 */
	public final void exit(int return_code) {
		if (!exited) {
			exited = true;
			this.return_code = return_code;
			this.system.pollWindow();
		}
	}

	public final void addChild(Panel c) {
		super.addChild(c);

		int n = this.req_list == null ? 0 : this.req_list.length;
		Panel req[] = new Panel[n + 1];
		if (this.req_list != null)
			System.arraycopy(this.req_list, 0, req, 0, n);
		req[n] = c;
		this.req_list = req;
	}

	public final void removeChild(Panel c) {
		super.removeChild(c);

		int n = this.req_list == null ? 0 : this.req_list.length;
		for (int i = 0; i < n; i++) {
			if (req_list[i] == c) {
				Panel req[] = new Panel[n - 1];
				System.arraycopy(this.req_list, 0, req, 0, i);
				if ((i + 1) < n)
					System.arraycopy(this.req_list, i + 1, req, i, n - i - 1);
				this.req_list = req;
				// the children after i moved down one place
				if ( i < this.curSel )
					this.curSel--;
				// Removing the selected child leaves curSel on the next child or on the new last
				// one; with three children and curSel 2, removing index 2 gives 1, and emptying
				// the list gives -1.
				if ( this.curSel >= req.length )
					this.curSel = this.req_list.length - 1;
				return;
			}
		}
	}

	public final boolean onKeyPressed(int key) {
		if (this.req_list == null || this.req_list.length <= 0)
			return false;

		int step = 0;
		switch (key) {
		case -1:
		case -3:
			step = -1;
			break;
		case -2:
		case -4:
			step = 1;
			break;
		}

		// Only key codes -1 and -3 (backwards) and -2 and -4 (forwards) are handled; any other key
		// returns false.
		if (step == 0)
			return false;
		// Tries at most length-1 other children and wraps at either end; with three children,
		// curSel 2 and step 1 it checks index 0, then 1. The key counts as handled whenever the
		// step is nonzero, even if no child could be chosen.
		int n = this.req_list.length - 1;
		int i = this.curSel;
		while ((n--) > 0) {
			i += step;
			if ( i == this.curSel )
				break;
			if (i >= 0)
				i = i % this.req_list.length;
			else 
				i = this.req_list.length - 1;
			
			if ( this.req_list[i].isLocked() || this.req_list[i].detached )
				continue;
			
			this.curSel = i;
			this.req_list[this.curSel].bringToFront();
			break;
		}
		return true;
	}
}
