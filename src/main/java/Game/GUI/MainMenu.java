/*
 * A full-screen modal menu, driven by key codes and drawn each frame from a handful of state
 * fields. paintSelf picks a screen from screenState: 0 is the main ring of seven buttons, 1 the
 * sound toggle, 2 help, 3 credits and 4 the level picker. keyPressed changes screenState,
 * selected, level and soundOn. tickSelf steps each button's wobble frame. A start action sets
 * bootFlag, after which only a black loading screen is painted until paintSelf calls exit(-1). All
 * drawing goes through drawImage, drawText and fillRect, which reset the clip to the whole window
 * after use.
 */
package Game.GUI;

import Engine.ESystem.GameCanvas;
import Engine.EWindow.ModalWindow;
import Game.GResource.ImageUtil;
import Game.GResource.ProgressStore;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ralreno.game.common.RandomUtil;

/**
 * Holds the menu's images, button animation, panels and level range, and turns key codes into
 * changes between its five screens.
 */
public final class MainMenu extends ModalWindow {

    /**
     * The four images are fetched once in initialize through ImageUtil's cache and reused every
     * frame.
     */
    private Image background;
    Image textImage;
    Image logoImage;
    Image arrowImage;

    /**
     * Index of the highlighted main-menu button, 0 to 6. It indexes buttons, buttonPositions and
     * the label array in drawMainMenu, so all three must stay the same length.
     */
    public int selected = 0;
    /**
     * Eight wobble offsets indexed by ButtonState.frame. Each unselected button adds the offset
     * for its current frame to its base position, so as frame cycles 0 to 7 it moves around a
     * small loop, for example (4,8) at frame 0 and (0,4) at frame 2.
     */
    public static final int[][] buttonOffsets = new int[][] {{4, 8}, {1, 7}, {0, 4}, {1, 1}, {4, 0}, {7, 1}, {8, 4}, {7, 7}};
    /**
     * Base centre of each of the seven buttons. drawMainMenu subtracts 19 and 10 to get the
     * top-left, so selected button 0 is drawn at (-2,63).
     */
    public static final int[][] buttonPositions = new int[][] {{17, 73}, {60, 73}, {106, 73}, {147, 73}, {32, 107}, {79, 112}, {126, 116}};

    private Font font = Font.getDefaultFont();

    /**
     * Only its length is read, as the wrap point when the selection moves left or right.
     */
    private int[] menuOrder;

    /**
     * Added to the y of every drawImage and drawText call, so changing it shifts images and text
     * together. fillRect ignores it.
     */
    int yOffset = 0;

    ButtonState[] buttons;

    /**
     * Per-button animation state: a frame counter plus the two images that button can show.
     */
    private static final class ButtonState {
        public int frame;
        public Image[] images = new Image[2];
        {
            // Index 0 is the normal image and index 1 the highlighted one, as chosen in
            // drawMainMenu.
            for (int i = 0; i < 2; i++) {
                images[i] = ImageUtil.getCachedImage("/UI/mbutton" + i + ".png");
            }
            // A random starting frame, so the buttons need not all sit at the same point of the
            // loop.
            frame = RandomUtil.randomPositiveInt(8);
        }

        /**
         * Moves one step per tick and wraps at 8, for example 6, 7, 0, which keeps frame a valid
         * row of buttonOffsets.
         */
        public final void advance() {
            frame++;
            if (frame >= 8) {
                frame = 0;
            }
        }
    }
    /**
     * Must not exceed the seven entries of buttonPositions and of the label array, or drawMainMenu
     * indexes past them.
     */
    public int buttonCount = 7;
    public int screenState = 0;
    /**
     * 0 means idle. Any positive value marks the loading sequence and is counted up by paintSelf.
     */
    public int bootFlag = 0;
    public CreditsPanel creditsPanel;
    public HelpPanel helpPanel;
    public int level = 0;
    public int maxLevel = 30;
    /**
     * Upper bound for the level picker, read from ProgressStore in initialize. Both it and
     * maxLevel cap level.
     */
    public int unlockedLevels = 1;
    /**
     * Each toggle also copies the value to GameMenuScreen.musicOn.
     */
    public boolean soundOn = false;

    public MainMenu() {
        // The window covers the whole canvas, so width and height below are the screen size.
        super(null, 0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight(), 0);
        menuOrder = new int [] {0, 1, 2, 3, 4, 5, 6};
        initialize();
    }

    /**
     * Resets the menu to the main screen with nothing loading and level 1. It creates one
     * ButtonState per button, which loads their images, and reads the unlocked level count from
     * storage once.
     */
    private void initialize() {
        this.background = ImageUtil.getCachedImage("/UI/menuback.png");
        this.textImage = ImageUtil.getCachedImage("/UI/mtext.png");
        this.logoImage = ImageUtil.getCachedImage("/UI/menulogo.png");
        arrowImage = ImageUtil.getCachedImage("/UI/arrow.png");
        buttons = new ButtonState[buttonCount];
        bootFlag = 0;
        screenState = 0;

        for (int i = 0; i < buttonCount; i++) {
            buttons[i] = new ButtonState();
        }
        creditsPanel = new CreditsPanel();
        creditsPanel.setOffsetY(width, height, 0);
        helpPanel = new HelpPanel();
        helpPanel.setScrollOffset(0);
        level = 1;
        unlockedLevels = ProgressStore.getGate();
    }

    /**
     * Clears to black and draws a fixed label. The label sits at y 183 on screens taller than 110
     * and otherwise 25 above the bottom, so a 100-pixel-high screen puts it at y 75.
     */
    public final void drawLoading(Graphics g, int x, int y) {
        fillRect(g, 0, 0, width, height, 0, 0, 0);
        if (height > 110) {
            drawText(g, "\u8BFB\u53D6\u4E2D...", 10, 183, 255, 255, 255);
        } else {
            drawText(g, "\u8BFB\u53D6\u4E2D...", 10, height - 25, 255, 255, 255);
        }
    }

    public final void paintSelf(Graphics g, int x, int y) {
        // With bootFlag set to 1 by a key, the first paint shows loading and makes it 2, and the
        // second shows loading, makes it 3 and exits. Nothing else is drawn in between.
        if (bootFlag > 0) {
            drawLoading(g, x, y);
            bootFlag++;
            if (bootFlag >= 3) {
                exit(-1);
            }
            return;
        }

        // Clears the whole window first, so any area the background image does not cover stays
        // black.
        fillRect(g, 0, 0, width, height, 0, 0, 0);

        int bgW = background.getWidth();
        int bgH = background.getHeight();
        drawImage(g, background, 0, 0, bgW, bgH, 0, 0);

        switch (screenState) {
            case 0: {
                drawMainMenu(g, x, y);
                break;
            }
            case 1: {
                drawSettings(g, x, y);
                break;
            }
            case 2: {
                drawHelp(g, x, y);
                break;
            }
            case 3: {
                drawCredits(g, x, y);
                break;
            }
            case 4: {   //关卡选择
                drawLevelSelect(g, x, y);
                break;
            }
        }


    }

    /**
     * Shares its layout with drawLevelSelect: the logo centred at the top, the text strip centred
     * at y 90 and an arrow each side at y 110.
     */
    public final void drawSettings(Graphics g, int x, int y) {
        String[] soundLabels = {"\u58F0\u97F3: \u5F00", "\u58F0\u97F3: \u5173"};
        int labelFlag = 0;

        // soundLabels index 1 (off) shows while soundOn is false, index 0 (on) while it is true.
        if(soundOn == false) {
            labelFlag = 1;
        } else {
            labelFlag = 0;
        }
        int logoW = logoImage.getWidth();
        int logoH = logoImage.getHeight();
        int logoX = (width - logoW) / 2;
        drawImage(g, logoImage, logoX, 1, logoW, logoH, 0, 0);

        int textW = textImage.getWidth();
        int textH = textImage.getHeight();
        int textX = (width - textW) / 2;
        drawImage(g, textImage, textX, 90, textW, textH, 0, 0);

        // The arrow image holds two arrows side by side. The left half is drawn with source offset
        // 0 and the right half with offset arrowHalf. With a 20-wide arrow, a 100-wide strip and
        // width 176: textX is 38, the left arrow is at 30 and the right arrow at 140.
        int arrowHalf = arrowImage.getWidth() / 2;
        int arrowH = arrowImage.getHeight();
        int leftArrowX = textX - arrowHalf + 2;
        drawImage(g, arrowImage, leftArrowX, 110, arrowHalf, arrowH, 0, 0);
        int rightArrowX = leftArrowX + textImage.getWidth() + arrowHalf;
        drawImage(g, arrowImage, rightArrowX, 110, arrowHalf, arrowH, arrowHalf, 0);

        int labelW = font.stringWidth(soundLabels[labelFlag]);
        int labelX = (width - labelW) / 2;
        drawText(g, soundLabels[labelFlag], labelX, 105, 0x5B, 0x8C, 0);
        drawText(g, "\u8FD4\u56DE", 140, 183, 255, 255, 240);
    }

    public final void drawLevelSelect(Graphics g, int x, int y) {
        int logoW = logoImage.getWidth();
        int logoH = logoImage.getHeight();
        int logoX = (width - logoW) / 2;
        drawImage(g, logoImage, logoX, 1, logoW, logoH, 0, 0);

        int textW = textImage.getWidth();
        int textH = textImage.getHeight();
        int textX = (width - textW) / 2;
        drawImage(g, textImage, textX, 90, textW, textH, 0, 0);

        int arrowHalf = arrowImage.getWidth() / 2;
        int arrowH = arrowImage.getHeight();
        int leftArrowX = textX - arrowHalf + 2;
        drawImage(g, arrowImage, leftArrowX, 110, arrowHalf, arrowH, 0, 0);
        int rightArrowX = leftArrowX + textImage.getWidth() + arrowHalf;
        drawImage(g, arrowImage, rightArrowX, 110, arrowHalf, arrowH, arrowHalf, 0);

        // The level number is placed between two fixed characters and centred over the strip.
        String levelLabel = new StringBuffer().append("\u7B2C").append(level).append("\u5173").toString();
        int labelW = font.stringWidth(levelLabel);
        drawText(g, levelLabel, (width - labelW) / 2, 105, 0x5B, 0x8C, 0);

        drawText(g, "\u5F00\u59CB", 5, 183, 255, 255, 240);
        drawText(g, "\u8FD4\u56DE", 140, 183, 255, 255, 240);
    }

    private void drawHelp(Graphics g, int x, int y) {
        // A bordered panel behind the help content. drawCredits uses the same rectangle.
        drawFrame(g, x, y, 10, 52, 155, 151);

        int logoW = logoImage.getWidth();
        int logoH = logoImage.getHeight();
        int logoX = (width - logoW) / 2;
        drawImage(g, logoImage, logoX, 1, logoW, logoH, 0, 0);

        helpPanel.drawHelp(g, x, y, width, height);

        drawText(g, "\u8FD4\u56DE", 134, 182, 255, 255, 240);
    }

    private void drawCredits(Graphics g, int x, int y) {
        drawFrame(g, x, y, 10, 52, 155, 151);

        int logoW = logoImage.getWidth();
        int logoH = logoImage.getHeight();
        int logoX = (width - logoW) / 2;
        drawImage(g, logoImage, logoX, 1, logoW, logoH, 0, 0);

        creditsPanel.drawCredits(g, x, y, width, height);

        drawText(g, "\u8FD4\u56DE", 10, 185, 255, 255, 240);
    }

    /**
     * Draws the text strip and arrows lower, at 148 and 168, than the other screens, then the
     * logo, then the seven buttons.
     */
    public final void drawMainMenu(Graphics g, int x, int y) {
        int textW = textImage.getWidth();
        int textH = textImage.getHeight();
        int textX = (width - textW) / 2;
        drawImage(g, textImage, textX, 148, textW, textH, 0, 0);

        int arrowHalf = arrowImage.getWidth() / 2;
        int arrowH = arrowImage.getHeight();
        int leftArrowX = textX - arrowHalf + 2;
        drawImage(g, arrowImage, leftArrowX, 168, arrowHalf, arrowH, 0, 0);
        int rightArrowX = leftArrowX + textImage.getWidth() + arrowHalf;
        drawImage(g, arrowImage, rightArrowX, 168, arrowHalf, arrowH, arrowHalf, 0);

        int logoW = logoImage.getWidth();
        int logoH = logoImage.getHeight();
        int logoX = (width - logoW) / 2;
        drawImage(g, logoImage, logoX, 1, logoW, logoH, 0, 0);

        for (int i = 0; i < buttonCount; i++) {
            Image btnImage;
            if (selected == i) {
                btnImage = buttons[i].images[1];
            } else {
                btnImage = buttons[i].images[0];
            }
            int frame = buttons[i].frame;
            int by;
            int bx;
            // The highlighted button uses its second image and sits still at its base position.
            // The others wobble by their frame offset.
            if (selected == i) {
                bx = buttonPositions[i][0];
                by = buttonPositions[i][1];
            } else {
                bx = buttonOffsets[frame][0] + buttonPositions[i][0];
                by = buttonOffsets[frame][1] + buttonPositions[i][1];
            }
            bx -= 19;
            by -= 10;
            drawImage(g, btnImage, bx, by, btnImage.getWidth(), btnImage.getHeight(), 0, 0);
        }

        String[] menuLabels = {"\u6559\u7A0B", "\u5F00\u59CB", "\u7EE7\u7EED\u6E38\u620F", "\u8BBE\u7F6E", "\u5E2E\u52A9", "\u5173\u4E8E", "\u9000\u51FA"};
        // Only the label for the current selection is drawn, centred at y 163.
        int labelW = font.stringWidth(menuLabels[selected]);
        int labelX = (width - labelW) / 2;

        drawText(g, menuLabels[selected], labelX, 163, 0x5B, 0x8C, 0);
    }

    /**
     * Always returns false. Codes 53, 54, 52, 56 and 50 are the MIDP number keys 5, 6, 4, 8 and 2,
     * handled alongside the negative codes.
     */
    public final boolean keyPressed(int key) {
        // While loading, all input is ignored so the start action cannot be triggered twice.
        if (bootFlag > 0) {
            return false;
        }

        if (key == -7 || key == -5 || key == 53) {
            switch (screenState) {
                case 0: {
                    // Buttons 0 and 1 both start loading. Button 2 opens the level picker at the
                    // highest unlocked level.
                    if (selected >= 0 && selected <= 1) {
                        if (bootFlag == 0) {
                            bootFlag = 1;
                        }
                    } else if (selected == 6) {
                        exit(-1);
                    } else if (selected == 2) {
                        screenState = 4;
                        level = unlockedLevels;
                    } else if (selected == 3) {
                        screenState = 1;
                    } else if (selected == 4) {
                        screenState = 2;
                    } else if (selected == 5) {
                        screenState = 3;
                    }
                    break;
                }
                case 1: {
                    screenState = 0;
                    break;
                }
                case 2: {
                    screenState = 0;
                    break;
                }
                case 3: {
                    screenState = 0;
                    break;
                }
                case 4: {
                    // In the level picker only -5 starts. -7 and 53 go back and reset the level to
                    // 1.
                    if (key == -5) {
                        if (bootFlag == 0) {
                            bootFlag = 1;
                        }
                    } else {
                        screenState = 0;
                        level = 1;
                    }
                    break;
                }
            }
        } else if (key == -6) {
            // -6 starts from the level picker. On any other screen it returns to the main screen
            // and resets the level.
            if (screenState == 4) {
                if (bootFlag == 0) {
                    bootFlag = 1;
                }
            } else {
                if (screenState != 0) {
                    screenState = 0;
                }
                level = 1;
            }
        } else if (key == -4 || key == 54) {
            if (screenState == 0) {
                selected++;
                if (selected >= menuOrder.length) {
                    selected = 0;
                }
            } else if (screenState == 4) {
                // Wraps to 1 once past either limit. With 5 unlocked levels, 5 becomes 6 and then
                // 1.
                level++;
                if (level > maxLevel || level > unlockedLevels) {
                    level = 1;
                }
            } else if (screenState == 1) {
                // Left and right both flip the sound setting, so either key toggles it.
                soundOn = !soundOn;
                GameMenuScreen.musicOn = soundOn;
            }
        } else if (key == -3 || key == 52) {
            if (screenState == 0) {
                selected--;
                if (selected < 0) {
                    selected = menuOrder.length - 1;
                }
            } else if (screenState == 4) {
                level--;
                // Below 1 wraps to the highest unlocked level, the mirror of the forward wrap.
                if (level <= 0) {
                    level = unlockedLevels;
                }
            } else if (screenState == 1) {
                soundOn = !soundOn;
                GameMenuScreen.musicOn = soundOn;
            }
        } else if (key == -2 || key == 56) {
            if (screenState == 3) {
                creditsPanel.turnPage(1);
            } else if (screenState == 2) {
                helpPanel.scroll(1);
            } else if (screenState == 0) {
                // Moves from the top row to the bottom row: 0 and 1 go to 4, 2 to 5 and 3 to 6.
                // The reverse move sends 4, 5 and 6 back to 1, 2 and 3.
                if (selected == 0 || selected == 1) {
                    selected = 4;
                } else if (selected == 2) {
                    selected = 5;
                } else if (selected == 3) {
                    selected = 6;
                }
            }
        } else if (key == -1 || key == 50) {
            if (screenState == 3) {
                creditsPanel.turnPage(-1);
            } else if (screenState == 2) {
                helpPanel.scroll(-1);
            } else if (screenState == 0) {
                if (selected == 4) {
                    selected = 1;
                } else if (selected == 5) {
                    selected = 2;
                } else if (selected == 6) {
                    selected = 3;
                }
            }
        }

        return false;
    }

    /**
     * dt is not read. Each tick advances every button by exactly one frame.
     */
    public final void tickSelf(long dt) {
        for (int i = 0; i < buttonCount; i++) {
            buttons[i].advance();
        }
    }

    /**
     * Draws four 2-pixel border strips, then fills the interior inset by 3, leaving a 1-pixel gap.
     * For (10,52,155,151) the fill covers 13,55 at 149 by 145.
     */
    public final void drawFrame(Graphics g, int x, int y, int fx, int fy, int fw, int fh) {
        fillRect(g, fx, fy, fw, 2, 0x93, 0xB6, 0x44);
        fillRect(g, fx, fy, 2, fh, 0x93, 0xB6, 0x44);
        fillRect(g, fx, fy + fh - 2, fw, 2, 0x93, 0xB6, 0x44);
        fillRect(g, fx + fw - 2, fy, 2, fh, 0x93, 0xB6, 0x44);
        fillRect(g, fx + 3, fy + 3, fw - 6, fh - 6, 0x32, 0x58, 0x5A);
    }

    /**
     * imgX and imgY are the screen position; srcX and srcY are the offset into the source image.
     * The image is drawn shifted by that offset and clipped to imgW by imgH, so only that
     * sub-region shows.
     */
    public final void drawImage(Graphics g, Image img, int imgX, int imgY, int imgW, int imgH, int srcX, int srcY) {
        // nothing is drawn below y = 208
        if (imgY > 208) {
            return;
        }
        // The clip height is cut to stop at y 208. With imgY 200, a height of 20 and yOffset 0,
        // 220 is past 208, so the clip height becomes 8.
        int adjY = imgY + yOffset;
        int adjH = imgH + yOffset;
        if (adjY + adjH <= 208) {
            g.setClip(imgX, adjY, imgW, adjH);
        } else {
            g.setClip(imgX, adjY, imgW, 208 - adjY);
        }
        g.drawImage(img, imgX - srcX, adjY - srcY, Graphics.TOP | Graphics.LEFT);
        // Restores the full clip so later fills and text are not cut to this image's area.
        g.setClip(0, 0, width, height);
    }

    public final void drawText(Graphics g, String text, int x, int y, int red, int green, int blue) {
        g.setColor(red, green, blue);
        // Resets the clip before drawing, since drawImage may be mid-sequence with a narrower clip
        // on the shared Graphics.
        g.setClip(0, 0, width, height);
        // y is the top of the text. yOffset moves text by the same amount as images.
        g.drawString(text, x, y + yOffset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Positions are used as given, without yOffset, and the clip is reset to the whole window
     * first.
     */
    public final void fillRect(Graphics g, int x, int y, int w, int h, int red, int green, int blue) {
        g.setClip(0, 0, width, height);
        g.setColor(red, green, blue);
        g.fillRect(x, y, w, h);
    }
}
