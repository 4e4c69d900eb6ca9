/*
 * Immutable record of one key change: the key code and whether it was pressed or released.
 */
package Engine.EIO;

public final class KeyEvent {
	
	public final int keyCode;
	public final boolean pressed;
	
	public KeyEvent(int key, boolean state){
		this.keyCode = key;
		this.pressed = state;
	}
}
