/*
 * Drives a map-walking sprite whose animation, movement speeds and limits come from a tagged text
 * definition parsed in loadSprite. While the actor is playing, each tick reads the anchor position
 * and calls update, which applies any pending act or direction, steps the frame and adds the act's
 * per-step speed. If the position changed, moveTo then clamps it to the map, ends jumps, probes
 * neighbouring cells through collides and, on a cell change, runs updateCell's reactions to the
 * cell type. Acts and directions are only requested through changeAct and changeDir and take
 * effect at the next update. startFacing must run before tick moves anything, and after death a
 * spreading copy effect runs until the actor is marked removed.
 */
package Game.npc;

import Engine.ESystem.GameCanvas;
import Engine.EWindow.Rect;
import Game.GFileSystem.FileParser;
import Game.GResource.ImageUtil;
import Game.scene.LevelScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ralreno.game.common.Sprite;
import ralreno.game.common.TiledLayer;

/**
 * Reads cell type codes from the scene's map grid to decide falls, jumps, deaths and exits, and
 * rewrites some cells or reports them back to the scene.
 */
public final class PlayerActor extends Sprite {

    LevelScene scene;
    /**
     * Per-act animation and movement tables, built by loadSprite; null between initState and
     * loadSprite.
     */
    protected ActData actData;

    // Act indices: 0 out, 1 in, 2 walk, 3 down, 4 small jump, 5 big jump,
    // 6 big jump fall, 7 die, 8 up stair, 9 down stair, 10 small jump fall.
    private static class ActData {

        /**
         * Frame index sequences per act, filled by loadSprite with copies of the parsed arrays.
         */
        int[][] sequences = new int[11][];
        /**
         * Milliseconds between frame steps, compared against System.currentTimeMillis differences
         * in update.
         */
        int frameDelay;
        /**
         * Pixels added to posX each update for the act, negated when facing left.
         */
        int[] moveX;
        /**
         * Pixels added to posY each update for the act; y grows downward, so negative values rise.
         */
        int[] moveY;
        /**
         * Cells a down act may drop before leaving it turns into the die act; checked in
         * changeAct.
         */
        public int downMaxCell;
        /**
         * Pixels of rise allowed in the big jump act before moveTo switches it to its fall act.
         */
        public int bigJumpMax;
        /**
         * Pixels of rise allowed in the small jump act before moveTo switches it to its fall act.
         */
        public int smallJumpMax;

        /**
         * Starts every act with no sequence and no movement; loadSprite replaces the sequences and
         * both movement arrays.
         */
        ActData () {

            for (int i = 0; i < 11; i++) {
                sequences[i] = null;
            }

            frameDelay = 100;
            moveX = new int[11];
            moveY = new int[11];

            for (int i = 0; i < 11; i++) {
                moveX[i] = 0;
                moveY[i] = 0;
            }

            downMaxCell = 0;
        }
    }

    // 0 idle, 1 playing, 2 victory, 3 dead (death effect running), 4 removed
    public int state;
    /**
     * Indexed by act, then direction; both directions share one sequence array because left is
     * drawn through the mirror transform, not with separate frames.
     */
    private int[][][] frames;
    // direction: 0 left (mirrored), 1 right
    private int curAct;
    private int curDir;
    /**
     * Requested act and direction; update copies them into curAct and curDir, so requests made
     * during a tick change animation and speed only on the following update.
     */
    private int nextAct;
    private int nextDir;
    /**
     * Wall-clock time of the last frame step; reset to 0 on an act change so the next update steps
     * at once.
     */
    private long lastFrameTime;
    /**
     * Anchor pixel position; setTile puts it at the horizontal centre and bottom pixel row of a
     * cell.
     */
    protected int posX;
    protected int posY;
    /**
     * Cell the actor is counted in; usually the anchor divided by cell size, though startFacing
     * and updateCell's push-back can set it otherwise.
     */
    protected int tileX;
    protected int tileY;
    /**
     * Type code of the grid cell at tileX, tileY, refreshed by updateCell and setTile.
     */
    protected int cellType;
    /**
     * posY when the down act began, used to measure the drop in cells.
     */
    private int downStartY;
    /**
     * posY when a jump began; the rise is measured from it, and a jump fall ends when posY comes
     * back to it.
     */
    private int fallStartY;
    /**
     * Pixel distance of the death copies from the sprite; grows by 10 per tick in state 3.
     */
    private int deathEffectOffset;
    /**
     * Set once a slope correction has been applied in the current slope cell, and cleared when
     * updateCell enters a slope cell.
     */
    private boolean wallHit;

    /**
     * The first argument is handed to loadSprite as the tagged definition text itself. startFacing
     * must still be called before tick moves the actor.
     */
    public PlayerActor (String spriteName, LevelScene scene) {
        super((Image) null);
        this.scene = scene;
        initState(false);
        loadSprite(spriteName);
    }

    /**
     * Resets animation, position and state to their starting values; called with false it leaves
     * actData null, so loadSprite has to follow before update or changeAct read it.
     */
    private void initState (boolean createActData) {

        if (createActData) {
            actData = new ActData();
        } else {
            actData = null;
        }

        frames = new int[11][2][];

        for (int i = 0; i < 11; i++) {
            for (int j = 0; j < 2; j++) {
                frames[i][j] = null;
            }
        }

        curAct = 0;
        nextAct = curAct;
        curDir = 1;
        nextDir = curDir;
        lastFrameTime = 0;
        posX = 0;
        posY = 0;
        tileX = 0;
        tileY = 0;
        cellType = 0;
        downStartY = 0;
        fallStartY = 0;
        state = 0;
    }

    /**
     * Reads the photo block (image, tile size, reference pixel, collision rectangle) and the act
     * sequence, move speed and limit blocks, then builds a fresh ActData and fills the frames
     * table.
     */
    public final void loadSprite (String content) {
        
        String photoStr = FileParser.getTagText(content, "photo");
        
        Image img = ImageUtil.getCachedImage(FileParser.getTagText(photoStr, "image"));
        int tileW = FileParser.getTagInt(photoStr, "tilew");
        int tileH = FileParser.getTagInt(photoStr, "tileh");
        int []refPixel = FileParser.getTagIntArray(photoStr, "ref pixel"); 
        int refX = refPixel[0];
        int refY = refPixel[1];
        int []colRcArr = FileParser.getTagIntArray(photoStr, "coll rect");
        Rect collRect = new Rect(colRcArr[0], colRcArr[1], colRcArr[2], colRcArr[3]);
        
        // The image is cut into tileW by tileH frames and the reference pixel becomes the anchor,
        // so posX and posY track that pixel everywhere below.
        setImage(img, tileW, tileH);
        setOrigin(refX, refY);
        defineCollisionRectangle(collRect.x, collRect.y, collRect.width, collRect.height);
        
        int [][] seq = new int[11][];
        String actSeqStr = FileParser.getTagText(content, "act sequence");
        
        seq[0]  = FileParser.getTagIntArray(actSeqStr, "out");
        seq[2]  = FileParser.getTagIntArray(actSeqStr, "walk");
        seq[3]  = FileParser.getTagIntArray(actSeqStr, "down");
        seq[4]  = FileParser.getTagIntArray(actSeqStr, "smalljump");
        seq[5]  = FileParser.getTagIntArray(actSeqStr, "bigjump");
        seq[6]  = FileParser.getTagIntArray(actSeqStr, "jumpbigfall");
        seq[10] = FileParser.getTagIntArray(actSeqStr, "jumpsmallfall");
        seq[7]  = FileParser.getTagIntArray(actSeqStr, "die");
        seq[9]  = FileParser.getTagIntArray(actSeqStr, "downstair");
        seq[1]  = FileParser.getTagIntArray(actSeqStr, "in");
        seq[8]  = FileParser.getTagIntArray(actSeqStr, "updtair");
        
        // Each speed tag goes to a fixed act index; the pairing must match the act numbering in
        // the ActData comment.
        int [] moveX = new int[11];
        String tempStr = FileParser.getTagText(content, "move speed");
        
        moveX[2] = FileParser.getTagInt(tempStr, "walk x");
        moveX[1] = FileParser.getTagInt(tempStr, "in x");
        moveX[0] = FileParser.getTagInt(tempStr, "out x");
        moveX[4] = FileParser.getTagInt(tempStr, "smalljump x");
        moveX[5] = FileParser.getTagInt(tempStr, "bigjump x");
        moveX[6] = FileParser.getTagInt(tempStr, "jumpbigfall x");
        moveX[10] = FileParser.getTagInt(tempStr, "jumpsmallfall x");
        moveX[7] = FileParser.getTagInt(tempStr, "die x");
        moveX[3] = FileParser.getTagInt(tempStr, "down x");
        moveX[9] = FileParser.getTagInt(tempStr, "downstair x");
        moveX[8] = FileParser.getTagInt(tempStr, "upstair x");
        
        int [] moveY = new int[11];
        
        moveY[2] = FileParser.getTagInt(tempStr, "walk y");
        moveY[1] = FileParser.getTagInt(tempStr, "in y");
        moveY[0] = FileParser.getTagInt(tempStr, "out y");
        moveY[4] = FileParser.getTagInt(tempStr, "smalljump y");
        moveY[5] = FileParser.getTagInt(tempStr, "bigjump y");
        moveY[6] = FileParser.getTagInt(tempStr, "jumpbigfall y");
        moveY[10] = FileParser.getTagInt(tempStr, "jumpsmallfall y");
        moveY[7] = FileParser.getTagInt(tempStr, "die y");
        moveY[3] = FileParser.getTagInt(tempStr, "down y");
        moveY[9] = FileParser.getTagInt(tempStr, "downstair y");
        moveY[8] = FileParser.getTagInt(tempStr, "upstair y");
                
        FileParser.getTagInt(FileParser.getTagText(content, "attribute"), "type");
        
        tempStr = FileParser.getTagText(content, "limit");
        
        // downmaxcell counts cells, while both jump maxima are compared with pixel distances in
        // moveTo.
        int downMaxCell = FileParser.getTagInt(tempStr, "downmaxcell");
        int bigJumpMax = FileParser.getTagInt(tempStr, "bigjumpmax");
        int smallJumpMax = FileParser.getTagInt(tempStr, "smalljumpmax");
        
        actData = new ActData();
    
        for (int i = 0; i < 11; i++) {
            
            int len = seq[i].length;
            
            actData.sequences[i] = new int[len];
            System.arraycopy(seq[i], 0, actData.sequences[i], 0, len);
            
        }
        
        actData.downMaxCell = downMaxCell;
        actData.bigJumpMax = bigJumpMax;
        actData.smallJumpMax = smallJumpMax;
        actData.moveX = moveX;
        actData.moveY = moveY;
        
        // Both direction slots point at the same array; only the transform set in startFacing and
        // update differs.
        for (int i = 0; i < 11; i++) {
            
            for (int j = 0; j < 2; j++){
                
                frames[i][j] = actData.sequences[i];
            }
        }
    }

    /**
     * Starts the out act in the given direction, sets the mirror transform for left and derives
     * the tile from the current anchor before switching to state 1. The row is one above posY
     * divided by the cell height; for example, with 16-pixel cells an anchor y of 47 gives row 1.
     */
    public final void startFacing (int direction) {

        curDir = direction;
        nextDir = direction;
        curAct = 0;
        setFrameSequence(frames[curAct][curDir]);
        
        if (direction == 0) {
            setTransform(2);
        } else {
            setTransform(0);
        }
        
        posX = getAnchorX();
        posY = getAnchorY();
        tileX = posX / scene.map.grid.getCellWidth();
        tileY = (posY / scene.map.grid.getCellHeight()) - 1;
        state = 1;
    }

    /**
     * Validates and records a requested act for the next update; if several calls come before
     * then, only the last one applies.
     */
    public final void changeAct (int act) {
        
        System.out.println(act);

        if ((act < 0) || (act >= 11)) {
            System.out.println("CActor::changeToAct: act illegal.");
            throw new IllegalArgumentException("CActor::changeToAct: act illegal.");
        }

        // falling too many cells ends in death
        if (curAct == 3 && act != curAct && act != 4 && act != 5 && ((posY - downStartY) / scene.map.grid.getCellHeight()) >= actData.downMaxCell) {
            System.out.println("down ro death");
            // For example, with 16-pixel cells, downStartY 32 and posY 96, the drop is 4 cells,
            // and with downmaxcell 4 the request becomes die. Requests for either jump act skip
            // this check.
            act = 7;
        }

        // Every jump request, including a repeat while already jumping, restarts the rise
        // measurement from the current posY.
        if (act == 4||act == 5){
            fallStartY = posY;
        }
        
        // Only the first entry into down records the start height, so repeated down requests
        // during a fall keep the original height.
        if (act == 3&&curAct != 3){
            downStartY = posY;
        }
        nextAct = act;
    }

    /**
     * Only 0 and 1 are accepted; the change is applied by the next update.
     */
    public final void changeDir (int direction) {

        if (direction < 0 || direction >= 2) {
            System.out.println("CActor::changeToDir: dir out of bounds.");
            throw new ArrayIndexOutOfBoundsException("CActor::changeToDir: dir out of bounds.");
        }

        nextDir = direction;
    }

    /**
     * Requests the side opposite curDir rather than nextDir, so two calls before the next update
     * still request a single turn instead of cancelling out.
     */
    public final void turnAround () {

        if (curDir == 0) {
            changeDir(1);
        } else if (curDir == 1) {
            changeDir(0);
        }
    }

    /**
     * Steps the animation, applies the pending act and direction, then moves by the current act's
     * speed and corrects the position on slope cells. Timing uses System.currentTimeMillis.
     */
    protected final void update (long time){
        
        long curTime = System.currentTimeMillis();

        if (curTime - lastFrameTime >= actData.frameDelay) {
            
            lastFrameTime = System.currentTimeMillis();
            // On the last frame of out, in or die, the branches below act instead of stepping, so
            // those sequences end on their last frame.
            int lastIdx = frames[curAct][curDir].length - 1;
            
            if (curAct == 0 && getFrame() == lastIdx) {
                changeAct(2);
            } else if (curAct == 1 && getFrame() == lastIdx) {
                // Cell type 11 finishes the level; any other entry cell sends the actor through
                // scene.findTile to a matching cell, where it plays out.
                if (cellType == 11){
                    System.out.println("victory");
                    state = 2;
                } else {
                    int []newPos = scene.findTile(tileX,tileY,(byte)cellType);
                    setTile(newPos[0],newPos[1]);
                    changeAct(0);
                }
            } else if (curAct == 7 && getFrame() == lastIdx) {
                // Death hands over to the spreading copy effect handled by tick and paint.
                state = 3;
                deathEffectOffset = 10;
            } else {

                nextFrame();
            }
        }

        if (curAct != nextAct || curDir != nextDir) {

            // A direction-only change keeps the current frame index across the sequence swap; an
            // act change restarts timing so its first step comes on the next update.
            int frame = getFrame();
            setFrameSequence(frames[nextAct][nextDir]);

            if (curAct != nextAct) {
                lastFrameTime = 0;
            } else {
                setFrame(frame);
            }

            if (curDir != nextDir) {

                if (nextDir == 0) {

                    setTransform(2);

                } else {

                    setTransform(0);
                }
            }

            curAct = nextAct;
            curDir = nextDir;
        }

        // Speeds come from the act just applied above, so a request made in the previous tick's
        // moveTo already moves with its new speed here.
        int velocity = actData.moveY[curAct];
        int move_x = actData.moveX[curAct];

        if (curDir == 0) {

            move_x = -move_x;
        }

        posX += move_x;
        posY += velocity;
        
        // keep the actor on the surface of the slope cells 6 and 7
        if (cellType == 6||cellType == 7){
            
            if (!wallHit){
            
                // Offsets of the anchor inside its cell, both 0 at the cell's top-left pixel.
                int cellX = posX - tileX * scene.map.grid.getCellWidth();
                int cellY = posY - tileY * scene.map.grid.getCellHeight();

                // Type 7's surface is the diagonal where x equals y inside the cell. Below it, the
                // actor switches to a stair act by facing (right goes down, left goes up) and is
                // lifted to one pixel above the diagonal.
                if (cellType == 7) {

                    if (cellX < cellY) {

                        if (curDir == 1) {
                            if (curAct != 9) {
                                changeAct(9);
                            }
                        } else {
                            if (curAct != 8) {
                                changeAct(8);
                            }
                        }

                        wallHit = true;
                        cellY = cellX - 1;
                    }

                } else {

                    // Type 6 uses the other diagonal, where x plus y is 16; below it, left goes
                    // down and right goes up. For example, cellX 10 and cellY 12 sum to 22, so
                    // cellY becomes 5.
                    if (cellX + cellY > 16) {
                        
                        if (curDir == 0) {
                            if (curAct != 9) {
                                changeAct(9);
                            }
                        } else {
                            if (curAct != 8) {
                                changeAct(8);
                            }
                        }

                        wallHit = true;
                        cellY = 15 - cellX;
                    }
                }

                // Only the vertical offset changes, so posX is rebuilt unchanged and posY is set
                // back onto the surface.
                if (wallHit) {

                    posX = cellX + tileX * scene.map.grid.getCellWidth();
                    posY = cellY + tileY * scene.map.grid.getCellHeight();
                }
            }
        }
    }

    /**
     * Reacts to the cell setTile just placed the actor in: empty starts a fall, 13 and 14 start
     * the in act, 1 puts it on the cell's bottom row walking, and 10 starts the out act. Other
     * types leave the act alone; the result is always true.
     */
    protected final boolean checkCell () {
        
        switch (cellType){
            
            case 0:
            {
                changeAct(3);
            }
                break;

            case 13:
            case 14:
            {
                changeAct(1);
            }
                break;

            case 1:
            {
                posY = getTileY() * scene.map.grid.getCellHeight() + scene.map.grid.getCellHeight() - 1;
                changeAct(2);
            }
                break;

            case 10:
            {
                changeAct(0);
            }
                break;
        }

        return true;
    }

    /**
     * Keeps a moved position half a cell inside the map, ends or limits jumps, and probes head,
     * feet and the facing side through collides. On entering a new cell it runs breakBlock on the
     * old cell and updateCell on the new one. Returns true in every case.
     */
    protected final boolean moveTo (int newX, int newY){

        posX = newX;
        posY = newY;
        int topY = scene.map.grid.getCellHeight() / 2;
        int bottomY = scene.map.grid.getPixelHeight() - scene.map.grid.getCellHeight() / 2;

        // Reaching a side edge turns the actor around and cuts off any jump or jump fall by
        // switching to down.
        if (posX <= scene.map.grid.getCellWidth() / 2) {

            turnAround();
            posX = scene.map.grid.getCellWidth() / 2;

            if (curAct == 6||curAct == 10||curAct == 5||curAct == 4) {
                changeAct(3);
            }

        } else if (posX >= scene.map.grid.getPixelWidth() - scene.map.grid.getCellWidth() / 2) {
            posX = scene.map.grid.getPixelWidth() - scene.map.grid.getCellWidth() / 2;
            turnAround();

            if (curAct == 6||curAct == 10||curAct == 5 ||curAct == 4) {
                changeAct(3);
            }
        }

        // Hitting the top edge ends the rise of either jump; reaching the bottom while in down is
        // a death.
        if (posY < topY) {

            posY = topY;

            if (curAct == 4) {
                changeAct(10);
            }
            if (curAct == 5) {
                changeAct(6);
            }

        } else if (posY >= bottomY) {

            posY = bottomY;

            if (curAct == 3) {
                changeAct(7);
            }
        }

        // Rise is fallStartY minus posY because y grows downward; for example, a jump started at
        // 80 and now at 40 has risen 40 pixels, which is compared with smalljumpmax or bigjumpmax.
        if (curAct == 4 || curAct == 5) {

            if (curAct == 4) {

                if ((fallStartY - posY) >= actData.smallJumpMax) {
                    changeAct(10);
                }

            } else {

                if ((fallStartY - posY) >= actData.bigJumpMax) {
                    changeAct(6);
                    System.out.println("fall");
                }
            }
        }
        
        // A jump fall becomes down once the actor is back at the height where the jump started.
        if ((curAct == 10 || curAct == 6)
                && posY >= fallStartY) {
            changeAct(3);
        }
        
        // The head probe sits cellH minus 3 above the anchor. It is tested only when that point is
        // above the current tile, and a blocking cell pushes the actor down until the probe is
        // back at the tile's top.
        if (posY - scene.map.grid.getCellHeight() + 3 < tileY * scene.map.grid.getCellHeight()) {

            if (collides(posX, posY - scene.map.grid.getCellHeight() + 3, 4)) {
                posY = scene.map.grid.getCellHeight() * tileY + scene.map.grid.getCellHeight() - 3;
            }

        } else if (posY >= (tileY + 1) * scene.map.grid.getCellHeight()) {
            // When the feet drop below the current tile, a blocking floor snaps the anchor to the
            // tile's bottom row, and collides switches the act to walk.
            if (collides(posX, posY, 3)) {
                posY = scene.map.grid.getCellHeight() * (tileY + 1) - 1;
            }
        }

        // Side probes run only on the facing side, half a cell out from the anchor at mid-height,
        // with an inset of 3 on the left and 2 on the right.
        if (curDir == 0 && posX - scene.map.grid.getCellWidth() / 2 + 3 < scene.map.grid.getCellWidth() * tileX) {

            if (collides(posX - scene.map.grid.getCellWidth() / 2 + 3, posY - scene.map.grid.getCellHeight() / 2, 2)) {
                posX = scene.map.grid.getCellWidth() * tileX + scene.map.grid.getCellWidth() / 2 - 3;
            }
        }

        // For example, with 16-pixel cells, tileX 4, facing right and posX 79, the probe x is 85,
        // in cell 5; if that cell blocks, posX becomes 74.
        if (curDir == 1 && posX + scene.map.grid.getCellWidth() / 2 - 2 > scene.map.grid.getCellWidth() * (tileX + 1)) {

            if (collides(posX + scene.map.grid.getCellWidth() / 2 - 2, posY - scene.map.grid.getCellHeight() / 2, 1)) {

                posX = scene.map.grid.getCellWidth() * (tileX + 1) - scene.map.grid.getCellWidth() / 2 + 2;
            }
        }

        // The cell is computed after all corrections, so a push-back that keeps the actor in its
        // tile does not count as a cell change.
        int cellX = posX / scene.map.grid.getCellWidth();
        int cellY = posY / scene.map.grid.getCellHeight();

        if (cellX != tileX || cellY != tileY) {

            // The old cell is handled before updateCell overwrites tileX and tileY.
            breakBlock(tileX, tileY);
            updateCell(cellX, cellY);
        }

        return true;
    }

    /**
     * Only walking removes the crumbling cell; jumping or falling out of a cell leaves the cell
     * beneath it intact.
     */
    private void breakBlock (int tx, int ty) {

        if (curAct == 2) {
            // a walking actor breaks the crumbling cell below the cell it leaves

            if (scene.map.grid.getTileType(tx, ty + 1) == 2) {

                breakCell(tx, ty + 1);
                scene.releaseAt(tx, ty + 1);
            }
        }
    }

    /**
     * Tests the cell containing point x,y for probe direction dir: 1 right side, 2 left side, 4
     * head, 3 feet, as moveTo uses them. A hit also changes the act, turns the actor on side hits,
     * breaks a crumbling cell hit from the side and activates type 18.
     */
    private boolean collides (int x, int y, int dir) {

        int cellX = x / scene.map.grid.getCellWidth();
        int cellY = y / scene.map.grid.getCellHeight();
        
        byte cellType = scene.map.grid.getTileType(cellX, cellY);

        boolean collided = false;

        switch (dir) {

            case 1:
            case 2:
            case 4:
            {
                if (cellType == 1 || cellType == 2 || cellType == 3 || cellType == 8 || cellType == 9 ||cellType == 18) {
                    collided = true;
                }

                // A right probe is blocked only by type 7 and a left probe only by type 6, each
                // below its diagonal; the head probe checks both.
                if (cellType == 7||cellType == 6) {
                    int xOffset = x - cellX * scene.map.grid.getCellWidth();
                    int yOffset = y - cellY * scene.map.grid.getCellHeight();

                    if (dir == 1) {
                        if (cellType == 7 && xOffset < yOffset) {
                            collided = true;
                        }
                    } else if (dir == 2) {
                        if (cellType == 6 && (xOffset + yOffset) > 16) {
                            collided = true;
                        }
                    } else if (dir == 4) {
                        if (cellType == 7) {
                            if (xOffset < yOffset) {
                                collided = true;
                            }
                        } else if (cellType == 6) {
                            if ((xOffset + yOffset) > 16) {
                                collided = true;
                            }
                        }
                    }
                }

                // Type 12 kills on any side or head contact, whether or not the cell blocks.
                if (cellType == 12 && curAct != 7) {
                    changeAct(7);
                }
            }
                break;
            case 3:
            {
                if (cellType == 1 || cellType == 2 || cellType == 3 || cellType == 18) {
                    collided = true;
                }

            }
                break;
        }

        // Side and head hits end jumps as down; a floor hit always lands as walk.
        if (collided) {

            if (dir == 1||dir == 2||dir == 4) {

                if (curAct == 6 || curAct == 10||curAct == 5||curAct == 4) {
                    changeAct(3);
                }

            } else {
                changeAct(2);
            }

            if (dir == 1 || dir == 2) {
                turnAround();
            }
            
            // Crumbling cells break only when hit from the side; the scene is told before the cell
            // is cleared.
            if (cellType == 2 && (dir == 1 || dir == 2)) {
                
                scene.releaseAt(cellX, cellY);
                breakCell(cellX, cellY);
            }

            if (cellType == 18){
                scene.activateAt(cellX,cellY);
            }
            
            return true;

        } else if (cellType == 16) {
            
            // Type 16 never blocks; touching it releases the exit door and removes the cell.
            scene.exitDoor.release();
            breakCell(cellX, cellY);
        }

        return false;
    }

    /**
     * Moves the counted cell to x,y and reacts to its type. The result is always true.
     */
    private boolean updateCell (int x, int y) {

        tileX = x;
        tileY = y;

        cellType = scene.map.grid.getTileType(tileX, tileY);

        // Cells that give no footing start a fall unless the actor is already jumping, in a jump
        // fall or in down.
        if ((cellType == 0
                || cellType == 4
                || cellType == 16
                || cellType == 5
                || cellType == 13
                || cellType == 14
                ||cellType == 12)
                && (curAct != 4
                && curAct != 5
                && curAct != 6
                && curAct != 10
                && curAct != 3)) {

            changeAct(3);
        }

        // A solid cell pushes the actor back to the adjacent cell's edge. For example, with cellW
        // 16, moving right into x 5 gives posX 79 and tileX 4, while moving left into x 5 gives
        // tileX 6 and posX 96.
        if (cellType == 1 || cellType == 2 || cellType == 3) {

            if (curDir == 1) {
                tileX = x;
                posX = tileX * scene.map.grid.getCellWidth() - 1;
                tileX--;
            } else {
                tileX = x + 1;
                posX = tileX * scene.map.grid.getCellWidth();
            }

            cellType = scene.map.grid.getTileType(tileX, tileY);
        }

        if (cellType != 1
                && cellType != 0
                && cellType != 2
                && cellType != 3
                && cellType != 4) {

            // Type 5 swaps every type 3 and type 4 cell in the grid, clears its own graphic and
            // tells the scene.
            if (cellType == 5) {
                
                toggleCells();
                spawnCellEffect(tileX, tileY);
                scene.pressAt(tileX, tileY);
                
            } else if (cellType == 6 || cellType == 7) {
                
                wallHit = false;
                
            } else if (cellType == 8 || cellType == 9) {
                
                // cellBottomType is the cell above, at row tileY - 1; the spring fires only when
                // that cell is neither blocking nor a slope.
                byte cellBottomType = scene.map.grid.getTileType(tileX, tileY - 1);
                
                if (cellBottomType != 1
                        && cellBottomType != 2
                        && cellBottomType != 3
                        && cellBottomType != 8
                        && cellBottomType != 9
                        && cellBottomType != 18) {
                    if (cellBottomType != 6 && cellBottomType != 7) {

                        if (cellType == 8) {

                            // posY is set before changeAct, so fallStartY records the bottom pixel
                            // row of the cell above as the jump's base.
                            posY = tileY * scene.map.grid.getCellHeight() - 1;
                            changeAct(4);

                        } else {

                            posY = tileY * scene.map.grid.getCellHeight() - 1;
                            changeAct(5);
                        }
                        
                        scene.useAt(tileX, tileY);
                    }
                }
                
            } else if (cellType == 11) {
                
                // The exit takes the actor in only once scene.exitDoor.active is 1, and not while
                // it is already going in or out; the actor is then centred on the cell.
                if (scene.exitDoor.active == 1
                        &&curAct !=  1
                        &&curAct != 0) {
                    changeAct(1);
                    posX = tileX * scene.map.grid.getCellWidth() + scene.map.grid.getCellWidth() / 2;
                }
                
            } else if (cellType == 12) {
                
                if (curAct != 7) {
                    changeAct(7);
                }
                
            } else if (cellType == 13 || cellType == 14) {
                
                if (curAct != 1 && curAct != 0) {
                    changeAct(1);
                    posX = tileX * scene.map.grid.getCellWidth() + scene.map.grid.getCellWidth() / 2;
                }
                
            } else if (cellType == 18){
                // Type 18 kills only when the scene reports it ready at this cell.
                if (scene.isReadyAt(tileX,tileY)){
                    changeAct(7);
                }
            }
        }

        return true;
    }

    /**
     * In state 1 the anchor is read again, so a setAnchorPosition from outside becomes the
     * starting point, and moveTo plus the anchor write run only when update moved the actor.
     * update can set state 3 in this same tick, so the offset ends it at 20. At canvas width the
     * state becomes 4, which tick ignores.
     */
    public final void tick (int t) {
        
        if (state == 1) {

            posX = getAnchorX();
            posY = getAnchorY();

            int oldX = posX;
            int oldY = posY;
            update(t);

            if (oldX != posX || oldY != posY) {

                moveTo(posX, posY);
                setAnchorPosition(posX, posY);
            }
        }
        
        if (state == 3) {

            deathEffectOffset += 10;

            if (deathEffectOffset >= GameCanvas.getInstance().getWidth()) {

                state = 4;
            }
        }
    }

    /**
     * In state 3 also draws four copies offset to the right, lower right, lower left and upper
     * left, spreading as the offset grows.
     */
    public final void paint (Graphics g, int x, int y) {

        super.paint(g, x, y);

        if (state == 3) {

            super.paint(g, x + deathEffectOffset, y);
            super.paint(g, x + deathEffectOffset, y + deathEffectOffset);
            super.paint(g, x - deathEffectOffset, y + deathEffectOffset);
            super.paint(g, x - deathEffectOffset, y - deathEffectOffset);
        }
    }

    public final int getTileX () {

        return tileX;
    }

    public final int getTileY () {
        return tileY;
    }

    /**
     * Clamps the cell to the grid and puts the anchor at its horizontal centre and bottom pixel
     * row; for example, with 16-pixel cells, cell 3,2 gives posX 56 and posY 47. The cell type is
     * read again, and checkCell reacts before the sprite anchor moves.
     */
    public final void setTile (int x, int y) {
        
        if (x < 0) {

            x = 0;

        } else if (x >= scene.map.grid.getColumns()) {

            x = scene.map.grid.getColumns() - 1;
        }

        if (y < 0) {

            y = 0;

        } else if (y >= scene.map.grid.getRows()) {

            y = scene.map.grid.getRows() - 1;
        }

        posX = (x * scene.map.grid.getCellWidth() + scene.map.grid.getCellWidth() / 2);
        posY = (y * scene.map.grid.getCellHeight() + scene.map.grid.getCellHeight() - 1);

        tileX = x;
        tileY = y;

        cellType = scene.map.grid.getTileType(tileX, tileY);

        checkCell();
        setAnchorPosition(posX, posY);
    }

    /**
     * Clears the cell's graphic in the last layer and its type in the map, so later probes treat
     * it as empty.
     */
    public final void breakCell (int x, int y) {
        
        TiledLayer layer = (TiledLayer) scene.map.layers.elementAt(scene.map.layers.size() - 1);

        layer.setCell(x, y, 0);
        scene.map.setCellType(x, y, (byte) 0);
    }

    /**
     * Clears only the graphic in the last layer; the cell type stays as it is.
     */
    public final void spawnCellEffect(int x, int y) {
        
        TiledLayer layer = (TiledLayer) scene.map.layers.elementAt(scene.map.layers.size() - 1);
        layer.setCell(x, y, 0);
        
    }

    /**
     * Scans the whole grid row by row, swapping types 3 and 4 both ways and setting the matching
     * tile index in the last layer. Type 3 blocks in collides and updateCell, while updateCell
     * treats type 4 as open space.
     */
    public final void toggleCells () {

        int rows = scene.map.grid.getRows();
        int cols = scene.map.grid.getColumns();

        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {

                if (scene.map.grid.getTileType(c, r) == 3) {

                    scene.map.grid.setCellType(c, r, (byte) 4);
                    ((TiledLayer) scene.map.layers.elementAt(scene.map.layers.size() - 1)).setCell(c, r, 36);
                    
                } else if (scene.map.grid.getTileType(c, r) == 4) {
                    
                    scene.map.grid.setCellType(c, r, (byte) 3);
                    ((TiledLayer) scene.map.layers.elementAt(scene.map.layers.size() - 1)).setCell(c, r, 1);
                }
            }
        }
    }

    public final void setVisible(boolean b){
        
        super.setVisible(b);
    }
}
