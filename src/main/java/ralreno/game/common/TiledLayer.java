/*
 * Holds a rows-by-columns grid of tile numbers, drawn from one tile sheet cut into equal tiles. A
 * cell of 0 is empty, and a positive value n is the sheet's tile n, counted from 1 in row-major
 * order. A negative value -k names animated slot k-1, which getAnimatedTile resolves to a static
 * tile. createStaticSet cuts the sheet and sets the pixel size, and paint draws only the cells the
 * current clip reaches, each through its own clip. getCells and setCells copy the grid to and from
 * a flat row-major array.
 */
package ralreno.game.common;

import Engine.EWindow.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledLayer extends Layer {
    private int tileHeight;
    private int tileWidth;
    private int rows;
    private int columns;
    /**
     * Tile numbers indexed [row][col]; setCell checks the allowed range.
     */
    private int[][] cells;
    Image tileImage;
    private int tileCount;
    /**
     * Pixel offset of each static tile in the sheet, indexed by tile number minus 1.
     */
    int[] tileOffsetX;
    int[] tileOffsetY;
    /**
     * Static tile number for each animated slot; only the first animatedTileCount entries are in
     * use.
     */
    private int[] animatedTiles;
    private int animatedTileCount;

    /**
     * Starts with every cell empty and no animated tiles; the layer size is the number of columns
     * and rows times the tile size.
     */
    public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(columns * tileWidth, rows * tileHeight);

        if (columns <= 0 || rows <= 0) {
            System.out.println("CTiledLayer::CTiledLayer: columns,rows illegal.");
            throw new IllegalArgumentException("CTiledLayer::CTiledLayer: columns,rows illegal.");
        }

        this.rows = rows;
        this.columns = columns;
        cells = new int[rows][columns];
        createStaticSet(image, tileWidth, tileHeight, true);
    }

    public final int getAnimatedTile(int animatedTileIndex) {
        // Maps -1 to slot 0, -2 to slot 1, and so on.
        animatedTileIndex = -animatedTileIndex - 1;

        if (animatedTileIndex < 0 || animatedTileIndex >= animatedTileCount) {
            System.out.println("CTiledLayer::getAnimatedTile: animatedTileIndex out of bounds.");
            throw new ArrayIndexOutOfBoundsException("CTiledLayer::getAnimatedTile: animatedTileIndex out of bounds.");
        }

        return animatedTiles[animatedTileIndex];
    }

    public final void setCell(int col, int row, int tileIndex) {
        if (col < 0 || row < 0 || col >= columns || row >= rows) {
            System.out.println("CTiledLayer::setCell: col,row out of bounds.");
            throw new ArrayIndexOutOfBoundsException("CTiledLayer::setCell: col,row out of bounds.");
        }

        // Positive numbers must be 1..tileCount and negative ones -1..-animatedTileCount; 0 clears
        // the cell.
        if (tileIndex > 0) {
            if (tileIndex > tileCount) {
                System.out.println("CTiledLayer::setCell: tileIndex out of bounds.");
                throw new ArrayIndexOutOfBoundsException("CTiledLayer::setCell: tileIndex out of bounds.");
            }
        } else if (tileIndex < 0) {
            if (-tileIndex - 1 >= animatedTileCount) {
                System.out.println("CTiledLayer::setCell: tileIndex out of bounds.");
                throw new ArrayIndexOutOfBoundsException("CTiledLayer::setCell: tileIndex out of bounds.");
            }
        }
        cells[row][col] = tileIndex;
    }

    public final void paint(Graphics g, int dx, int dy) {
        if (g == null) {
            System.out.println("CTiledLayer::paint: g null pointer.");
            throw new NullPointerException("CTiledLayer::paint: g null pointer.");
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

        // Dividing by the tile size turns the clip into a row and column range, and the +1 covers
        // a partly visible last tile. clipY 0, clipHeight 100, posY -20 and tile height 16 give
        // rows 1 up to 8, exclusive.
        int startRow = (clipY - posY) / tileHeight;
        int endRow = (clipY + clipHeight - posY) / tileHeight + 1;
        int startCol = (clipX - posX) / tileWidth;
        int endCol = (clipX + clipWidth - posX) / tileWidth + 1;

        // Clamping keeps the range inside the grid when the clip reaches past the layer's edges.
        if (startRow < 0) {
            startRow = 0;
        }
        if (endRow > rows) {
            endRow = rows;
        }
        if (startCol < 0) {
            startCol = 0;
        }
        if (endCol > columns) {
            endCol = columns;
        }

        int rowY = posY + startRow * tileHeight;
        for (int row = startRow; row < endRow; ++row) {
            int colX = posX + startCol * tileWidth;
            for (int col = startCol; col < endCol; ++col) {
                int index = cells[row][col];

                if (index != 0) {
                    if (index < 0) {
                        index = getAnimatedTile(index);
                    }
                    // Tile numbers start at 1 while the offset arrays start at 0.
                    index = index - 1;
                    int sourceX = tileOffsetX[index];
                    int sourceY = tileOffsetY[index];

                    if (Rect.intersects(colX, rowY, tileWidth, tileHeight, clipX, clipY, clipWidth, clipHeight)) {
                        // The clip is reset to the caller's before each tile because clipRect only
                        // narrows the current clip, so the previous tile's clip would otherwise
                        // hide this one.
                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                        g.clipRect(colX, rowY, tileWidth, tileHeight);
                        // Shifting the whole sheet by the tile's offset places that tile in the
                        // cell, and the cell clip hides the rest.
                        g.drawImage(tileImage, colX - sourceX, rowY - sourceY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                colX += tileWidth;
            }
            rowY += tileHeight;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Cuts the sheet into tiles numbered row by row and sets the layer's pixel size. With renew,
     * every cell and animated slot is cleared. Otherwise cells survive unless the new sheet has
     * fewer tiles, since they could then name tiles that no longer exist.
     */
    private void createStaticSet(Image image, int tileWidth, int tileHeight, boolean renew) {
        if (image == null) {
            System.out.println("CTiledLayer::createStaticSet: image null pointer.");
            throw new NullPointerException("CTiledLayer::createStaticSet: image null pointer.");
        } else if (tileWidth <= 0 || tileHeight <= 0) {
            System.out.println("CTiledLayer::createStaticSet: tileWidth,tileHeight illegal.");
            throw new IllegalArgumentException("CTiledLayer::createStaticSet: tileWidth,tileHeight illegal.");
        }

        tileImage = image;
        this.tileHeight = tileHeight;
        this.tileWidth = tileWidth;
        width = columns * tileWidth;
        height = rows * tileHeight;

        int tileRows = image.getHeight() / tileHeight;
        int tileColumns = image.getWidth() / tileWidth;
        // The sheet must divide exactly into whole tiles.
        if (tileRows * tileHeight != image.getHeight() || tileColumns * tileWidth != image.getWidth()) {
            System.out.println("CTiledLayer::createStaticSet: tileWidth,tileHeight illegal.");
            throw new IllegalArgumentException("CTiledLayer::createStaticSet: tileWidth,tileHeight illegal.");
        }

        int count = tileRows * tileColumns;

        // Offset arrays are reused when the tile count is unchanged, since each slot is
        // overwritten below.
        if (renew || count != tileCount) {
            tileOffsetX = new int[count];
            tileOffsetY = new int[count];
        }

        int index = 0;
        int offsetY = 0;
        for (int y = 0; y < tileRows; ++y) {
            int offsetX = 0;
            for (int x = 0; x < tileColumns; ++x) {
                tileOffsetY[index] = offsetY;
                tileOffsetX[index] = offsetX;
                ++index;
                offsetX += tileWidth;
            }
            offsetY += tileHeight;
        }

        if (renew) {
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < columns; ++col) {
                    cells[row][col] = 0;
                }
            }
            animatedTileCount = 0;
        } else if (count < tileCount) {
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < columns; ++col) {
                    cells[row][col] = 0;
                }
            }
            animatedTileCount = 0;
            animatedTiles = null;
        }
        // Assigned last because the shrink check above compares against the old count.
        tileCount = count;
    }

    /**
     * Flattens the grid row by row, so cell (col, row) lands at row * columns + col.
     */
    public final int[] getCells() {
        int cellValues[] = new int[columns * rows];

        int index = 0;
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                cellValues[index] = cells[y][x];
                ++index;
            }
        }

        return cellValues;
    }

    /**
     * Returns false and leaves the grid untouched when the array length is not columns * rows;
     * otherwise fills the grid in the same row-major order that getCells uses.
     */
    public final boolean setCells(int cellValues[]) {
        if (cellValues.length != columns * rows) {
            return false;
        }

        int index = 0;
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                cells[y][x] = cellValues[index];
                ++index;
            }
        }

        return true;
    }
}
