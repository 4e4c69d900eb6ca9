package Game.scene;

/**
 * camera
 */
public final class Camera {

    /**
     * Any value other than 2 is handled as follow in update, so the initial mode 1 behaves like 0.
     */
    public int mode;  //scroll mode: 0 follow, 2 scripted scroll
    int viewX, viewY;  //position of viewpoint

    int safeAreaLeft;  //left edge offset for safe area
    int safeAreaRight;  //right edge offset for safe area
    int safeAreaTop;  //top edge offset for safe area
    int safeAreaBottom;  //bottom edge offset for safe area

    int phase;
    int phaseTimer;
    int targetX;

    LevelScene scene;

    int shakeMode;
    int shakeTime;
    int shakeSpeedX;
    int shakeSpeedY;

    //camera constructor, initialize data
    public Camera(LevelScene cs) {
        scene = cs;
        mode = 1;
        shakeMode = 0;
        viewX = 0;
        viewY = 0;
        // The view moves only when the followed point comes within these margins of a view edge;
        // with left 60 the point stays at least 60 pixels right of viewX.
        safeAreaLeft = 60;
        safeAreaRight = 60;
        safeAreaTop = 50;
        safeAreaBottom = 100;
    }

    //change camera scroll mode
    public final void setMode(int m) {
        mode = m;
        // Entering the scripted scroll always restarts it at the opening pause.
        if (mode == 2) {
            phase = 0;
            phaseTimer = 0;
        }
    }

    //update camera position
    public final void update(int dt) {
        int positionX, positionY;

        if (mode == 2) {  //scripted scroll across the map
            // A map no wider than the view skips straight to completion with the view at x 0.
            if (scene.map.grid.getPixelWidth() - scene.clipWidth <= 0) {
                viewX = 0;
                phase = 4;
                targetX = 0;
            }
            if (phase == 0) {  //pause before camera movement
                phaseTimer++;
                // The timer must exceed 15, so the pause lasts 16 frames.
                if (phaseTimer > 15) {
                    phase = 1;
                    phaseTimer = 0;
                }
            } else if (phase == 1) {  //scroll from start to right edge
                viewX += 2;   //2 pixels per frame

                if (viewX > scene.map.grid.getPixelWidth() - scene.clipWidth) {
                    viewX = scene.map.grid.getPixelWidth() - scene.clipWidth;
                    phase = 2;
                }
            } else if (phase == 2) {  //pause at right edge
                phaseTimer++;
                if (phaseTimer > 15) {
                    phase = 3;
                    phaseTimer = 0;

                    // The return target centres the start tile's column; tile 10 at 16 pixels with
                    // a 240 view gives 160 - 120 = 40, then clamped to the scrollable range.
                    targetX = scene.map.grid.findStartCell()[0] * scene.map.grid.getCellWidth() -
                            scene.clipWidth / 2;
                    if (targetX < 0) {
                        targetX = 0;
                    } else if (targetX > scene.map.grid.getPixelWidth() -
                            scene.clipWidth) {
                        targetX = scene.map.grid.getPixelWidth() - scene.clipWidth;
                    }
                }
            } else if (phase == 3) {  //fast-scroll back to target
                viewX -= 4;   //4 pixels per frame

                if (viewX <= targetX) {
                    viewX = targetX;
                    phase = 4;
                }
            } else {  //scroll complete
                // Hands back to follow mode and places scene.camera at the final view x.
                mode = 0;
                scene.camera.setPosition(targetX, 0);
            }
        } else {  //follow player or cursor position
            if (scene.playerReady) {
                positionX = scene.player.getAnchorX();
                positionY = scene.player.getAnchorY();
            } else if (scene.cursor.isVisible() &&
                    scene.cursor.getAnchorY() != 191) {
                positionX = scene.cursor.getAnchorX();
                positionY = scene.cursor.getAnchorY();
            } else {
                // With nothing to follow, the view is left as is and setViewWindow is not called
                // this frame.
                return;
            }

            // The view is pushed only far enough to bring the point back inside the margins.
            if (viewX > positionX - safeAreaLeft) {
                viewX = positionX - safeAreaLeft;
            } else if (viewX < positionX + safeAreaRight - scene.clipWidth) {
                viewX = positionX + safeAreaRight - scene.clipWidth;
            }

            if (viewY > positionY - safeAreaTop) {
                viewY = positionY - safeAreaTop;
            } else if (viewY < positionY + safeAreaBottom - scene.clipHeight) {
                viewY = positionY + safeAreaBottom - scene.clipHeight;
            }

            // Clamping runs before the shake, so a shake offset can take the view past the map
            // edge.
            if (scene.map.grid.getPixelWidth() - scene.clipWidth <= 0) {
                viewX = 0;
            } else if (viewX < 0) {
                viewX = 0;
            } else if (viewX > scene.map.grid.getPixelWidth() - scene.clipWidth) {
                viewX = scene.map.grid.getPixelWidth() - scene.clipWidth;
            }

            if (scene.map.grid.getPixelHeight() - scene.clipHeight <= 0) {
                viewY = 0;
            } else if (viewY < 0) {
                viewY = 0;
            } else if (viewY > scene.map.grid.getPixelHeight() - scene.clipHeight) {
                viewY = scene.map.grid.getPixelHeight() - scene.clipHeight;
            }

            if (shakeMode == 1) {
                if (shakeTime <= 0) {
                    shakeMode = 0;
                } else {
                    // The speeds flip sign every frame, so the view alternates between +speed and
                    // back; the shake ends once shakeTime, reduced by dt, reaches 0.
                    viewX += shakeSpeedX;
                    viewY += shakeSpeedY;

                    shakeTime -= dt;
                    shakeSpeedX = -shakeSpeedX;
                    shakeSpeedY = -shakeSpeedY;
                }
            }
        }  //end follow camera control

        scene.setViewWindow(viewX, viewY, scene.clipWidth, scene.clipHeight);

    }

    //set camera position, clamped horizontally to the map
    public final void setPosition(int x, int y) {
        // Only x is clamped to the map; y is used as given.
        viewX = x;
        viewY = y;

        if (scene.map.grid.getPixelWidth() - scene.clipWidth <= 0) {
            viewX = 0;
        } else if (viewX < 0) {
            viewX = 0;
        } else if (viewX > scene.map.grid.getPixelWidth() - scene.clipWidth) {
            viewX = scene.map.grid.getPixelWidth() - scene.clipWidth;
        }

        scene.setViewWindow(viewX, viewY, scene.clipWidth, scene.clipHeight);
    }
}
