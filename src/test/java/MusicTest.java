/*
 * Turns sound on in settings, starts level one and checks the MIDI player is started, then leaves
 * through the pause menu and checks it is no longer started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Game.GUI.GameMenuScreen;
import Game.GUI.MainMenu;
import Game.GResource.MidiPlayer;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
	@Test
	public void soundOnInSettingsPlaysTheMusicInAGameUntilItIsLeft() throws Exception {
		Phone.start();
		Phone.choose(3);
		// Select opens settings, right flips sound, and select closes settings.
		Phone.keys("SRS");
		assertTrue(GameMenuScreen.musicOn);
		Phone.choose(1);
		Phone.keys("S");
		Phone.waitForLevel(1);
		assertEquals(Player.STARTED, MidiPlayer.getState());
		Phone.keys("MDDSS");
		Phone.waitFor(() -> Phone.top() instanceof MainMenu);
		assertTrue(MidiPlayer.getState() != Player.STARTED);
	}
}
