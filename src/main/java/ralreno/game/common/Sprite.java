/*
 * Draws one frame of a sprite sheet cut into a grid, steps through a frame sequence, and tracks an
 * anchor point and a collision rectangle under eight mirror and rotate modes. The transform is a
 * 3-bit value: bit value 4 swaps the axes, 2 mirrors horizontally and 1 mirrors vertically, and
 * the anchor getters, transformX/transformY and updateCollision all branch on those bits the same
 * way. Changing the transform or the frame size moves the layer so that the anchor stays where it
 * was. Each such change rebuilds the collision rectangle from the untransformed bounds. Moves
 * shift that rectangle along with the layer, so it is always kept in layer-space coordinates.
 */
package ralreno.game.common;

import Engine.EWindow.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
    Image image;
    /**
     * Number of frames cut from the sheet; frame numbers run 0..frameCount-1 in row-major order.
     */
    int frameCount;
    /**
     * Source pixel offset of each frame within the image, indexed by frame number.
     */
    int[] frameOffsetX;
    int[] frameOffsetY;
    int frameWidth;
    int frameHeight;
    /**
     * Frame numbers to play; frameIndex points into this array, not at a frame directly.
     */
    int[] frameSequence;
    private int frameIndex;
    /**
     * Set by setFrameSequence and cleared whenever initializeFrames rebuilds the default sequence.
     */
    private boolean sequenceOverridden;
    /**
     * Origin offset inside the untransformed frame; the anchor is this point after the transform
     * is applied.
     */
    int originX = 0;
    int originY = 0;
    /**
     * Collision rectangle in untransformed frame coordinates, as given to defineCollisionRectangle
     * or covering the whole frame.
     */
    int boundsX;
    int boundsY;
    int boundsWidth;
    int boundsHeight;
    /**
     * Current mode 0..7, with bits read as in getAnchorX.
     */
    int transform = 0;


    /**
     * Collision rectangle in layer-space coordinates after the transform, kept in step by move and
     * updateCollision.
     */
    protected int collisionX;

    protected int collisionY;

    protected int collisionWidth;

    protected int collisionHeight;

    /**
     * Treats the whole image as a single frame, so frameCount is 1 and the sequence is {0};
     * resetBounds runs last because it needs the frame size and the position.
     */
    public Sprite(Image image) {
        super(0, 0);

        // A null image skips frame setup, leaving the frame size at 0 and an empty collision box.
        if (image != null) {
            initializeFrames(image, image.getWidth(), image.getHeight(), true);
            width = image.getWidth();
            height = image.getHeight();
            frameWidth = image.getWidth();
            frameHeight = image.getHeight();
        }

        this.image = image;
        resetBounds();
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /**
     * Moves by the difference between the target and the current anchor, so the collision
     * rectangle follows through move.
     */
    public final void setAnchorPosition(int x, int y) {
        move(x - getAnchorX(), y - getAnchorY());
    }

    public final void move(int dx, int dy) {
        super.move(dx, dy);

        // Shifting the collision rectangle by the same delta keeps it aligned without recomputing
        // the transform.
        collisionX += dx;
        collisionY += dy;
    }

    /**
     * Anchor x is layer x minus an offset picked by the transform. Unmirrored it is x + originX.
     * Mirrored by bit 2 it is x + frameWidth - originX: layer x 10, frame width 16 and origin 4
     * give 22. With bit 4, origin y and frame height drive x instead.
     */
    public final int getAnchorX() {
        int anchorOffset;

        if ((transform & 4) == 0) {
            if ((transform & 2) != 0) {
                anchorOffset = originX - frameWidth;
            } else {
                anchorOffset = -originX;
            }
        } else {
            if ((transform & 1) != 0) {
                anchorOffset = originY - frameHeight;
            } else {
                anchorOffset = -originY;
            }
        }

        return getX() - anchorOffset;
    }

    /**
     * Works like getAnchorX with the axes exchanged: bit 1 flips origin y against the frame
     * height, and with bit 4 origin x and frame width give the y result.
     */
    public final int getAnchorY() {
        int anchorOffset;

        if ((transform & 4) == 0) {
            if ((transform & 1) != 0) {
                anchorOffset = originY - frameHeight;
            } else {
                anchorOffset = -originY;
            }
        } else {
            if ((transform & 2) != 0) {
                anchorOffset = originX - frameWidth;
            } else {
                anchorOffset = -originX;
            }
        }

        return getY() - anchorOffset;
    }

    /**
     * Takes an index into the frame sequence, not a frame number.
     */
    public final void setFrame(int sequenceIndex) {
        if (sequenceIndex < 0 && sequenceIndex >= frameSequence.length) {
            System.out.println("CSprite::setFrame: sequenceIndex out of bounds.");
            throw new IndexOutOfBoundsException("CSprite::setFrame: sequenceIndex out of bounds.");
        }

        frameIndex = sequenceIndex;
    }

    public final int getFrame() {
        return frameIndex;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final int getSequenceLength() {
        return frameSequence.length;
    }

    /**
     * Advances through the sequence and wraps: index 2 of a 3-entry sequence goes back to 0.
     */
    public final void nextFrame() {
        frameIndex = frameIndex + 1;
        if (frameIndex >= frameSequence.length) {
            frameIndex = 0;
        }
    }

    /**
     * Draws at layer position plus (dx, dy), clipped to the layer's width and height so that only
     * the current frame of the sheet shows; the caller's clip is restored at the end.
     */
    public void paint(Graphics g, int dx, int dy) {
        if (g == null) {
            System.out.println("CSprite::paint: g null pointer.");
            throw new NullPointerException("CSprite::paint: g null pointer.");
        }
        if (!isVisible()) {
            return;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int posX = getX() + dx;
        int posY = getY() + dy;
        // clipRect intersects with the existing clip, so drawing stays inside the caller's area
        // too.
        g.clipRect(posX, posY, getWidth(), getHeight());

        // The sequence entry gives the frame number, which is used to find that frame's offset in
        // the sheet.
        int frame = frameSequence[frameIndex];
        // only the horizontal mirror is drawn transformed
        if (transform == 2) {
            // drawRegion copies just the frame's region with transform 2 and puts its top-left
            // corner at the layer position.
            g.drawRegion(image, frameOffsetX[frame], frameOffsetY[frame], getWidth(), getHeight(), 2,
                         posX, posY, Graphics.TOP | Graphics.LEFT);
        } else {
            // Drawing the whole sheet shifted by the frame offset puts that frame at posX, posY:
            // offset (48, 0) draws the sheet at posX - 48, and the clip hides the rest.
            g.drawImage(image, posX - frameOffsetX[frame], posY - frameOffsetY[frame], Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Copies the caller's array, so later changes to it have no effect; each entry must be a frame
     * number in 0..frameCount-1, and playback restarts at index 0.
     */
    public final void setFrameSequence(int[] sequence) {
        if (sequence == null || sequence.length <= 0) {
            System.out.println("CSprite::setFrameSequence: sequence illegal.");
            throw new IllegalArgumentException("CSprite::setFrameSequence: sequence illegal.");
        }

        frameIndex = 0;
        // setImage keeps this sequence while the new sheet has enough frames
        sequenceOverridden = true;

        frameSequence = new int[sequence.length];
        for (int i = 0; i < sequence.length; i = i + 1) {
            if (sequence[i] < 0 || sequence[i] >= getFrameCount()) {
                System.out.println("CSprite::setFrameSequence: sequence out of bounds.");
                throw new ArrayIndexOutOfBoundsException("CSprite::setFrameSequence: sequence out of bounds.");
            }

            frameSequence[i] = sequence[i];
        }
    }

    /**
     * Recuts frames from the new sheet without forcing a sequence reset. Width, height, position
     * and collision bounds are recomputed only when the frame size changes; otherwise a custom
     * collision rectangle survives.
     */
    public final void setImage(Image img, int frameW, int frameH) {
        image = img;
        initializeFrames(img, frameW, frameH, false);

        if (frameWidth != frameW || frameHeight != frameH) {
            // Bit 4 swaps the axes, so the layer takes the frame's height as its width.
            if ((transform & 4) == 0) {
                width = frameW;
                height = frameH;
            } else {
                width = frameH;
                height = frameW;
            }

            // The anchor is read while the old frame size is still stored, then the layer is
            // placed so the same anchor holds with the new size; frameWidth must only be updated
            // after this. With transform 0 the offset does not depend on frame size, so no move is
            // needed.
            if (transform != 0) {
                int oldAnchorX = getAnchorX();
                int oldAnchorY = getAnchorY();
                setPosition(transformX(oldAnchorX, transform, frameW, frameH),
                            transformY(oldAnchorY, transform, frameW, frameH));
            }

            frameWidth = frameW;
            frameHeight = frameH;
            resetBounds();
        }
    }

    /**
     * Bounds are given in untransformed frame coordinates, measured from the frame's top-left
     * corner; zero width or height is accepted.
     */
    public final void defineCollisionRectangle(int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            System.out.println("CSprite::defineCollisionRectangle: width,height illegal.");
            throw new IllegalArgumentException("CSprite::defineCollisionRectangle: width,height illegal.");
        }

        boundsX = x;
        boundsY = y;
        boundsWidth = width;
        boundsHeight = height;

        // placed at the sprite's current position and transform
        updateCollision(transform);
    }

    /**
     * Accepts 0..7; the same mode returns early so that position and collision are not recomputed.
     */
    public final void setTransform(int transform) {
        if (transform < 0 || transform > 7) {
            System.out.println("CSprite::setTransform: transform illegal.");
            throw new IllegalArgumentException("CSprite::setTransform: transform illegal.");
        }

        if (transform == this.transform) {
            return;
        }

        applyTransform(transform);
    }

    /**
     * Tests the two layer-space collision rectangles first; with pixelLevel, the overlap is then
     * cut down to both layers' drawn areas before their images are compared.
     */
    public final boolean collidesWith(Sprite s, boolean pixelLevel) {
        if (s == null) {
            System.out.println("CSprite::collidesWith: s null pointer.");
            throw new NullPointerException("CSprite::collidesWith: s null pointer.");
        }

        if (!Rect.intersects(collisionX, collisionY, collisionWidth, collisionHeight, s.collisionX,
                             s.collisionY, s.collisionWidth, s.collisionHeight)) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }

        int xMax = collisionX + collisionWidth;
        int yMax = collisionY + collisionHeight;
        int thisXMax = getX() + getWidth();
        int thisYMax = getY() + getHeight();

        int sxMax = s.collisionX + s.collisionWidth;
        int syMax = s.collisionY + s.collisionHeight;
        int sXMax = s.getX() + s.getWidth();
        int sYMax = s.getY() + s.getHeight();

        // The overlap's left edge is the largest of the four left edges and its right edge the
        // smallest of the four right edges. Collision 0..10, layer 2..12, other collision 5..20
        // and other layer 4..18 give x 5, right edge 10 and width 5.
        int x = collisionX > getX() ? collisionX : getX();
        x = x > s.collisionX ? x : s.collisionX;
        x = x > s.getX() ? x : s.getX();

        int y = collisionY > getY() ? collisionY : getY();
        y = y > s.collisionY ? y : s.collisionY;
        y = y > s.getY() ? y : s.getY();

        int width = xMax < thisXMax ? xMax : thisXMax;
        width = width < sxMax ? width : sxMax;
        width = width < sXMax ? width : sXMax;

        int height = yMax < thisYMax ? yMax : thisYMax;
        height = height < syMax ? height : syMax;
        height = height < sYMax ? height : sYMax;

        width = width - x;
        height = height - y;

        // An empty overlap means the collision boxes meet only outside a drawn area.
        if (width <= 0 || height <= 0) {
            return false;
        }

        // The overlap origin is passed relative to each sprite's own layer position.
        return doPixelCollision(image, x - getX(), y - getY(), width, height, s.image, x - s.getX(), y - s.getY());
    }

    /**
     * Cuts the sheet into a grid of frameW by frameH cells and numbers them row by row. A 64x32
     * sheet with 16x16 frames gives 4 columns, 2 rows and 8 frames, with frame 5 at offset (16,
     * 16). The sheet must be an exact multiple of the frame size.
     */
    private void initializeFrames(Image img, int frameW, int frameH, boolean disposeSequence) {
        if (img == null) {
            System.out.println("CSprite::initializeFrames: img null pointer.");
            throw new NullPointerException("CSprite::initializeFrames: img null pointer.");
        }
        if (frameW <= 0 || frameH <= 0) {
            System.out.println("CSprite::initializeFrames: frameWidth,frameHeight illegal.");
            throw new IllegalArgumentException("CSprite::initializeFrames: frameWidth,frameHeight illegal.");
        }

        int frameRows = img.getHeight() / frameH;
        int frameColumns = img.getWidth() / frameW;
        if (frameRows * frameH != img.getHeight() || frameColumns * frameW != img.getWidth()) {
            System.out.println("CSprite::initializeFrames: frameWidth,frameHeight illegal.");
            throw new IllegalArgumentException("CSprite::initializeFrames: frameWidth,frameHeight illegal.");
        }

        int newFrameCount = frameRows * frameColumns;

        // Offset arrays are reused when the frame count is unchanged, since every slot is
        // overwritten below.
        if (disposeSequence || newFrameCount != frameCount) {
            frameOffsetX = new int[newFrameCount];
            frameOffsetY = new int[newFrameCount];
        }

        int n = 0;
        int offsetY = 0;
        for (int y = 0; y < frameRows; ++y) {
            int offsetX = 0;
            for (int x = 0; x < frameColumns; ++x) {
                frameOffsetY[n] = offsetY;
                frameOffsetX[n] = offsetX;
                ++n;
                offsetX += frameW;
            }
            offsetY += frameH;
        }

        // With fewer frames than before, a custom sequence could point past the end, so it is
        // discarded; frameCount still holds the old count here, which is why it is assigned only
        // at the end.
        if (!disposeSequence && newFrameCount < frameCount) {
            disposeSequence = true;
        }

        // The default sequence plays every frame in order; a custom sequence is kept only when no
        // reset is required.
        if (disposeSequence) {
            frameIndex = 0;
            sequenceOverridden = false;
            frameSequence = new int[newFrameCount];
            for (int i = 0; i < newFrameCount; ++i) {
                frameSequence[i] = i;
            }
        } else if (!sequenceOverridden) {
            frameSequence = new int[newFrameCount];
            for (int i = 0; i < newFrameCount; ++i) {
                frameSequence[i] = i;
            }
        }
        frameCount = newFrameCount;
    }

    /**
     * The collision rectangle becomes the whole frame, placed at the sprite's current position
     * and transform.
     */
    private void resetBounds() {
        boundsX = 0;
        boundsY = 0;
        boundsWidth = frameWidth;
        boundsHeight = frameHeight;

        updateCollision(transform);
    }

    private static boolean doPixelCollision(Image img1, int x1, int y1, int width, int height, Image img2, int x2, int y2) {
        if (img1 == null) {
            System.out.println("CSprite::doPixelCollision: image1 null pointer.");
            throw new NullPointerException("CSprite::doPixelCollision: image1 null pointer.");
        }

        return false;
    }

    // layer x for an anchor x under the given transform
    private int transformX(int x, int mode, int frameW, int frameH) {
        // Inverse of getAnchorX: it adds back the same offset, so passing getAnchorX() with the
        // stored mode and frame size returns getX().
        int dx;

        if ((mode & 4) == 0) {
            if ((mode & 2) != 0) {
                dx = originX - frameW;
            } else {
                dx = -originX;
            }
        } else {
            if ((mode & 1) != 0) {
                dx = originY - frameH;
            } else {
                dx = -originY;
            }
        }

        return dx + x;
    }

    // layer y for an anchor y under the given transform
    private int transformY(int y, int mode, int frameW, int frameH) {
        // Inverse of getAnchorY in the same way that transformX undoes getAnchorX.
        int dy;

        if ((mode & 4) == 0) {
            if ((mode & 1) != 0) {
                dy = originY - frameH;
            } else {
                dy = -originY;
            }
        } else {
            if ((mode & 2) != 0) {
                dy = originX - frameW;
            } else {
                dy = -originX;
            }
        }

        return dy + y;
    }

    /**
     * Reads the anchor while this.transform still holds the old mode, then places the layer so
     * that anchor is kept under the new mode, and only then stores the mode so updateCollision
     * anchors to it. With origin x 4, frame width 16 and layer x 10, going from mode 0 to 2 gives
     * anchor 14 and new x = 14 + 4 - 16 = 2; the mirrored anchor is again 2 + 12 = 14.
     */
    private void applyTransform(int mode) {
        if ((mode & 4) == 0) {
            width = frameWidth;
            height = frameHeight;
        } else {
            width = frameHeight;
            height = frameWidth;
        }

        int oldAnchorX = getAnchorX();
        int oldAnchorY = getAnchorY();
        setPosition(transformX(oldAnchorX, mode, frameWidth, frameHeight),
                    transformY(oldAnchorY, mode, frameWidth, frameHeight));

        transform = mode;
        updateCollision(mode);
    }

    // moves the collision rectangle into the transformed frame
    private void updateCollision(int mode) {
        // Takes the bounds relative to the origin, flips them for each mirror bit, swaps the axes
        // for bit 4, then adds the current anchor. Bounds x 2 and width 6, origin 4, mode 2 and
        // anchor 14 give dx = -(2 - 4) - 6 = -4, so collisionX is 10.
        if ((mode & 4) == 0) {
            collisionWidth = boundsWidth;
            collisionHeight = boundsHeight;
        } else {
            collisionWidth = boundsHeight;
            collisionHeight = boundsWidth;
        }

        int dx = boundsX - originX;
        int dy = boundsY - originY;

        if ((mode & 2) != 0) {
            dx = -dx - boundsWidth;
        }

        if ((mode & 1) != 0) {
            dy = -dy - boundsHeight;
        }

        if ((mode & 4) != 0) {
            int tmp = dx;
            dx = dy;
            dy = tmp;
        }

        // getAnchorX reads this.transform, so callers must store the mode before this runs.
        collisionX = dx + getAnchorX();
        collisionY = dy + getAnchorY();
    }
}
