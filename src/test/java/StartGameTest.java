/*
 * Starts the game from main menu button 1 and checks that the loading screen was drawn. Level one
 * then comes up with two stones on the HUD, an 11-row map, the ball hidden and not ready, and the
 * cursor on the HUD row at y 191.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Game.GUI.MainMenu;
import Game.scene.LevelScene;

import org.junit.Test;

public class StartGameTest {
	@Test
	public void startShowsTheLoadingScreenThenLevelOneWithItsThingsAndTheBallHidden() throws Exception {
		Phone.start();
		Phone.choose(1);
		MainMenu menu = Phone.menu();
		Phone.press(Phone.SELECT);
		assertTrue("the loading screen was painted", menu.bootFlag >= 3);
		LevelScene scene = Phone.waitForLevel(1);
		assertEquals("two stones on the HUD", 2, scene.slot7Count);
		assertEquals(11, scene.map.grid.getRows());
		assertFalse(scene.playerReady);
		assertFalse(scene.player.isVisible());
		assertEquals(191, scene.cursor.getY());
	}
}
