/*
 * Opens bundled resources as data streams through one shared instance whose class anchors the
 * lookup; FileParser inherits the same instance.
 */
package Game.GFileSystem;

import java.io.DataInputStream;
import java.io.InputStream;

public class ResourceOpener {
	protected static final ResourceOpener instance = new ResourceOpener();

	/**
	 * Get resource file.
	 */
	public static final DataInputStream openFile(String fileName) {
		InputStream is = instance.getClass().getResourceAsStream(fileName);
		try {
			// The exception for a missing resource is caught here and only printed, so callers
			// receive no exception.
			if (is == null) {
				System.out.println("Open File" + fileName + "ERROR!!!!");
				throw new IllegalArgumentException(
						"GFile::openFile: fileName illegal.");
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return new DataInputStream(is);
	}
}
