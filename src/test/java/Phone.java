import Engine.ECommon.ObjectDeque;
import Engine.EIO.Input;
import Engine.ESystem.GameCanvas;

import Game.GUI.GameMenuScreen;
import Game.GUI.MainMenu;
import Game.scene.LevelScene;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet Main in MicroEmulator's headless phone, presses keys through
 * the queue that GameCanvas.keyPressed feeds, and reads the game's state.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
		waitFor(() -> top() instanceof Game.GUI.MainMenu);
	}

	public static void press(int key) throws Exception {
		// held for about one frame: the play screen moves the cursor on the frame after a press
		Input.postKey(key, true);
		Thread.sleep(120);
		Input.postKey(key, false);
		Thread.sleep(130);
	}

	public static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/**
	 * Presses keys written as letters: U, D, L, R for up, down, left, right, S select, M the left
	 * soft key (pause menu), G the right soft key (release the ball).
	 */
	public static void keys(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++)
			press(new int[] {UP, DOWN, LEFT, RIGHT, SELECT, LEFT_SOFT, RIGHT_SOFT}["UDLRSMG".indexOf(keys.charAt(i))]);
	}

	public static MainMenu menu() {
		return (MainMenu) top();
	}

	/** Moves the main menu's selection to the button. */
	public static void choose(int button) throws Exception {
		while (menu().selected != button)
			press(RIGHT);
	}

	/** From the main menu: level select (继续游戏) opened on the level, then started, then shown. */
	public static LevelScene playLevel(int level) throws Exception {
		openLevel(level);
		return waitForLevel(level);
	}

	public static void openLevel(int level) throws Exception {
		menu().unlockedLevels = level;
		choose(2);
		keys("SS");
	}

	/** Waits until the play screen shows the level, its opening camera pass done. */
	public static LevelScene waitForLevel(final int level) throws Exception {
		Condition shown = () -> top() instanceof GameMenuScreen && state() == 1 && get(top(), "level").equals(level)
				&& (Boolean) get(scene(), "ready") && scene().camera.mode == 0;
		waitFor(shown);
		// again a few frames later: the screen counts the next level before it loads its scene
		Thread.sleep(300);
		waitFor(shown);
		return scene();
	}

	/**
	 * Takes a thing from the HUD's column (0 is the first) and puts it on the map cell, moving the
	 * cursor with the keys a player would press.
	 */
	public static void place(int column, int tileX, int tileY) throws Exception {
		LevelScene scene = scene();
		while (scene.cursor.getY() != 191)
			press(DOWN);
		while (scene.cursor.getX() != 44 + 18 * column)
			press(scene.cursor.getX() < 44 + 18 * column ? RIGHT : LEFT);
		keys("SU");
		while (scene.cursor.getTileX() != tileX)
			press(scene.cursor.getTileX() < tileX ? RIGHT : LEFT);
		while (scene.cursor.getTileY() > tileY)
			press(UP);
		keys("S");
		if (scene.map.grid.getTileType(tileX, tileY) == 0)
			throw new AssertionError("not placed");
	}

	/** Pause menu, 回主菜单, 是: back to the main menu. */
	public static void toMenu() throws Exception {
		keys("M");
		while (!get(top(), "menuIndex").equals(2))
			press(DOWN);
		keys("S");
		while (!get(top(), "confirmIndex").equals(0))
			press(UP);
		keys("S");
		waitFor(() -> top() instanceof MainMenu);
	}

	public static LevelScene scene() {
		return (LevelScene) get(top(), "scene");
	}

	public static int state() {
		return (Integer) get(top(), "state");
	}

	/** The window on top of the canvas's stack, the one that receives keys. */
	public static Object top() {
		GameCanvas canvas = GameCanvas.getInstance();
		return canvas == null ? null : ((ObjectDeque) get(canvas, "windows")).peek();
	}

	public static Object get(Object target, String name) {
		try {
			for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(target);
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		throw new RuntimeException("no field " + name);
	}

	public static void waitFor(Condition c) throws Exception {
		waitFor(c, 20000);
	}

	public static void waitFor(Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
