/*
 * Loads images as resources, caches them by path, and draws single frames out of strip images.
 * getCachedImage looks in ImageCache first and calls loadImage only when nothing is cached. The
 * two draw methods narrow the clip to one frame, draw the strip shifted so that frame sits in the
 * clip, then restore the caller's clip.
 */
package Game.GResource;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
	public static final Image loadImage(String path) {
		Image img = null;

		if (path == null || path.trim().equals("")) {
			return null;
		}

		// Resource paths are made absolute, so "a.png" loads as "/a.png".
		if (!path.substring(0, 1).equals("/")) {
			path = "/" + path;
		}

		try {
			img = Image.createImage(path);
		} catch (final Exception ex) {
			System.err.println(path + " Open Error!!");
		}

		return img;
	}

	/**
	 * The cache key is the path exactly as passed, so "a.png" and "/a.png" are cached separately
	 * even though both load the same resource.
	 */
	public static final Image getCachedImage(final String path) {
		Image img = (Image) ImageCache.getImages().get(path);

		if (img == null) {
			img = loadImage(path);
			// A failed load is not cached, so the load is tried again on the next call.
			if (img != null) {
				ImageCache.putImage(path, img);
			}
		}

		return img;
	}

	public static final void drawImageClippedH(final Graphics g,
	        final Image image, final int x, final int y, final int w,
	        final int h, final int frm) {
		// Save the current clip
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();

		g.setClip(x, y, w, h);

		// Frames sit side by side. With w 16 and frm 2, the image is drawn at x-32, so the third
		// frame falls in the clip.
		g.drawImage(image, x - w * frm, y, Graphics.LEFT | Graphics.TOP);

		// Recover the original clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public static final void drawImageClippedV(final Graphics g,
	        final Image image, final int x, final int y, final int w,
	        final int h, final int frm) {
		// Save the current clip
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();

		g.setClip(x, y, w, h);

		// Frames are stacked vertically. With h 16 and frm 1, the image is drawn at y-16, showing
		// the second frame.
		g.drawImage(image, x, y - h * frm, Graphics.LEFT | Graphics.TOP);

		// Recover the original clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
