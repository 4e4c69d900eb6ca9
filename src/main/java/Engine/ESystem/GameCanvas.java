/*
 * A full-screen canvas that runs the game loop and holds a stack of Panel windows. run repeats
 * update, repaint and waitFrame at about 12 frames per second. update drains input through Input,
 * which calls back sendKeyDown or sendKeyUp on the top window, then ticks every window. Only one
 * instance may exist, reachable through getInstance until stop clears it.
 */
package Engine.ESystem;

import Engine.ECommon.Node;
import Engine.ECommon.ObjectDeque;
import Engine.EIO.Input;
import Engine.EWindow.Panel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {
	
	private static final String platform = System.getProperty("microedition.platform");
	private static GameCanvas instance = null;
	public final MIDlet midlet;
	public final Display display;
	public boolean paused;
	public boolean running = true;
	
	/**
	 * Integer division gives 83 ms per frame.
	 */
	protected int frameTime = 1000/12;
	protected long lastFrameTime = 0;
	
	private final ObjectDeque windows = new ObjectDeque();
	
	public boolean frozen = false;
	
	public GameCanvas(boolean flag, MIDlet midlet) throws Exception {
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
		this.display.setCurrent(this);
		this.setFullScreenMode(true);
		
		if(GameCanvas.instance != null){
			throw new Exception("ERROR: ESystem");
		}else{
			GameCanvas.instance = this;
		}
	}
	
	public static final GameCanvas getInstance() {
		return instance;
	}
	
	//override Runnable
	public void run(){
		
		while(this.running){
			this.update(System.currentTimeMillis());
			
			// Each frame asks for a repaint; paint() draws the windows into the Graphics it is given.
			this.repaint();
			waitFrame();
		}

		this.stop();
		this.midlet.notifyDestroyed();
	}

	/**
	 * A second call disposes nothing, because the first call emptied the window deque.
	 */
	public void stop(){
		this.running = false;
		this.disposeWindows();
		if(GameCanvas.instance == this)
			GameCanvas.instance = null;
	}

	//callback from javax.microedition.lcdui.Canvas
	protected final void keyPressed(int keyCode){
		Input.postKey(keyCode, true);
	}

	//callback from javax.microedition.lcdui.Canvas
	protected final void keyReleased(int keyCode) {
		Input.postKey(keyCode, false);
	}
	
	/**
	 * The newest window goes to the head and becomes the top, and every window beneath it is
	 * locked.
	 */
	public final void addWindow(Panel panel){
		
		for (Node n = this.windows.head; n!=null; n = n.prev)
			((Panel) n.value).setLocked(true);
		
		this.windows.push(panel);
	}
	
	public final Panel pollWindow(){
		
		if(this.windows.isEmpty())
			return null;
		
		Panel panel = (Panel)this.windows.pop();
		
		// Unlocks every remaining window, not only the new top.
		for (Node n = this.windows.head; n!=null; n = n.prev)
			((Panel) n.value).setLocked(false);
		
		return panel;
	}
	
	public final void update(long timestamp){
		
        if (paused) 
        	return;
        
        if (!this.frozen) {
        	  
        	Input.dispatchEvents(timestamp);
        	
        	// Ticks run from the top window down to the bottom.
        	for (Node n = this.windows.head; n!=null; n = n.prev)
				((Panel) n.value).tick(timestamp);
        }
	}
	
	public final void sendKeyDown(int keyCode){
		// Key events go only to the top window.
		Panel panel = (Panel)this.windows.peek();
        if(panel!=null)
        	panel.keyPressed(keyCode);
	}
	
	public final void sendKeyUp(int keyCode){
		Panel panel = (Panel)this.windows.peek();
        if(panel!=null)
        	panel.keyReleased(keyCode);
	}
	
	public final void paint(Graphics g) {
		this.renderWindows(g);
	}

	public final void renderWindows(Graphics g){
		
		if (!this.windows.isEmpty())
			for (Node n = this.windows.tail; n!=null; n = n.next)
				((Panel) n.value).paint(g, 0, 0);
	}
	
	public final void waitFrame() {

        Thread.yield();

        // Sleeps for the rest of the frame: if 50 ms have passed since the last frame ended, it
        // sleeps 33 ms, and an overrun skips the sleep; the first call sees lastFrameTime 0 and
        // does not sleep.
        long r = this.frameTime - (System.currentTimeMillis() - this.lastFrameTime);

        if(r > 0) {
            try { 
            	Thread.sleep(r);
            } catch (Exception e) { 
            	e.printStackTrace();
            }
        }
        
        this.lastFrameTime = System.currentTimeMillis();
    }
	
	protected final void disposeWindows(){

		for(Node n = this.windows.head; n!=null; n=n.prev){
			((Panel) n.value).dispose();
		}
		
		this.windows.clear();
	}
}
