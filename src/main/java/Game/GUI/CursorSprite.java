/*
 * A cursor sprite configured from /mouse.cfg. The config gives its image, frame size, reference
 * pixel, collision rectangle, frame sequence, start position and horizontal step. It moves left
 * and right by that step and converts its anchor into grid tile coordinates using the scene map's
 * cell size. updateState picks a frame from whether something is held and what the tile under the
 * cursor holds.
 */
package Game.GUI;

import Engine.EWindow.Rect;
import Game.GFileSystem.FileParser;
import Game.GResource.ImageUtil;
import Game.scene.LevelScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ralreno.game.common.Sprite;

public final class CursorSprite extends Sprite {
	private LevelScene scene;

	/**
	 * Any nonzero value selects the "holding" frames in updateState.
	 */
	public int holding;

	public int state;

	private int startX;
	public int startY;

	private int moveStep;

	/**
	 * The sprite starts with no image. loadConfig supplies the image, and it runs after resetState
	 * so the configured values replace the zeros.
	 */
	public CursorSprite(final LevelScene scene) {
		super((Image) null);

		this.scene = scene;

		resetState();
		loadConfig();
	}

	private void resetState() {
		holding = 0;

		startX = 0;
		startY = 0;

		moveStep = 0;

		state = 0;
	}

	public final void loadConfig() {
		final String mouseCfg = FileParser.readFile("/mouse.cfg", "mouse");
		final String photoCfg = FileParser.getTagText(mouseCfg, "photo");
		final String imagePath = FileParser.getTagText(photoCfg, "image");
		final int width = FileParser.getTagInt(photoCfg, "tilew");
		final int height = FileParser.getTagInt(photoCfg, "tileh");
		// The ref pixel tag must hold at least two ints and the coll rect tag at least four; fewer
		// would index past the arrays.
		final int[] refPixels = FileParser.getTagIntArray(photoCfg, "ref pixel");
		final int refPixelX = refPixels[0];
		final int refPixelY = refPixels[1];
		final int[] collRectParams = FileParser.getTagIntArray(photoCfg,
		        "coll rect");
		final Rect collRect = new Rect(collRectParams[0], collRectParams[1],
		        collRectParams[2], collRectParams[3]);

		this.setImage(ImageUtil.getCachedImage(imagePath), width, height);
		this.setOrigin(refPixelX, refPixelY);
		defineCollisionRectangle(collRect.x, collRect.y, collRect.width,
		        collRect.height);

		final String setting = FileParser.getTagText(mouseCfg, "setting");
		final int[] sequence = FileParser.getTagIntArray(setting,
		        "frame sequence");
		setFrameSequence(sequence);

		// The start position is kept so resetPosition can return the cursor here.
		startX = FileParser.getTagInt(setting, "posx");
		startY = FileParser.getTagInt(setting, "posy");
		this.setAnchorPosition(startX, startY);

		moveStep = FileParser.getTagInt(setting, "movelengthx");
		FileParser.getTagInt(setting, "movelengthy");
	}

	public final void setVisible(final boolean vis) {
		super.setVisible(vis);
	}

	public final void moveLeft() {
		this.setAnchorPosition(this.getAnchorX() - moveStep, this.getAnchorY());
	}

	public final void moveRight() {
		this.setAnchorPosition(this.getAnchorX() + moveStep, this.getAnchorY());
	}

	public final void resetPosition() {
		this.setAnchorPosition(startX, startY);
	}

	public final void paint(final Graphics g, final int offsetX,
	        final int offsetY) {
		super.paint(g, offsetX, offsetY);
	}

	public final int getTileX() {
		// Integer division maps the anchor to a column. For example, anchor x 85 with 16-pixel
		// cells gives column 5.
		return this.getAnchorX() / this.scene.map.grid.getCellWidth();
	}

	public final int getTileY() {
		return this.getAnchorY() / this.scene.map.grid.getCellHeight();
	}

	public final byte getTileType() {
		return this.scene.map.grid.getTileType(this.getTileX(), this.getTileY());
	}

	public final void updateState() {
		// Below the last grid row the cursor is treated as an empty tile, so getTileType is not
		// asked for a row outside the grid.
		if (this.getTileY() > this.scene.map.grid.getRows() - 1) {
			if (holding != 0) {
				this.setFrame(1);
			} else {
				this.setFrame(0);
			}
		} else {
			// Frame 0 means empty and free, 1 means empty while holding, and 2 means an occupied
			// tile. On an occupied tile with nothing held, the frame is set only when the scene
			// has no thing at the cursor; otherwise the previous frame stays.
			final byte type = this.getTileType();

			if (type == 0) {
				if (holding != 0) {
					this.setFrame(1);
				} else {
					this.setFrame(0);
				}
			} else {
				if (holding != 0) {
					this.setFrame(2);
				} else {
					if (scene.hasThingAtCursor() == false) {
						this.setFrame(2);
					}
				}
			}
		}
	}
}
