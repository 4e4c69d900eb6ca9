/*
 * Animated tile object loaded from a tagged text section and placed on a grid cell, with its life
 * run by a small state machine: 0 animating, 1 idle, 2 removed. Once load has set the image,
 * frames and type, and setTile the cell, update steps the animation on wall-clock time, and paint
 * draws the current frame. A type 18 actor does more as its animation nears the end: it passes its
 * neighbours to scene.chargeAt, alerts the player when within one tile, and on its last frame
 * clears its own cell and breakable neighbours from both the top tiled layer and the map types,
 * then removes itself. reactivate returns an actor to idle and, if allowed, to its spawn point.
 */
package Game.thing;

import Engine.EWindow.Rect;
import Game.GFileSystem.FileParser;
import Game.GResource.ImageUtil;
import Game.scene.LevelScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ralreno.game.common.Sprite;
import ralreno.game.common.TiledLayer;

/**
 * base sprite
 */
public class Actor extends Sprite {
    /**
     * Shared level scene; the map grid and layers, the player and the per-cell handlers (chargeAt,
     * triggerAt, releaseAt, interactAt) are all reached through it.
     */
    LevelScene scene;
    public int type;  //object type
    /**
     * Minimum number of milliseconds between animation steps, compared against
     * System.currentTimeMillis() in update; resetState sets it to 100.
     */
    private int frameDelay;  //animation interval in ms
    public int state;  //object state: 0 animating, 1 idle, 2 removed
    /**
     * Starts at 0, so the first update in state 0 always steps a frame, because the current time
     * minus 0 is far above frameDelay.
     */
    private long lastTick;
    /**
     * Counted down by dt in update even while idle; the step that takes it to 0 or below sets
     * state 2. While it is 0 no countdown happens.
     */
    private int lifeTime;  //time until expiry, set to 0 to keep alive
    /**
     * Grid cell used by the neighbour logic; setTile changes it and it is not derived from the
     * pixel position.
     */
    public int tileX, tileY;  //sprite tile position
    public boolean locked;  //if set, the object is not moved back to spawn
    public int spawnX, spawnY;  //object spawn location (for respawning)
    public boolean atSpawn;  //at its spawn point: drawn on the HUD, put back there on reactivate
    /**
     * Pixel spread of the extra flash copies; it grows in paint and is reset to 0 on removal and
     * on reactivate.
     */
    private int flashOffset;  //offset for flash frame

    //constructor, reset data
    public Actor(LevelScene cs) {
        // Created without an image; load supplies it through setImage.
        super((Image) null);
        scene = cs;

        resetState();
    }

    //object data reset
    private void resetState() {

        state = 1;
        lastTick = 0;
        lifeTime = 0;
        type = 0;
        frameDelay = 100;
        tileX = 0;
        tileY = 0;

        atSpawn = true;
        flashOffset = 0;
    }

    //parse file data to construct object
    public final void load(String f, String id) {

        // Nested lookup: the section named id inside f holds a "photo" part (image URL, tile size,
        // ref pixel, coll rect) and a "setting" part (frame sequence, type). "ref pixel" needs at
        // least 2 values and "coll rect" at least 4, or the indexing throws.
        String secStr = FileParser.getTagText(f, id);
        String imgStr = FileParser.getTagText(secStr, "photo");
        String urlStr = FileParser.getTagText(imgStr, "image");
        int wid = FileParser.getTagInt(imgStr, "tilew");
        int hei = FileParser.getTagInt(imgStr, "tileh");
        int[] valArray = FileParser.getTagIntArray(imgStr, "ref pixel");
        int oriX = valArray[0];
        int oriY = valArray[1];
        valArray = FileParser.getTagIntArray(imgStr, "coll rect");
        Rect collRect = new Rect(valArray[0], valArray[1],
                valArray[2], valArray[3]);

        // The cached image is cut into frames of tilew by tileh pixels; the ref pixel becomes the
        // origin and the coll rect the collision box.
        setImage(ImageUtil.getCachedImage(urlStr),
                wid, hei);
        setOrigin(oriX, oriY);
        defineCollisionRectangle(collRect.x, collRect.y,
                collRect.width, collRect.height);

        String setStr = FileParser.getTagText(secStr, "setting");
        valArray = FileParser.getTagIntArray(setStr, "frame sequence");
        // The length of this sequence sets the 3/4 and last-frame checks in paint and update.
        setFrameSequence(valArray);
        type = FileParser.getTagInt(setStr, "type");
    }

    //set tile position
    public final void setTile(int x, int y) {
        tileX = x;
        tileY = y;
    }

    //paint object
    public final void paint(Graphics g, int cx, int cy) {

        // Removed actors draw nothing, not even the base frame.
        if (state == 2) {
            return;
        }

        super.paint(g, cx, cy);

        if (type == 18) {
            if (state == 0) {
                // Integer threshold: for a sequence of 8 frames, 8*3/4 = 6, so frames 6 and 7 get
                // the flash.
                if (getFrame() >= getSequenceLength() * 3 / 4) {

                    // The frame is saved and restored so that drawing the flash copies does not
                    // move the animation.
                    int savedFrame = getFrame();

                    // Eight copies of the second-to-last frame: four at the full offset along the
                    // axes and four at half the offset on the diagonals; with flashOffset 6 that
                    // is ±6 and ±3 pixels.
                    setFrame(getSequenceLength() - 2);
                    super.paint(g, cx - flashOffset, cy);
                    super.paint(g, cx + flashOffset, cy);
                    super.paint(g, cx, cy + flashOffset);
                    super.paint(g, cx, cy - flashOffset);
                    super.paint(g, cx - flashOffset / 2, cy + flashOffset / 2);
                    super.paint(g, cx + flashOffset / 2, cy + flashOffset / 2);
                    super.paint(g, cx - flashOffset / 2, cy - flashOffset / 2);
                    super.paint(g, cx + flashOffset / 2, cy - flashOffset / 2);
                    setFrame(savedFrame);

                    // Grows by 3 pixels for each paint call, so the spread follows the paint rate,
                    // not dt.
                    flashOffset += 3;
                }
            }
        }
    }

    //update sprite status
    public final void update(int dt) {

        if (state == 2) {
            return;
        }

        // This check comes before the idle return, so an idle actor can still expire.
        if (lifeTime > 0) {
            lifeTime -= dt;

            if (lifeTime <= 0) {
                state = 2;
            }
        }

        if (state == 1) {
            return;
        }

        if (state == 0) {
            long t = System.currentTimeMillis();

            // Wall-clock timing, not dt: each call steps at most one frame, however much time has
            // passed.
            if (t - lastTick >= frameDelay) {
                lastTick = System.currentTimeMillis();

                if (type == 18) {
                    // Tested with ==, so neighbours are triggered once, on the exact 3/4 frame
                    // (frame 6 of 8).
                    if (getFrame() == getSequenceLength() * 3 / 4) {
                        triggerNeighbors(tileX, tileY);
                    }

                    // From the 3/4 frame onward the player check runs on every frame step.
                    if (getFrame() >= getSequenceLength() * 3 / 4) {
                        alertNearbyPlayer(tileX, tileY);
                    }

                    // Clears the surrounding cells and removes the actor; nextFrame still runs
                    // below, but state 2 stops any later update or paint.
                    if (isLastFrame()) {
                        spreadToNeighbors(tileX, tileY);

                        flashOffset = 0;
                        state = 2;
                    }
                } else {
                    // Other types play their sequence once and then go idle on the last frame.
                    if (isLastFrame()) {
                        state = 1;
                    }
                }

                nextFrame();
            }
        }
    }

    public final boolean isLastFrame() {
        if (getFrame() == getSequenceLength() - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only sets the state; animation starts on the next update whose elapsed time reaches
     * frameDelay.
     */
    public final void activate() {
        state = 0;
    }

    //show the other of frames 0 and 1
    public void toggle() {
        // Any frame other than 0 goes to 0.
        setFrame(getFrame() == 0 ? 1 : 0);
    }

    public final void resetToSpawn() {
        setAnchorPosition(spawnX, spawnY);
        atSpawn = true;
    }

    //clear the cell in the top tiled layer and the map tile type
    public final void clearCell(int x, int y) {
        ((TiledLayer) scene.map.layers.
                elementAt(scene.map.layers.size() - 1)).
                setCell(x, y, 0);
        // Both the drawn cell and the logical type are cleared, so the map looks and behaves empty
        // at (x, y).
        scene.map.setCellType(x, y, (byte) 0);
    }

    //clear this tile and the breakable tiles around it
    public final void spreadToNeighbors(int x, int y) {

        // The own cell is always cleared; each of up to eight neighbours is then bounds-checked
        // (x>=1, x<columns-1, y>=1, y<rows-1) and cleared only if its type is 1, 12, 2, 6 or 7. At
        // (0,0) only (0,1), (1,0) and (1,1) are examined.
        clearCell(x, y);

        if (x >= 1) {
            byte type;

            if ((type = scene.map.grid.getTileType(x - 1, y)) == 1 || type == 12 ||
                    type == 2 || type == 6 || type == 7) {
                clearCell(x - 1, y);
                // refreshTile runs after clearCell, so the scene handlers see the cell already
                // emptied.
                refreshTile(x - 1, y);
            }

            if (y < scene.map.grid.getRows() - 1) {
                if ((type = scene.map.grid.getTileType(x - 1, y + 1)) == 1 ||
                        type == 12 || type == 2 || type == 6 || type == 7) {
                    clearCell(x - 1, y + 1);
                    refreshTile(x - 1, y + 1);
                }
            }

            if (y >= 1) {
                if ((type = scene.map.grid.getTileType(x - 1, y - 1)) == 1 ||
                        type == 12 || type == 2 || type == 6 || type == 7) {
                    clearCell(x - 1, y - 1);
                    refreshTile(x - 1, y - 1);
                }
            }
        }

        if (y < scene.map.grid.getRows() - 1) {
            byte type;

            if ((type = scene.map.grid.getTileType(x, y + 1)) == 1 || type == 12 ||
                    type == 2 || type == 6 || type == 7) {
                clearCell(x, y + 1);
                refreshTile(x, y + 1);
            }
        }

        if (y >= 1) {
            byte type;

            if ((type = scene.map.grid.getTileType(x, y - 1)) == 1 || type == 12 ||
                    type == 2 || type == 6 || type == 7) {
                clearCell(x, y - 1);
                refreshTile(x, y - 1);
            }
        }

        if (x < scene.map.grid.getColumns() - 1) {
            byte type;

            if ((type = scene.map.grid.getTileType(x + 1, y)) == 1 || type == 12 ||
                    type == 2 || type == 6 || type == 7) {
                clearCell(x + 1, y);
                refreshTile(x + 1, y);
            }

            if (y < scene.map.grid.getRows() - 1) {
                if ((type = scene.map.grid.getTileType(x + 1, y + 1)) == 1 ||
                        type == 12 || type == 2 || type == 6 || type == 7) {
                    clearCell(x + 1, y + 1);
                    refreshTile(x + 1, y + 1);
                }
            }

            if (y >= 1) {
                if ((type = scene.map.grid.getTileType(x + 1, y - 1)) == 1 ||
                        type == 12 || type == 2 || type == 6 || type == 7) {
                    clearCell(x + 1, y - 1);
                    refreshTile(x + 1, y - 1);
                }
            }
        }
    }

    /**
     * Only neighbours of type 18 are forwarded to scene.chargeAt; every other type is ignored.
     */
    public final void triggerTile(byte type, int x, int y) {

        if (type == 18) {
            scene.chargeAt(x, y);
        }
    }

    /**
     * For each neighbouring cell, passes its tile type and coordinates to triggerTile.
     */
    public final void triggerNeighbors(int x, int y) {

        if (x >= 1) {
            triggerTile(scene.map.grid.getTileType(x - 1, y),
                    x - 1, y);

            if (y < scene.map.grid.getRows() - 1) {
                triggerTile(scene.map.grid.getTileType(x - 1, y + 1),
                        x - 1, y + 1);
            }

            if (y >= 1) {
                triggerTile(scene.map.grid.getTileType(x - 1, y - 1),
                        x - 1, y - 1);
            }
        }

        if (y < scene.map.grid.getRows() - 1) {
            triggerTile(scene.map.grid.getTileType(x, y + 1),
                    tileX, tileY + 1);
        }

        if (y >= 1) {
            triggerTile(scene.map.grid.getTileType(x, y - 1),
                    x, y - 1);
        }

        if (y <= 1) {
            triggerTile(scene.map.grid.getTileType(x + 1, y + 1),
                    x + 1, y + 1);
        }

        if (x < scene.map.grid.getColumns() - 1) {
            triggerTile(scene.map.grid.getTileType(x + 1, y),
                    x + 1, y);

            if (y < scene.map.grid.getRows() - 1) {
                triggerTile(scene.map.grid.getTileType(x + 1, y + 1),
                        x + 1, y + 1);
            }

            if (y >= 1) {
                triggerTile(scene.map.grid.getTileType(x + 1, y - 1),
                        tileX + 1, tileY - 1);
            }
        }
    }

    /**
     * Runs the scene's triggerAt, releaseAt and interactAt for the cell, in that order.
     */
    public final void refreshTile(int x, int y) {
        scene.triggerAt(x, y);
        scene.releaseAt(x, y);
        scene.interactAt(x, y);
    }

    /**
     * "Nearby" means the player's tile is inside the 3x3 block around (x, y): an actor at (5,5)
     * and a player at (6,4) give distances 1 and 1, so changeAct(7) runs.
     */
    public final void alertNearbyPlayer(int x, int y) {
        int px = scene.player.getTileX();
        int py = scene.player.getTileY();

        if (Math.abs(px - x) <= 1 &&
                Math.abs(py - y) <= 1) {
            scene.player.changeAct(7);
        }
    }

    public final void reactivate() {

        // Returns to idle on frame 0; moves back to spawn only when atSpawn is set and locked
        // is not.
        state = 1;
        setFrame(0);

        // Reset so that a later flash starts again from no spread.
        flashOffset = 0;

        if (atSpawn && !locked) {
            resetToSpawn();
        }
    }
}
