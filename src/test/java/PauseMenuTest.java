/*
 * Walks level one's pause menu through continue, the music entry pressed twice, and the
 * back-to-menu entry answered first with no and then with yes. Music and the player's state change
 * together, and yes saves level one as the gate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Game.GUI.GameMenuScreen;
import Game.GUI.MainMenu;
import Game.GResource.MidiPlayer;
import Game.GResource.ProgressStore;
import Game.scene.LevelScene;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseMenuTest {
	@Test
	public void continueMusicAndBackToTheMenuWithNoThenYes() throws Exception {
		Phone.start();
		LevelScene scene = Phone.playLevel(1);
		Phone.keys("M");
		assertEquals("paused", 3, Phone.state());
		Phone.keys("S");
		assertEquals("continue", 1, Phone.state());

		// M opens the menu and D moves to the music entry; each select flips musicOn and starts or
		// stops the player with it.
		Phone.keys("MD");
		boolean music = GameMenuScreen.musicOn;
		Phone.keys("S");
		assertEquals(!music, GameMenuScreen.musicOn);
		assertEquals(GameMenuScreen.musicOn, MidiPlayer.getState() == Player.STARTED);
		Phone.keys("S");
		assertEquals(music, GameMenuScreen.musicOn);
		assertEquals(music, MidiPlayer.getState() == Player.STARTED);

		Phone.keys("DS");
		assertEquals("asks to confirm", 4, Phone.state());
		Phone.keys("DS");
		assertEquals("否 resumes", 1, Phone.state());
		assertTrue(Phone.top() instanceof GameMenuScreen);

		// M then S reaches the confirm prompt again, and U then S answers 是.
		Phone.keys("MSUS");
		Phone.waitFor(() -> Phone.top() instanceof MainMenu);
		assertEquals("是 saved the level", 1, ProgressStore.getGate());
	}
}
