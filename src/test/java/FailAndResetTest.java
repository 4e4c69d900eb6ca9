/*
 * Opens level one once, and all three tests work on that same scene. One test releases the ball
 * with a single stone placed and checks that the ball dies in the second gap and the map returns
 * to its state at release. The others check that a thing goes only on an empty cell and comes back
 * to the HUD, and that the right soft key switches between rolling and placing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Game.GUI.GameMenuScreen;
import Game.scene.LevelScene;

import org.junit.BeforeClass;
import org.junit.Test;

public class FailAndResetTest {
	static LevelScene scene;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		scene = Phone.playLevel(1);
	}

	/**
	 * Copies row by row, so the snapshot does not change when the game later writes into the live
	 * cells.
	 */
	static byte[][] grid() {
		byte[][] cells = scene.map.grid.getCells();
		byte[][] copy = new byte[cells.length][];
		for (int r = 0; r < cells.length; r++)
			copy[r] = (byte[]) cells[r].clone();
		return copy;
	}

	@Test
	public void withNothingPlacedTheBallDiesAndPlacingResumesWithTheMapAsAtRelease() throws Exception {
		Phone.keys("SURUS" + "DD");
		byte[][] atRelease = grid();
		Phone.keys("G");
		// This is the same death state that MapRulesTest's waitForDeath polls for.
		Phone.waitFor(() -> scene.player.state == 3);
		assertEquals("fell into the second gap", 6, scene.player.getTileX());
		Phone.waitFor(() -> GameMenuScreen.levelFailed);
		assertFalse(scene.playerReady);
		assertTrue(scene.cursor.isVisible());
		// The cells equal the snapshot taken just before G, so the run's changes were undone and
		// the placed stone is still on the map.
		assertArrayEquals(atRelease, grid());
		assertEquals(1, scene.map.grid.getTileType(3, 9));
		// take the stone back from the map to the HUD
		Phone.keys("URUS" + "DDS");
		assertEquals(0, scene.map.grid.getTileType(3, 9));
		// Taking the stone back raises the HUD count from 1 to 2.
		assertEquals(2, scene.slot7Count);
	}

	@Test
	public void aThingGoesOnlyOnAnEmptyCellAndBackOnTheHudRestoresItsCount() throws Exception {
		Phone.keys("S");
		assertEquals(1, scene.slot7Count);
		assertEquals(1, scene.cursor.holding);
		Phone.keys("UUS");
		assertEquals("a wall cell refuses it", 1, scene.cursor.holding);
		// DD brings the held stone back down onto the HUD, where select drops it and the count
		// returns to 2.
		Phone.keys("DDS");
		assertEquals(0, scene.cursor.holding);
		assertEquals(2, scene.slot7Count);
	}

	@Test
	public void theRightSoftKeyWhileTheBallRollsReturnsToPlacing() throws Exception {
		// The first G releases the ball and hides the cursor; the second, while the ball rolls,
		// hides the ball and brings placing back.
		Phone.keys("G");
		assertTrue(scene.playerReady);
		assertFalse(scene.cursor.isVisible());
		Phone.keys("G");
		assertFalse(scene.playerReady);
		assertFalse(scene.player.isVisible());
		assertTrue(scene.cursor.isVisible());
	}
}
