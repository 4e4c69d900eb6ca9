package ralreno.game.common;

import javax.microedition.lcdui.Graphics;

/**
 * base display object
 */
public abstract class Layer {  //general image layer for the game, can be laid up

    int posX;  //layer position
    int posY;
    int width;  //layer size
    int height;
    /**
     * LayerManager.paint skips invisible layers entirely.
     */
    boolean visible;  //is this layer visible?

    //constructor, set up image size
    Layer(int wid, int hei) {
        // Package-private, so only subclasses in this package can call it; layers start at 0,0 and
        // visible.
        posX = 0;
        posY = 0;
        width = wid;
        height = hei;

        visible = true;
    }

    //set position of the layer
    public final void setPosition(int x, int y) {
        // through move, so a Sprite's collision rectangle moves with it
        move(x - posX, y - posY);
    }

    //move
    public void move(int dx, int dy) {
        // Relative to the current position, with no bounds applied.
        posX += dx;
        posY += dy;
    }

    //get position of the layer
    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    //set the visability of the layer
    public void setVisible(boolean b) {
        visible = b;
    }

    public final boolean isVisible() {
        return visible;
    }

    //override when need drawing
    public abstract void paint(Graphics g, int x, int y);
}
