/*
 * Presses left and then select on the main menu, then waits until the game loop stops and the
 * canvas instance is cleared, leaving no window on top.
 */
import static org.junit.Assert.assertNull;

import Engine.ESystem.GameCanvas;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitEndsTheGameLoopAndTheMidlet() throws Exception {
		Phone.start();
		final GameCanvas game = GameCanvas.getInstance();
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SELECT);
		Phone.waitFor(() -> !game.running && GameCanvas.getInstance() == null);
		assertNull(Phone.top());
	}
}
