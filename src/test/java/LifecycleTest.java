/*
 * Drives the MIDlet's pause, start and destroy through MicroEmulator's MIDletAccess. It checks the
 * canvas's paused and running flags, the current displayable and the singleton instance after each
 * step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Engine.ESystem.GameCanvas;
import Game.GUI.MainMenu;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LifecycleTest {
	@Test
	public void pauseHoldsTheGameStartResumesItAndDestroyEndsIt() throws Exception {
		Phone.start();
		MIDletAccess host = MIDletBridge.getMIDletAccess();
		final GameCanvas game = GameCanvas.getInstance();
		MainMenu menu = Phone.menu();

		host.pauseApp();
		assertTrue(game.paused);
		Phone.press(Phone.RIGHT);
		assertEquals("no frames while paused", 0, menu.selected);

		host.startApp();
		assertFalse(game.paused);
		assertEquals(game, game.display.getCurrent());
		// Gives the loop a few frames to handle the key queued during the pause, which moves the
		// selection from 0 to 1.
		Thread.sleep(300);
		assertEquals("the key waited for the resume", 1, menu.selected);
		assertEquals(game, GameCanvas.getInstance());

		host.destroyApp(true);
		Phone.waitFor(() -> !game.running && GameCanvas.getInstance() == null);
	}
}
