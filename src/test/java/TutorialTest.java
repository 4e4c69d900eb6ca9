/*
 * Plays the tutorial from main menu button 0 through its four stages, checking the guide's step
 * and text as keys are pressed. The keys cover early presses the guide holds back, the first
 * failed run, a wrong cell, the right cell and the closing text. Each stage is waited on through
 * the guide's stage field, and winWith clears a stage from two-digit cell strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Game.GUI.GameMenuScreen;
import Game.GUI.MainMenu;
import Game.GUI.TutorialPanel;
import Game.scene.LevelScene;

import org.junit.Test;

public class TutorialTest {
	static LevelScene scene;
	static TutorialPanel guide;

	static int step() {
		return (Integer) Phone.get(guide, "step");
	}

	static String text() {
		return ((Engine.EWindow.TextLabel) Phone.get(guide, "textBox")).text;
	}

	/**
	 * Waits for the play screen with this stage loaded and its camera pass done, then 300 ms more
	 * before keeping that stage's scene and guide.
	 */
	static void waitForStage(final int stage) throws Exception {
		Phone.waitFor(() -> Phone.top() instanceof GameMenuScreen && Phone.state() == 1
				&& Phone.get(((GameMenuScreen) Phone.top()).guide, "stage").equals(stage)
				&& (Boolean) Phone.get(Phone.scene(), "ready") && Phone.scene().camera.mode == 0);
		Thread.sleep(300);
		scene = Phone.scene();
		guide = ((GameMenuScreen) Phone.top()).guide;
	}

	static void winWith(String[] placements) throws Exception {
		for (int i = 0; i < placements.length; i++)
			Phone.place(0, placements[i].charAt(0) - '0', placements[i].charAt(1) - '0');
		Phone.keys("G");
		Phone.waitFor(() -> GameMenuScreen.levelCleared, 40000);
	}

	@Test
	public void theTutorialFromStageOneToTheClosingText() throws Exception {
		Phone.start();
		Phone.choose(0);
		Phone.keys("S");
		waitForStage(1);
		assertEquals(1, step());
		Phone.keys("S");
		assertEquals("only the start key passes", 0, scene.cursor.holding);
		Phone.keys("G");
		assertEquals(2, step());
		assertTrue(scene.playerReady);
		Phone.keys("G");
		assertTrue("held back while the ball rolls", scene.playerReady);

		// the first run fails, then placing begins
		Phone.waitFor(() -> step() == 3);
		assertFalse(scene.playerReady);
		Phone.keys("S");
		assertEquals(1, scene.cursor.holding);
		assertEquals(4, step());

		// In step 4, G does not release the ball.
		Phone.keys("UG");
		assertFalse(scene.playerReady);
		Phone.keys("RRRS");
		assertEquals("a wrong tile", 1, scene.cursor.holding);
		assertEquals(4, step());
		// Up one onto (5,9), and select places the stone, moving the guide to step 5.
		Phone.keys("US");
		assertEquals(1, scene.map.grid.getTileType(5, 9));
		assertEquals(5, step());
		Phone.keys("G");
		assertEquals(6, step());
		Phone.waitFor(() -> GameMenuScreen.levelCleared, 40000);

		waitForStage(2);
		assertEquals(1, scene.slot2Count);
		winWith(new String[] {"49"});
		waitForStage(3);
		winWith(new String[] {"55"});
		waitForStage(4);
		assertEquals(Phone.get(guide, "numberTipText"), text());
		winWith(new String[] {"39", "59", "79"});
		Phone.waitFor(() -> Phone.state() == 5 && step() == 2);
		assertEquals(Phone.get(guide, "finishedText"), text());
		Phone.keys("S");
		Phone.waitFor(() -> Phone.top() instanceof MainMenu);
	}
}
