/*
 * Runs the game's top-level state machine. State 0 shows the main menu, state 1 plays a level, and
 * any other value ends the loop. handleMenu chooses the next state and level from the menu
 * selection. runGame always sets the state back to 0, so each game returns to the menu.
 */
package Game.GSystem;

import Engine.EIO.Input;
import Engine.ESystem.GameCanvas;

import Game.GUI.GameMenuScreen;
import Game.GUI.MainMenu;

import javax.microedition.midlet.MIDlet;

public final class GameSystem extends GameCanvas {
	int state;
	int levelIndex;
	boolean teachingMode;

	public GameSystem(final MIDlet midlet) throws Exception {
		super(false, midlet);

		state = 0;
		levelIndex = 1;
		teachingMode = false;
	}

	/**
	 * The loop ends when running is cleared or the state leaves 0 and 1; menu choice 6 sets state
	 * 3.
	 */
	public final void run() {
		boolean goExit;

		goExit = false;

		while (running) {
			switch (state) {
			case 0:
				handleMenu();
				break;
			case 1:
				runGame(levelIndex, teachingMode);
				break;
			default:
				goExit = true;
			}

			if (goExit) {
				break;
			}
		}

		// notifyDestroyed follows stop, so input is reset and the canvas stopped before the MIDlet
		// reports itself destroyed.
		this.stop();
		midlet.notifyDestroyed();
	}

	public final void stop() {
		Input.reset();
		super.stop();
	}

	/**
	 * Choice 6 exits. Choice 0 starts the tutorial (teachingMode) at the current levelIndex.
	 * Choices 1 and 2 start menu.level fresh. Any other choice leaves state 0, so the menu is shown
	 * again.
	 */
	private int handleMenu() {
		final MainMenu menu = new MainMenu();
		final int res = menu.run();
		
		if (menu.selected == 6) {
			state = 3;
		} else {
			if (menu.selected == 0) {
				teachingMode = true;
				state = 1;
			}else if (menu.selected == 1 || menu.selected == 2) {
				state = 1;
				levelIndex = menu.level;
				teachingMode = false;
			}
		}
		
		menu.dispose();
		
		return res;
	}

	/**
	 * The parameters shadow the fields of the same names; run passes the fields in.
	 */
	private void runGame(final int levelIndex, final boolean teachingMode) {
		final GameMenuScreen gameMenu = new GameMenuScreen(levelIndex, teachingMode);

		gameMenu.run();
		gameMenu.dispose();

		// Whatever happened in the level, control goes back to the menu on the next loop pass.
		state = 0;
	}
}
