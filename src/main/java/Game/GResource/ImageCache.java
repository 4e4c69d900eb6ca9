/*
 * Keeps loaded images in one static table keyed by path. putImage skips a null path or image and
 * replaces any earlier entry for that path.
 */
package Game.GResource;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	public static Hashtable images = new Hashtable();

	public static final Hashtable getImages() {
		return images;
	}

	public static final boolean putImage(final String path, final Image image) {
		if (image == null || path == null) {
			return false;
		}

		images.put(path, image);

		return true;
	}
}
