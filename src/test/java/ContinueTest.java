/*
 * Clears level one with Phone's key presses and returns to the main menu through the pause menu.
 * It then checks that level select opens on the saved level, wraps right and left within the two
 * unlocked levels, and starts level two.
 */
import static org.junit.Assert.assertEquals;

import Game.GUI.MainMenu;
import Game.GResource.ProgressStore;
import Game.scene.LevelScene;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void levelSelectOpensAtTheSavedLevelAndStaysWithinTheUnlockedOnes() throws Exception {
		Phone.start();
		Phone.choose(1);
		Phone.keys("S");
		Phone.waitForLevel(1);
		// Two stones over the gaps, then G releases the ball.
		Phone.keys("SURUS" + "DDSURRRRUS" + "G");
		Phone.waitForLevel(2);
		Phone.keys("MDDSS");
		Phone.waitFor(() -> Phone.top() instanceof MainMenu);
		assertEquals(2, ProgressStore.getGate());

		MainMenu menu = Phone.menu();
		Phone.choose(2);
		Phone.keys("S");
		assertEquals(4, menu.screenState);
		assertEquals(2, menu.level);
		Phone.keys("R");
		assertEquals("past the last unlocked level", 1, menu.level);
		Phone.keys("RL");
		assertEquals(1, menu.level);
		Phone.keys("L");
		assertEquals("below level 1", 2, menu.level);
		Phone.keys("S");
		LevelScene scene = Phone.waitForLevel(2);
		assertEquals(1, scene.slot2Count);
	}
}
