/*
 * Controls one shared MIDI player. load creates it from a resource and realizes it. playLooped
 * stops it if it is running and restarts it with a loop count. stop clears the field when stopping
 * throws, so later calls find no player.
 */
package Game.GResource;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import Engine.ESystem.GameCanvas;

public final class MidiPlayer {
	public static Player player = null;

	public static final void playLooped(final int times) {
		if (player == null) {
			return;
		}

		// getState dereferences player directly, so it is only reached after the null check above.
		if (getState() == Player.STARTED) {
			stop();
		}

		// A failed stop has dropped the player.
		if (player == null) {
			return;
		}

		player.setLoopCount(times);

		try {
			player.start();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static final void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (final Exception e) {
				player = null;
			}
		}
	}

	public static final int getState() {
		return player.getState();
	}

	public static final void load(final String fileName) {
		try {
			// The player is created only once. A later load with another file name realizes the
			// existing player and ignores the name.
			if (player == null) {
				final InputStream inputStream = GameCanvas.getInstance().midlet
				        .getClass().getResourceAsStream(fileName);
				player = Manager.createPlayer(inputStream, "audio/midi");
			}

			player.realize();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final MediaException e) {
		}

		System.gc();
	}
}
