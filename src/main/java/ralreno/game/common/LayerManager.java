/*
 * Keeps an ordered array of Layers and draws them through a view window. insertLayer and
 * removeLayer rebuild the array at its exact size on each change; a layer that is already held is
 * moved rather than added twice. setViewWindow sets the window's size and the world offset at its
 * top-left. paint narrows the clip to the window, draws each visible layer whose bounds meet the
 * clip, shifted by the negated offset, from the last index to index 0 so that index 0 ends on top,
 * and then restores the caller's clip.
 */
package ralreno.game.common;

import Engine.EWindow.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * layer manager
 */
public class LayerManager {  //takes a group of Layers and lay them up, easy management

    /**
     * Equals layers.length after every change, because the arrays are rebuilt at exact size;
     * layers starts out null with a count of 0.
     */
    private int layerCount;  //loaded number
    private Layer[] layers;

    /**
     * World coordinate shown at the window's top-left; layers are painted at its negation.
     */
    protected int viewOffsetX;  //window origin margin
    protected int viewOffsetY;
    protected int viewWidth;  //window size
    protected int viewHeight;

    //constructor, prepare empty group
    public LayerManager() {
        layerCount = 0;

        viewOffsetX = 0;
        viewOffsetY = 0;
        // With no setViewWindow call, the window places no real limit and clipping is left to the
        // caller's clip.
        viewWidth = Integer.MAX_VALUE;
        viewHeight = Integer.MAX_VALUE;
    }

    //insert the given Layer at specified position in this manager's ordered collection
    public final void insertLayer(Layer layer,
                                  int index) {
        addLayerAt(layer, index);
    }

    //get the given Layer's index in the ordered collection
    public final int getLayerIndex(Layer layer) {
        // Stays -1 when the layer is not held; matching is by reference.
        int index = -1;

        if (layer == null) {
            System.out.println(
                    "CLayerManager::getLayerIndex: l null pointer.");
            throw new NullPointerException(
                    "CLayerManager::getLayerIndex: l null pointer.");
        }

        for (int i = 0; i < layerCount; i++) {
            if (layers[i] == layer) {
                index = i;
                break;
            }
        }

        return index;
    }

    //remove the given Layer
    public final void removeLayer(Layer layer) {
        removeLayerImpl(layer);
    }

    //paint, paint from the end to the beginning
    public void paint(Graphics g, int x, int y) {

        if (g == null) {
            System.out.println("CLayerManager::paint: g null pointer.");
            throw new NullPointerException(
                    "CLayerManager::paint: g null pointer.");
        }

        // Saved so that the caller's clip can be put back after drawing.
        int gclipX = g.getClipX(),
                gclipY = g.getClipY(),
                gclipW = g.getClipWidth(),
                gclipH = g.getClipHeight();

        // Intersects the current clip with the window placed at (x, y).
        g.clipRect(x, y, viewWidth, viewHeight);

        // The clip is moved into world coordinates by adding the offset, so it can be compared
        // with the layer positions.
        int gclipX2 = g.getClipX() + viewOffsetX,
                gclipY2 = g.getClipY() + viewOffsetY,
                gclipW2 = g.getClipWidth(),
                gclipH2 = g.getClipHeight();

        // Runs from the last index down to 0, so lower indices are painted later and appear above.
        for (int n = layerCount - 1; n >= 0; n--) {
            if (!layers[n].isVisible()) {
                continue;
            }

            if (Rect.intersects(
                    layers[n].getX(), layers[n].getY(),
                    layers[n].getWidth(), layers[n].getHeight(),
                    gclipX2, gclipY2, gclipW2, gclipH2)) {
                layers[n].paint(g, -viewOffsetX, -viewOffsetY);
            }
        }

        // Puts back the clip saved at the start.
        g.setClip(gclipX, gclipY, gclipW, gclipH);
    }

    //set the position and size of the manager's view window,
    //the window offset shows which part of the elements will not be cropped and displayed
    public final void setViewWindow(int winOffX,  //window origin margin
                                    int winOffY,
                                    int winWid,  //window size
                                    int winHei) {

        // A zero size is accepted; only a negative size throws.
        if (winWid < 0 || winHei < 0) {
            System.out.println("CLayerManager::setViewWindow: " +
                    "width,height illegal.");
            throw new IllegalArgumentException("CLayerManager::setViewWindow: " +
                    "width,height illegal.");
        }

        viewOffsetX = winOffX;
        viewOffsetY = winOffY;
        viewWidth = winWid;
        viewHeight = winHei;
    }

    private void addLayerAt(Layer layer,
                            int index) {

        if (layer == null) {
            System.out.println("CLayerManager::addImpl: l null pointer.");
            throw new NullPointerException(
                    "CLayerManager::addImpl: l null pointer.");
        }

        if (index < 0 || index > layerCount) {
            System.out.println("CLayerManager::addImpl: index out of bounds.");
            throw new ArrayIndexOutOfBoundsException(
                    "CLayerManager::addImpl: index out of bounds.");
        }

        // A layer that is already held is first removed; if it sat before index, index drops by
        // one to make up for the shift. For [A,B,C], inserting A at 3 removes it to give [B,C],
        // index becomes 2, and the result is [B,C,A].
        for (int n = 0; n < layerCount; n++) {
            if (layers[n] == layer) {
                removeAt(n);

                if (n < index) {
                    index--;
                }

                break;
            }
        }

        // Each insert copies the whole array into a new one that is one slot longer.
        Layer disLis[] = new Layer[layerCount + 1];

        for (int n = 0; n < index; n++) {
            disLis[n] = layers[n];
        }

        disLis[index] = layer;

        for (int n = index; n < layerCount; n++) {
            disLis[n + 1] = layers[n];
        }

        layers = disLis;
        layerCount++;
    }

    private void removeLayerImpl(Layer layer) {

        if (layer == null) {
            System.out.println("CLayerManager::removeImpl: l null pointer.");
            throw new NullPointerException(
                    "CLayerManager::removeImpl: l null pointer.");
        }

        // Removing a layer that is not held does nothing.
        for (int n = 0; n < layerCount; n++) {
            if (layers[n] == layer) {
                removeAt(n);
                break;
            }
        }
    }

    /**
     * The caller must pass 0 <= index < layerCount; the array shrinks by exactly one.
     */
    protected final void removeAt(int index) {
        Layer disLis[] = new Layer[layerCount - 1];

        for (int n = 0; n < index; n++) {
            disLis[n] = layers[n];
        }
        for (int n = index; n < layerCount - 1; n++) {
            disLis[n] = layers[n + 1];
        }

        layers = disLis;
        layerCount--;
    }
}
