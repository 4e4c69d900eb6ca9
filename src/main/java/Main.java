/*
 * MIDlet entry point that drives the game through the platform lifecycle: startApp creates the
 * game and its thread once and later resumes it, pauseApp sets its paused flag, and destroyApp
 * stops it.
 */
import Game.GSystem.GameSystem;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {
	
	private GameSystem game = null;
	private Thread gameThread = null;
	
	public Main(){
		System.out.println("********************\nGame Initializing...");
	}
	
	protected final void startApp() throws MIDletStateChangeException {
		
		System.out.println("Game Start...");
		
		try{
			
			// Later startApp calls resume after pauseApp, so they clear paused and show the
			// existing game again instead of building a new one.
			if(game == null){
				game = new GameSystem(this);
				
				try{
					
					gameThread = new Thread(game);
					gameThread.start();
					
				}catch(Error er){
					System.out.println(er);
					this.notifyDestroyed();
				}
			}else{
				game.paused = false;
				game.display.setCurrent(game);
			}
			
		}catch(Exception er){
			er.printStackTrace();
			this.notifyDestroyed();
		}
	}

	protected final void pauseApp() {
		
		System.out.println("Game Pause!");
		
		if(game!=null)
			game.paused=true;
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
		System.out.println("Game Destroing...");
		
		// Clearing running ends the game thread's loop after its current frame.
		game.running = false;
		game.stop();
		Display.getDisplay(this).setCurrent(null);
		this.notifyDestroyed();
	}
}
