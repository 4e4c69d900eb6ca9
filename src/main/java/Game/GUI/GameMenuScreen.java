/*
 * Runs one play session as a full-screen modal window: it loads a regular level or tutorial stage
 * into a LevelScene, ticks it, passes keys to it, and layers banners, a pause menu, a quit
 * confirmation and end panels over it. An int phase field drives the flow: tickSelf builds the
 * scene in phase 0, updates it in play, and turns the player's state into clear or fail banners.
 * paintSelf draws and also moves those banners. Once a clear banner has left the screen, paintSelf
 * calls advanceLevel, which returns to phase 0 so the next tick loads the next file. keyPressed
 * acts on the scene directly for actions and sets held-direction flags that tickSelf repeats. The
 * static flags musicOn, levelCleared and levelFailed are shared by every instance.
 */
package Game.GUI;

import Engine.ESystem.GameCanvas;
import Engine.EWindow.ModalWindow;
import Engine.EWindow.TextLabel;
import Game.GResource.ImageUtil;
import Game.GResource.MidiPlayer;
import Game.GResource.ProgressStore;
import Game.scene.LevelScene;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen extends ModalWindow
{
    /**
     * Static, so the music choice carries over to later screens; resetState restarts looped
     * playback whenever it is set.
     */
    public static boolean musicOn;

    private Font font = Font.getDefaultFont();
    private Image downImage;
    private Image frameImage;
    private Image wordsImage;
    private Image submenuImage;

    private String bgmPath = "/audio/bg001.mid";

    /**
     * Screen phase: 0 load, 1 play, 2 exit, 3 pause menu, 4 quit confirmation, 5 tutorial
     * finished, 6 all levels won.
     */
    private int state;
    /**
     * Picks the level file when guide.stage is 0, selects the hint text for levels 3 and 5, and is
     * the number drawn in the level-start banner.
     */
    private int level;
    LevelScene scene;
    /**
     * Set by beginLevelClear and beginLevelFail, and cleared by the matching banner once it
     * scrolls to -30 or above the screen.
     */
    public static boolean levelCleared;
    public static boolean levelFailed;
    private boolean showLevelNumber;
    /**
     * Vertical centre of whichever banner is showing; the clear, fail and level-start banners all
     * share it and holdCounter, and each begin method restarts both.
     */
    private int bannerY;
    /**
     * Number of paints a banner rests at height - 150 before scrolling on; both constructors set
     * 20.
     */
    private int holdFrames;
    private int holdCounter;
    /**
     * Built once per reset on the first scene; stage 0 means regular levels, and stages 1 to 4 are
     * tutorial stages.
     */
    public TutorialPanel guide;
    /**
     * When set, the first tick starts the guide at stage 1 and advanceLevel steps it through the
     * tutorial stages up to 4.
     */
    private boolean teachingMode;
    /**
     * Pause menu row 0..2 (resume, music, return to main menu); it wraps at both ends.
     */
    private int menuIndex;
    /**
     * Quit confirmation row: 0 is yes, 1 is no.
     */
    private int confirmIndex;
    /**
     * Set by keyPressed during play and cleared by keyReleased; tickSelf moves the cursor while
     * any of them is set.
     */
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean upHeld;
    private boolean downHeld;
    /**
     * Counts ticks 0, 1, 2 while a direction is held; a move fires only at 0.
     */
    private int moveTimer;
    String keyHint;
    String switchHint;
    private TextLabel messageBox;

    static
    {
        GameMenuScreen.musicOn = false;
    }

    /**
     * Starts a regular game at level 3 with teachingMode off.
     */
    public GameMenuScreen() {
        super(null, 0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight(), 0);
        this.holdFrames = 20;
        this.teachingMode = false;
        this.menuIndex = 0;
        this.confirmIndex = 0;
        this.leftHeld = false;
        this.rightHeld = false;
        this.upHeld = false;
        this.downHeld = false;
        this.level = 3;
        this.keyHint = "看见那个钥匙了吗，你只有得到所有钥匙后才能打开入口。";
        this.switchHint = "注意地图中的开关，推动后地图中的红色石块和红色框子会发生相应的变化。";
        // loadImages runs first so the MIDI track is loaded before resetState may start looped
        // playback.
        this.loadImages();
        this.resetState();
    }

    public GameMenuScreen(final int level, final boolean teachingMode) {
        super(null, 0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight(), 0);
        this.holdFrames = 20;
        this.teachingMode = false;
        this.menuIndex = 0;
        this.confirmIndex = 0;
        this.leftHeld = false;
        this.rightHeld = false;
        this.upHeld = false;
        this.downHeld = false;
        this.keyHint = "看见那个钥匙了吗，你只有得到所有钥匙后才能打开入口。";
        this.switchHint = "注意地图中的开关，推动后地图中的红色石块和红色框子会发生相应的变化。";
        this.level = level;
        this.loadImages();
        this.resetState();
        // teachingMode is read only when tickSelf creates the guide, so setting it after
        // resetState still takes effect.
        this.teachingMode = teachingMode;
    }

    /**
     * Returns the screen to phase 0 and nulls the scene and guide, so the next tick rebuilds both.
     */
    private void resetState() {
        this.state = 0;
        this.scene = null;
        GameMenuScreen.levelCleared = false;
        GameMenuScreen.levelFailed = false;
        this.bannerY = 0;
        this.holdCounter = 0;
        this.showLevelNumber = false;
        this.guide = null;
        if (GameMenuScreen.musicOn) {
            MidiPlayer.playLooped(-1);
        }
        (this.messageBox = new TextLabel(null, " ", 0, 0, 160, 70, 1)).wrapped = true;
        this.messageBox.color = 15790320;
    }

    /**
     * Images come from ImageUtil's cache; the MIDI track loads only when MidiPlayer has no player
     * yet, so later screens reuse it.
     */
    private void loadImages() {
        this.downImage = ImageUtil.getCachedImage("/UI/down.png");
        this.frameImage = ImageUtil.getCachedImage("/UI/kuang2.png");
        this.submenuImage = ImageUtil.getCachedImage("/UI/submenu.png");
        this.wordsImage = ImageUtil.getCachedImage("/UI/words.png");
        if (MidiPlayer.player == null) {
            MidiPlayer.load(this.bgmPath);
        }
    }

    /**
     * Draws back to front: black fill, scene, the bottom bar image at y 176, HUD, banners,
     * buttons, guide, then the overlay that state selects, so the panels cover the play field. The
     * banner methods also move banners and may change state, so the paint rate sets the banner
     * speed.
     */
    public final void paintSelf(final Graphics graphics, final int ax, final int ay) {
        graphics.setColor(0, 0, 0);
        graphics.setClip(this.x, this.y, this.width, this.height);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        if (this.state != 0) {
            this.scene.paint(graphics, 0, 0);
        }
        graphics.drawImage(this.downImage, this.x, 176, Graphics.TOP | Graphics.LEFT);
        if (this.state != 0) {
            this.scene.paintHud(graphics, ax, ay);
        }
        this.drawClearBanner(graphics);
        this.drawFailBanner(graphics);
        this.drawLevelNumber(graphics);
        this.drawBottomButtons(graphics);
        this.guide.render(graphics);
        this.drawMainMenu(graphics);
        this.drawConfirmMenu(graphics);
        this.drawWinPanel(graphics);
        boolean showHint = false;
        // The label text is set again on every paint while one of these levels is active.
        if (this.level == 3) {
            showHint = true;
            this.messageBox.setText(this.keyHint);
        }
        if (this.level == 5) {
            showHint = true;
            this.messageBox.setText(this.switchHint);
        }
        // Levels 3 and 5 show a hint box only while camera.mode is 2, the mode beginLevelStart
        // sets. keyPressed handles play keys only in mode 0.
        if (showHint && this.scene.camera.mode == 2) {
            // A light 176 by 76 box leaves a 3-pixel border around the blue 170 by 70 panel that
            // holds the label.
            graphics.setColor(198, 207, 255);
            graphics.fillRect(0, 0, 176, 76);
            graphics.setColor(16, 89, 206);
            graphics.fillRect(3, 3, 170, 70);
            this.messageBox.paintSelf(graphics, 8, 6);
        }
    }

    /**
     * The left button is always frame 0. The right one shows frame 1 while playerReady and frame 2
     * otherwise, which matches -7 in keyPressed: that key resets the level when playerReady and
     * respawns the player otherwise.
     */
    public final void drawBottomButtons(final Graphics graphics) {
        ImageUtil.drawImageClippedH(graphics, this.submenuImage, 8, 184, 27, 14, 0);
        if (this.scene != null) {
            if (this.scene.playerReady) {
                ImageUtil.drawImageClippedH(graphics, this.submenuImage, 140, 184, 27, 14, 1);
            } else {
                ImageUtil.drawImageClippedH(graphics, this.submenuImage, 140, 184, 27, 14, 2);
            }
        } else {
            ImageUtil.drawImageClippedH(graphics, this.submenuImage, 140, 184, 27, 14, 2);
        }
    }

    /**
     * Pause menu for state 3: a brown fill framed with frameImage tiles (corners 0, 1, 3 and 2;
     * top and bottom edges 7 and 6; sides 5 and 4). Three rows follow at y 81, 101 and 121, with
     * the menuIndex row white and the others black.
     */
    private void drawMainMenu(final Graphics graphics) {
        if (this.state != 3) {
            return;
        }
        graphics.setColor(88, 80, 56);
        graphics.fillRect(3, 79, 74, 94);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 0, 76, 16, 16, 0);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 64, 76, 16, 16, 1);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 0, 160, 16, 16, 3);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 64, 160, 16, 16, 2);
        int i = 0;
        // 16 + 13i < 48 holds for i = 0..2, giving three 16-pixel edge tiles at x 16, 32 and 48.
        while (16 + i * 13 < 48) {
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 16 + i * 16, 68, 16, 16, 7);
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 16 + i * 16, 158, 16, 16, 6);
            ++i;
        }
        int j = 0;
        // j = 0..5 gives six side tiles at y 89 to 154, on x 0 and 72.
        while (92 + j * 13 < 160) {
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 0, 76 + j * 13 + 13, 16, 16, 5);
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 72, 76 + j * 13 + 13, 16, 16, 4);
            ++j;
        }
        if (this.menuIndex == 0) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(0, 0, 0);
        }
        graphics.drawString("继续游戏", 10, 81, Graphics.TOP | Graphics.LEFT);
        if (this.menuIndex == 1) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(0, 0, 0);
        }
        // The music row shows the current musicOn value.
        if (GameMenuScreen.musicOn) {
            graphics.drawString("音乐：开", 10, 101, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString("音乐：关", 10, 101, Graphics.TOP | Graphics.LEFT);
        }
        if (this.menuIndex == 2) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(0, 0, 0);
        }
        graphics.drawString("回主菜单", 10, 121, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Quit confirmation for state 4, drawn in a tile frame spanning x 35 to 153 and y 48 to 144,
     * the same frame drawWinPanel uses.
     */
    private void drawConfirmMenu(final Graphics graphics) {
        if (this.state != 4) {
            return;
        }
        graphics.setColor(88, 80, 56);
        graphics.fillRect(38, 51, 112, 90);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 35, 48, 16, 16, 0);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 137, 48, 16, 16, 1);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 35, 128, 16, 16, 3);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 137, 128, 16, 16, 2);
        int i = 0;
        // i = 0..5 gives six edge tiles at x 51 to 131.
        while (51 + i * 13 < 121) {
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 51 + i * 16, 40, 16, 16, 7);
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 51 + i * 16, 126, 16, 16, 6);
            ++i;
        }
        int j = 0;
        // j = 0..4 gives five side tiles at y 61 to 113.
        while (64 + j * 13 < 128) {
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 35, 48 + j * 13 + 13, 16, 16, 5);
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 145, 48 + j * 13 + 13, 16, 16, 4);
            ++j;
        }
        graphics.setColor(255, 255, 255);
        graphics.drawString("返回主菜单", 94 - font.stringWidth("返回主菜单") / 2, 53, Graphics.TOP | Graphics.LEFT);
        // Each row steps down by the font height plus spacing; with a 12-pixel font the title sits
        // at y 53, yes at 70 and no at 92.
        final int yesY = 53 + 5 + font.getHeight();
        if (this.confirmIndex == 0) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(0, 0, 0);
        }
        graphics.drawString("是", 89, yesY, Graphics.TOP | Graphics.LEFT);
        final int noY = yesY + 5 + 5 + font.getHeight();
        if (this.confirmIndex == 1) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(0, 0, 0);
        }
        graphics.drawString("否", 89, noY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * End panel for state 6, reached after the last regular level is cleared; its three text lines
     * are centred on x 94 and 89.
     */
    private void drawWinPanel(final Graphics graphics) {
        if (this.state != 6) {
            return;
        }
        graphics.setColor(88, 80, 56);
        graphics.fillRect(38, 51, 112, 90);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 35, 48, 16, 16, 0);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 137, 48, 16, 16, 1);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 35, 128, 16, 16, 3);
        ImageUtil.drawImageClippedH(graphics, this.frameImage, 137, 128, 16, 16, 2);
        int i = 0;
        while (51 + i * 13 < 121) {
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 51 + i * 16, 40, 16, 16, 7);
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 51 + i * 16, 126, 16, 16, 6);
            ++i;
        }
        int j = 0;
        while (64 + j * 13 < 128) {
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 35, 48 + j * 13 + 13, 16, 16, 5);
            ImageUtil.drawImageClippedH(graphics, this.frameImage, 145, 48 + j * 13 + 13, 16, 16, 4);
            ++j;
        }
        graphics.setColor(255, 255, 255);
        graphics.drawString("恭喜！！", 94 - font.stringWidth("恭喜！！") / 2, 63, Graphics.TOP | Graphics.LEFT);
        // With a 12-pixel font the lines fall at y 63, 80 and 107.
        int lineY = 63 + font.getHeight() + 5;
        graphics.drawString("聪明的冒险家", 89 - font.stringWidth("聪明的冒险家") / 2, lineY, Graphics.TOP | Graphics.LEFT);
        lineY = lineY + font.getHeight() + 15;
        graphics.drawString("按确定键返回", 89 - font.stringWidth("按确定键返回") / 2, lineY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Starting from bannerY = height, the banner rises 15 per paint, so after 10 paints it lands
     * exactly on height - 150. It rests there for holdFrames (20) paints, then rises again. On the
     * paint where it reaches -30 or less, the flag clears and advanceLevel queues the next level.
     */
    private void drawClearBanner(final Graphics graphics) {
        if (!GameMenuScreen.levelCleared) {
            return;
        }
        // the last regular level or the last tutorial stage ends the run
        if (this.guide.stage == 0) {
            // levelCleared stays set on this path, so each later paint sets state 6 again while
            // tickSelf keeps updating the scene under the panel.
            if (this.level >= 10) {
                this.state = 6;
                return;
            }
        } else {
            if (this.guide.stage == 4) {
                this.state = 5;
                return;
            }
        }
        // Both halves are 17 by 17 cells of wordsImage (0 and 1 here), placed 20 pixels either
        // side of the screen centre.
        final int bannerTop = this.bannerY - wordsImage.getHeight() / 2;
        ImageUtil.drawImageClippedH(graphics, this.wordsImage, this.width / 2 - 20 - wordsImage.getHeight(), bannerTop, 17, 17, 0);
        ImageUtil.drawImageClippedH(graphics, this.wordsImage, this.width / 2 + 20, bannerTop, 17, 17, 1);
        // scroll up, pausing for holdFrames ticks at height - 150
        if (this.bannerY == this.height - 150) {
            ++this.holdCounter;
            if (this.holdCounter >= this.holdFrames) {
                this.bannerY -= 15;
            }
        }
        else {
            this.bannerY -= 15;
        }
        if (this.bannerY <= -30) {
            GameMenuScreen.levelCleared = false;
            this.advanceLevel();
        }
    }

    /**
     * Same scroll as drawClearBanner, using cells 2 and 3, but when it ends it only clears
     * levelFailed; tickSelf already reset the level when the failure began.
     */
    private void drawFailBanner(final Graphics graphics) {
        if (!GameMenuScreen.levelFailed) {
            return;
        }
        final int bannerTop = this.bannerY - wordsImage.getHeight() / 2;
        ImageUtil.drawImageClippedH(graphics, this.wordsImage, this.width / 2 - 20 - wordsImage.getHeight(), bannerTop, 17, 17, 2);
        ImageUtil.drawImageClippedH(graphics, this.wordsImage, this.width / 2 + 20, bannerTop, 17, 17, 3);
        if (this.bannerY == this.height - 150) {
            ++this.holdCounter;
            if (this.holdCounter >= this.holdFrames) {
                this.bannerY -= 15;
            }
        }
        else {
            this.bannerY -= 15;
        }
        if (this.bannerY <= -30) {
            GameMenuScreen.levelFailed = false;
        }
    }

    /**
     * Level-start banner with cells 4 and 1 and the level number at x 85; it follows the same
     * scroll but stops once bannerY reaches 0 rather than -30.
     */
    private void drawLevelNumber(final Graphics graphics) {
        if (!this.showLevelNumber) {
            return;
        }
        final int bannerTop = this.bannerY - wordsImage.getHeight() / 2;
        ImageUtil.drawImageClippedH(graphics, this.wordsImage, this.width / 2 - 20 - wordsImage.getHeight(), bannerTop, 17, 17, 4);
        ImageUtil.drawImageClippedH(graphics, this.wordsImage, this.width / 2 + 20, bannerTop, 17, 17, 1);
        graphics.setColor(246, 190, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(String.valueOf(this.level), 85, bannerTop, Graphics.TOP | Graphics.LEFT);
        if (this.bannerY == this.height - 150) {
            ++this.holdCounter;
            if (this.holdCounter >= this.holdFrames) {
                this.bannerY -= 15;
            }
        }
        else {
            this.bannerY -= 15;
        }
        if (this.bannerY <= 0) {
            this.showLevelNumber = false;
        }
    }

    /**
     * Phase 0 builds a LevelScene and creates the guide if resetState cleared it (stage 1 in
     * teaching mode, 0 otherwise). It then loads the file from levelFilePath and starts the level
     * banner before play. The guide must exist first because levelFilePath reads its stage.
     */
    public final void tickSelf(final long elapsed) {
        if (this.state == 0) {
            this.scene = new LevelScene();
            if (this.guide == null) {
                this.guide = new TutorialPanel(this.scene);
                if (this.teachingMode) {
                    this.guide.stage = 1;
                }
                else {
                    this.guide.stage = 0;
                }
            }
            this.scene.loadScene(this.levelFilePath());
            this.beginLevelStart();
            this.state = 1;
        }
        if (this.state == 1 || this.state == 6 || this.state == 5) {
            this.scene.update((int)elapsed);
            // Player state 2 starts the clear banner and is reset to 0 so it fires once. State 4
            // stops the player, starts the fail banner and resets the level. Since 2 becomes 0
            // first, a single tick never takes both branches.
            if (this.scene.player.state == 2 || this.scene.player.state == 4) {
                if (this.scene.player.state == 2) {
                    this.beginLevelClear();
                    this.scene.player.state = 0;
                }
                if (this.scene.player.state == 4) {
                    this.scene.stopPlayer();
                    this.beginLevelFail();
                    this.scene.resetLevel();
                }
            }
            // Stage 0 is a regular level, so the guide updates only during tutorial stages.
            if (this.guide.stage != 0) {
                this.guide.update(elapsed);
            }
            // held direction keys repeat every third tick
            if (this.leftHeld || this.rightHeld || this.upHeld || this.downHeld) {
                // keyPressed zeroes moveTimer, so the first move comes on the next tick and then
                // every third: ticks 1, 4 and 7 after the press.
                if (this.moveTimer == 0) {
                    if (this.leftHeld) {
                        this.scene.moveCursorLeft();
                    }
                    if (this.rightHeld) {
                        this.scene.moveCursorRight();
                    }
                    if (this.upHeld) {
                        this.scene.moveCursorUp();
                    }
                    if (this.downHeld) {
                        this.scene.moveCursorDown();
                    }
                }
                ++this.moveTimer;
                if (this.moveTimer >= 3) {
                    this.moveTimer = 0;
                }
            }
        }
        // Music stops before exit(-1), whether state 2 came from the confirmation or from an end
        // panel.
        if (this.state == 2) {
            MidiPlayer.stop();
            exit(-1);
        }
    }

    /**
     * Each begin method restarts the shared banner scroll from the bottom edge.
     */
    private void beginLevelClear() {
        GameMenuScreen.levelCleared = true;
        this.bannerY = this.height;
        this.holdCounter = 0;
    }

    private void beginLevelFail() {
        GameMenuScreen.levelFailed = true;
        this.bannerY = this.height;
        this.holdCounter = 0;
    }

    private void beginLevelStart() {
        this.showLevelNumber = true;
        this.bannerY = this.height;
        this.holdCounter = 0;
        this.scene.camera.setMode(2);
    }

    /**
     * Regular levels are padded to two digits: level 3 gives /level03.cfg and level 10 gives
     * /level10.cfg. Tutorial stages give /teaching0 followed by the stage, so stage 2 gives
     * /teaching02.cfg.
     */
    private String levelFilePath() {
        String s = null;
        if (this.guide.stage == 0) {
            final StringBuffer sb = new StringBuffer();
            if (this.level <= 9) {
                sb.append("/level").append("0").append(this.level);
            }
            else {
                sb.append("/level").append(this.level);
            }
            sb.append(".cfg");
            s = sb.toString();
        }
        else {
            s = new StringBuffer().append("/teaching0").append(this.guide.stage).append(".cfg").toString();
        }
        return s;
    }

    /**
     * level rises in teaching mode too, but there the file comes from guide.stage, which stops at
     * 4. Clearing stage 4 leads to the state 5 panel in drawClearBanner before this method can
     * run.
     */
    private void advanceLevel() {
        ++this.level;
        this.state = 0;
        if (this.teachingMode && this.guide.stage < 4) {
            ++this.guide.stage;
            this.guide.step = 0;
        }
    }

    /**
     * Each direction pairs a negative key code with a keypad digit code (52 KEY_NUM4, 54 KEY_NUM6,
     * 50 KEY_NUM2, 56 KEY_NUM8). Held flags are cleared in every state, so a key released under a
     * panel does not keep moving the cursor when play resumes.
     */
    public final boolean keyReleased(final int key) {
        if (key == -3 || key == 52) {
            this.leftHeld = false;
        }
        if (key == -4 || key == 54) {
            this.rightHeld = false;
        }
        if (key == -1 || key == 50) {
            this.upHeld = false;
        }
        if (key == -2 || key == 56) {
            this.downHeld = false;
        }
        return false;
    }

    /**
     * Always returns false. In play, -6 opens the pause menu. Other play keys are handled only in
     * camera mode 0; in any other mode they pass every later check unhandled. The menus respond
     * only to -1 up, -2 down and -5 select.
     */
    public final boolean keyPressed(final int key) {
        if (this.state == 1) {
            // -6 opens the pause menu in any camera mode, before the mode check.
            if (key == -6) {
                this.state = 3;
                return false;
            }
            if (this.scene.camera.mode == 0) {
                // A false result from the guide stops the key here.
                if (!this.guide.handleKey(key)) {
                    return false;
                }
                // Both the reset and the respawn are ignored while the clear banner is running.
                if (key == -7) {
                    if (this.scene.playerReady) {
                        if (GameMenuScreen.levelCleared) {
                            return false;
                        }
                        this.scene.resetLevel();
                    }
                    else {
                        if (GameMenuScreen.levelCleared) {
                            return false;
                        }
                        this.scene.respawnPlayer();
                    }
                }
                // -5 or 53 is the action key passed to the scene.
                if (key == -5 || key == 53) {
                    if (this.state == 1) {
                        this.scene.onAction();
                    }
                    if (this.state == 5) {
                        this.state = 2;
                    }
                }
                // Pressing a direction zeroes moveTimer, so tickSelf moves on its very next tick.
                if ((key == -3 || key == 52) && this.state == 1) {
                    this.moveTimer = 0;
                    this.leftHeld = true;
                }
                if ((key == -4 || key == 54) && this.state == 1) {
                    this.moveTimer = 0;
                    this.rightHeld = true;
                }
                if ((key == -2 || key == 56) && this.state == 1) {
                    this.moveTimer = 0;
                    this.downHeld = true;
                }
                if ((key == -1 || key == 50) && this.state == 1) {
                    this.moveTimer = 0;
                    this.upHeld = true;
                }
                return false;
            }
        }
        // Yes (0) saves progress for the current level through ProgressStore.saveGate and exits.
        // No (1) resumes play directly instead of going back to the pause menu.
        if (this.state == 4) {
            if (key == -5) {
                if (this.confirmIndex == 0) {
                    ProgressStore.saveGate(this.level);
                    this.state = 2;
                }
                else {
                    this.state = 1;
                }
            }
            // Up and down wrap between the two rows.
            if (key == -1) {
                if (this.confirmIndex > 0) {
                    --this.confirmIndex;
                }
                else {
                    this.confirmIndex = 1;
                }
            }
            if (key == -2) {
                if (this.confirmIndex == 1) {
                    this.confirmIndex = 0;
                }
                else {
                    ++this.confirmIndex;
                }
            }
            return false;
        }
        // Row 0 resumes play, row 1 flips musicOn and starts looped playback or stops it, and row
        // 2 opens the quit confirmation.
        if (this.state == 3) {
            if (key == -5) {
                if (this.menuIndex == 0) {
                    this.state = 1;
                }
                if (this.menuIndex == 1) {
                    GameMenuScreen.musicOn = !GameMenuScreen.musicOn;
                    if (GameMenuScreen.musicOn) {
                        MidiPlayer.playLooped(-1);
                    }
                    else {
                        MidiPlayer.stop();
                    }
                }
                if (this.menuIndex == 2) {
                    this.state = 4;
                }
            }
            // Up from row 0 wraps to 2, and down from row 2 wraps to 0.
            if (key == -1) {
                if (this.menuIndex == 0) {
                    this.menuIndex = 2;
                }
                else {
                    --this.menuIndex;
                }
            }
            if (key == -2) {
                if (this.menuIndex == 2) {
                    this.menuIndex = 0;
                }
                else {
                    ++this.menuIndex;
                }
            }
            return false;
        }
        // The end panels close only with -5, which ends the session through state 2.
        if (this.state == 5 || this.state == 6) {
            if (key == -5) {
                this.state = 2;
            }
        }
        return false;
    }
}
