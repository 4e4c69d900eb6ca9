/*
 * Keeps keyboard state in static members. Canvas callbacks enqueue KeyEvents, and dispatchEvents,
 * called once per game update, drains them in arrival order. For each event it records the key's
 * up or down state in keyTable and forwards the event to the current GameCanvas.
 */
package Engine.EIO;

import Engine.ECommon.ObjectDeque;
import Engine.ESystem.GameCanvas;

import javax.microedition.lcdui.Canvas;

public final class Input {

	private Input() {}

	/**
	 * Each row is {key code, state}, with state 1 while the key is held and 0 otherwise; keys not
	 * listed are still forwarded but have no stored state.
	 */
	protected static byte[][] keyTable = {

		{-1, 0},
		{-2, 0},
		{-3, 0},
		{-4, 0},
		{-5, 0},
		{-6, 0},
		{-7, 0},


		{(byte)Canvas.KEY_NUM0, 0},
		{(byte)Canvas.KEY_NUM1, 0},
		{(byte)Canvas.KEY_NUM2, 0},
		{(byte)Canvas.KEY_NUM3, 0},
		{(byte)Canvas.KEY_NUM4, 0},
		{(byte)Canvas.KEY_NUM5, 0},
		{(byte)Canvas.KEY_NUM6, 0},
		{(byte)Canvas.KEY_NUM7, 0},
		{(byte)Canvas.KEY_NUM8, 0},
		{(byte)Canvas.KEY_NUM9, 0},

		{(byte)Canvas.KEY_STAR, 0},
		{(byte)Canvas.KEY_POUND, 0}
	};

	private static final ObjectDeque events = new ObjectDeque();
	
	public final static void postKey(int e, boolean state) {
		events.enqueue(new KeyEvent(e, state));
	}

	public final static void dispatchEvents(long timestamp) {

		// Events posted while the queue is being drained are handled in the same pass, because the
		// loop runs until the queue is empty.
		while (!events.isEmpty()) {
			KeyEvent event = (KeyEvent)events.pop();

			setKeyState(event.keyCode, event.pressed?1:0);

			GameCanvas game = GameCanvas.getInstance();
			if (game!=null) {
				if (event.pressed)
					game.sendKeyDown(event.keyCode);
				else
					game.sendKeyUp(event.keyCode);
			}
			
		}
	}

	private static void setKeyState(int keyCode, int state){
		int length = keyTable.length;

		for (int i = 0 ; i < length ; ++i) {
			if (keyTable[i][0]==keyCode) {
				keyTable[i][1] = (byte) state;
				return;
			}
		}
	}
	
	/**
	 * Drops pending events and marks every key as released.
	 */
	public final static void reset() {

		events.clear();

		int length = keyTable.length;

		for (int i = 0 ; i < length ; ++i) {
			keyTable[i][1] = 0;
		}
		
	}
}
