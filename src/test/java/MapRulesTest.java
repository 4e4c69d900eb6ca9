/*
 * Plays levels two to ten with things placed through Phone.place, releases the ball with G and
 * follows it through polling helpers. These helpers wait for a map cell, the ball's tile, its
 * death or the level clear. After each test that does not end on the main menu, the pause menu
 * takes the game back there, so every test starts from the menu. The waits here allow 40 seconds,
 * twice Phone's default.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Engine.EWindow.TextLabel;
import Game.GUI.GameMenuScreen;
import Game.GUI.MainMenu;
import Game.scene.LevelScene;
import Game.thing.Actor;

import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each map rule, shown on the level that holds it, as the ball meets it in play. */
public class MapRulesTest {
	static LevelScene scene;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@After
	public void backToTheMenu() throws Exception {
		if (!(Phone.top() instanceof MainMenu))
			Phone.toMenu();
	}

	static void waitFor(Phone.Condition c) throws Exception {
		Phone.waitFor(c, 40000);
	}

	/**
	 * Polls until cell (x, y) holds the given tile type; for example, 0 means a key or block there
	 * is gone.
	 */
	static void waitForCell(final int x, final int y, final int type) throws Exception {
		waitFor(() -> scene.map.grid.getTileType(x, y) == type);
	}

	static void waitForBall(final int x, final int y) throws Exception {
		waitFor(() -> scene.player.getTileX() == x && scene.player.getTileY() == y);
	}

	static void waitForDeath() throws Exception {
		waitFor(() -> scene.player.state == 3);
	}

	static void waitForClear() throws Exception {
		waitFor(() -> GameMenuScreen.levelCleared);
	}

	/** The ball's act, curAct or the queued nextAct (10 is the fall after a small jump). */
	static int act(String name) {
		return (Integer) Phone.get(scene.player, name);
	}

	/** Opens the level and checks the hint shown while the opening camera pass runs. */
	static void hintDuringTheCameraPass(int level, String hint) throws Exception {
		Phone.openLevel(level);
		// Waits for the play screen in state 1 with the camera in mode 2, the opening pass.
		waitFor(() -> Phone.top() instanceof GameMenuScreen && Phone.state() == 1 && Phone.scene().camera.mode == 2);
		// After 300 ms the mode must still be 2, so the hint read next is the one shown during the
		// pass.
		Thread.sleep(300);
		assertEquals(2, Phone.scene().camera.mode);
		// The screen field named by hint, read through reflection, must equal the text of its
		// message box.
		assertEquals(Phone.get(Phone.top(), hint), ((TextLabel) Phone.get(Phone.top(), "messageBox")).text);
		scene = Phone.waitForLevel(level);
	}

	@Test
	public void aDropOfFourBlocksKills() throws Exception {
		scene = Phone.playLevel(3);
		Phone.keys("G");
		waitForDeath();
		// The ball died on row 9 above an empty cell, so the drop itself killed it.
		assertEquals(9, scene.player.getTileY());
		assertEquals("no deadly cell", 0, scene.map.grid.getTileType(scene.player.getTileX(), 9));
	}

	@Test
	public void theExitStaysShutUntilTheLastKeyIsTakenAndADropOfThreeIsSurvived() throws Exception {
		hintDuringTheCameraPass(3, "keyHint");
		assertEquals(0, scene.exitDoor.active);
		// Stones at (4,6) and (5,6) send the ball toward the keys.
		Phone.place(0, 4, 6);
		Phone.place(0, 5, 6);
		Phone.keys("G");
		// Cell (9,5) emptying means the ball took a key there, but the door stays shut while
		// another remains.
		waitForCell(9, 5, 0);
		assertEquals("a key is left", 0, scene.exitDoor.active);
		// The ball lands on row 8 still in state 1, so it survived the drop.
		waitFor(() -> scene.player.getTileY() == 8 && scene.player.state == 1);
		// Taking the last key at (17,8) opens the door.
		waitForCell(17, 8, 0);
		assertEquals(1, scene.exitDoor.active);
		waitForClear();
	}

	@Test
	public void aDeadlyCellKillsAndABigSpringJumpsTwoBlocks() throws Exception {
		scene = Phone.playLevel(4);
		Phone.keys("G");
		waitForDeath();
		// The ball dies on a cell of type 12.
		assertEquals(12, scene.map.grid.getTileType(scene.player.getTileX(), scene.player.getTileY()));
		// Placing resumes only once playerReady drops; after that, a thing goes at (6,8).
		Phone.waitFor(() -> !scene.playerReady);
		Phone.place(0, 6, 8);
		Phone.keys("G");
		// the fixed spring lifts the ball onto the wall of one block, the big spring over two
		waitForBall(5, 6);
		waitForBall(8, 5);
		waitForClear();
	}

	@Test
	public void theFallOfASmallSpringJumpDriftsSidewaysAtWalkingSpeed() throws Exception {
		scene = Phone.playLevel(2);
		Phone.place(0, 5, 9);
		Phone.keys("G");
		// the ball's positions while it falls from the spring's jump (act 10) onto the wall
		final Vector fall = new Vector();
		// Each poll reads the anchor, then both acts, then the anchor again. A point is kept only
		// when both acts are 10 and the anchor did not move between the reads. The poll stops once
		// the ball leaves act 10 after at least one point.
		waitFor(() -> {
			int x = scene.player.getAnchorX(), y = scene.player.getAnchorY();
			if (act("curAct") == 10 && act("nextAct") == 10 && x == scene.player.getAnchorX() && y == scene.player.getAnchorY())
				fall.addElement(new int[] {x, y});
			return !fall.isEmpty() && act("curAct") != 10;
		});
		int[] first = (int[]) fall.firstElement(), last = (int[]) fall.lastElement();
		assertTrue(last[1] > first[1]);
		// Over the fall, x moves half as far as y: a 16-pixel drop moves 8 sideways, with the
		// division rounding toward zero.
		assertEquals("player.cfg: jumpsmallfall x 2, y 4", (last[1] - first[1]) / 2, last[0] - first[0]);
	}

	@Test
	public void aSwitchSwapsRedBlocksAndRedFrames() throws Exception {
		hintDuringTheCameraPass(5, "switchHint");
		Phone.keys("G");
		// Cell (7,7) turning to 4 and (11,8) being 4 show the switch swapped both.
		waitForCell(7, 7, 4);
		assertEquals(4, scene.map.grid.getTileType(11, 8));
		waitForDeath();
		assertEquals(11, scene.player.getTileX());
		Phone.waitFor(() -> !scene.playerReady);
		// Back in placing, the map is restored, so (7,7) is 3 again.
		assertEquals(3, scene.map.grid.getTileType(7, 7));
		// The ball now passes two switches: the first sets (7,7) to 4, the placed one at (9,7)
		// sets (11,8) and (7,7) to 3.
		Phone.place(0, 9, 7);
		Phone.keys("G");
		waitForCell(7, 7, 4);
		waitForCell(11, 8, 3);
		assertEquals("the placed switch swapped them back", 3, scene.map.grid.getTileType(7, 7));
		waitForClear();
	}

	@Test
	public void aBombBreaksTheBlocksAroundItAndSetsOffTheNext() throws Exception {
		scene = Phone.playLevel(6);
		Phone.place(0, 5, 5);
		// The first placed bomb from slot 3 and the first fixed bomb are watched until each
		// reaches state 2.
		final Actor bomb = (Actor) scene.slot3Things.elementAt(0);
		final Actor fixedBomb = (Actor) scene.brokenThings.elementAt(0);
		Phone.keys("G");
		// Once the placed bomb reaches state 2, cells (4,6) and (5,6) are empty.
		waitFor(() -> bomb.state == 2);
		assertEquals(0, scene.map.grid.getTileType(4, 6));
		assertEquals(0, scene.map.grid.getTileType(5, 6));
		waitFor(() -> fixedBomb.state == 2);
		assertEquals("cleared by the fixed bomb", 0, scene.map.grid.getTileType(6, 7));
		// Both blasts are over and the ball is still in state 1.
		assertEquals(1, scene.player.state);
		waitForClear();
	}

	@Test
	public void aBallBesideAnExplodingBombDies() throws Exception {
		scene = Phone.playLevel(6);
		// A bomb placed at (2,5) goes off beside the ball, which dies at x 1.
		Phone.place(0, 2, 5);
		Phone.keys("G");
		waitForDeath();
		assertEquals(1, scene.player.getTileX());
		waitFor(() -> ((Actor) scene.slot3Things.elementAt(0)).state == 2);
	}

	@Test
	public void crumblingBlocksBreakWhenHitFromTheSideAndBehindTheBall() throws Exception {
		scene = Phone.playLevel(7);
		Phone.place(0, 7, 7);
		Phone.keys("G");
		// Cell (3,6) empties first, and by then the ball has turned back to x 2 or less.
		waitForCell(3, 6, 0);
		assertTrue("turned around", scene.player.getTileX() <= 2);
		// When the ball is at (6,6), cell (5,7) behind it is already empty.
		waitForBall(6, 6);
		assertEquals(0, scene.map.grid.getTileType(5, 7));
		// The thing placed at (7,7) is gone once the ball reaches (8,6), and the first slot-8
		// thing then shows frame 1.
		waitForBall(8, 6);
		assertEquals(0, scene.map.grid.getTileType(7, 7));
		assertEquals(1, ((Actor) scene.slot8Things.elementAt(0)).getFrame());
		waitForClear();
	}

	@Test
	public void aTeleportMovesTheBallToTheOtherCellOfItsPairOverSlopes() throws Exception {
		scene = Phone.playLevel(8);
		Phone.place(0, 4, 8);
		Phone.keys("G");
		// On level 8, the ball at (7,6) next shows up at (8,3).
		waitForBall(7, 6);
		waitForBall(8, 3);
		waitForClear();

		Phone.toMenu();
		// Level 9 needs a second thing, taken from HUD column 1.
		scene = Phone.playLevel(9);
		Phone.place(0, 4, 8);
		Phone.place(1, 5, 2);
		Phone.keys("G");
		waitForBall(2, 1);
		waitForClear();
	}

	@Test
	public void clearingLevelTenShowsTheCongratulationsAndSelectReturnsToTheMenu() throws Exception {
		scene = Phone.playLevel(10);
		Phone.place(0, 4, 8);
		Phone.keys("G");
		// State 6 is the screen reached after level ten; select there leads to the main menu.
		waitFor(() -> Phone.state() == 6);
		Phone.keys("S");
		Phone.waitFor(() -> Phone.top() instanceof MainMenu);
	}
}
