import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Game.GUI.GameMenuScreen;
import Game.scene.LevelScene;

import org.junit.Test;

public class PlayLevelTest {
	@Test
	public void stonesOnTheGapsClearLevelOneAndLevelTwoLoads() throws Exception {
		Phone.start();
		final LevelScene scene = Phone.playLevel(1);
		// take a stone, up onto the bottom row, over the first gap, put it down; again for the second
		Phone.keys("SURUS" + "DDSURRRRUS");
		assertEquals(1, scene.map.grid.getTileType(3, 9));
		assertEquals(1, scene.map.grid.getTileType(6, 9));
		assertEquals(0, scene.slot7Count);
		Phone.keys("G");
		assertTrue(scene.playerReady);
		Phone.waitFor(() -> GameMenuScreen.levelCleared);
		assertEquals("victory", 0, scene.player.state);
		LevelScene next = Phone.waitForLevel(2);
		assertEquals("a spring on the HUD", 1, next.slot2Count);
	}
}
