/*
 * Builds a map from tagged text: each numbered layer section becomes a TiledLayer, and an optional
 * event section becomes the MapInfo grid. loadMap drives the work, passing each body to
 * readLayerData, which fills one reused LayerData with a size header and row-major cell bytes. The
 * layers and layerOnTop vectors are filled in step, so index i in one matches index i in the
 * other. FileParser keeps a search offset that loadMap reads right after each layer lookup, so the
 * next layer search resumes after the current one.
 */
package Game.map;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import Game.GFileSystem.FileParser;
import Game.GFileSystem.ResourceOpener;
import Game.GResource.ImageUtil;
import ralreno.game.common.TiledLayer;

public final class LayerMap {
	public Vector layers;
	/**
	 * Holds an Integer "top" value for each entry in layers, at the same index; only loadMap adds
	 * to it.
	 */
	public Vector layerOnTop;
	/**
	 * Stays null until loadMap finds an event section.
	 */
	public MapInfo grid;
	
	public LayerMap () {
		this.layers = new Vector();
		this.layerOnTop = new Vector();
	}	
	
	public final void addLayer(TiledLayer layer) {
		if (layer == null) {
			System.out.println("CMap::append: layer null pointer.");
			
			throw new NullPointerException("CMap::append: layer null pointer.");
		}
		
		this.layers.addElement(layer);
	}
		
	public final int layerCount() {
		return this.layers.size();
	}
		
	public final TiledLayer getLayer(int index) {
		if (index < 0 || index >= this.layers.size()) {
			System.out.println("CMap::getLayer: index illegal.");
			
			throw new IllegalArgumentException("CMap::getLayer: index illegal.");
		}
		
		return (TiledLayer) this.layers.elementAt(index);
	}
	
	/**
	 * The index is checked against layers but read from layerOnTop. So the layer at that index
	 * must have been added by loadMap, not by addLayer alone.
	 */
	public final boolean isLayerOnTop(int index) {
		if (index < 0 || index >= this.layers.size()) {
			System.out.println("CMap::getLayerOrder: index illegal.");
			
			throw new IllegalArgumentException("CMap::getLayerOrder: index illegal.");
		}
		
		return ((Integer) this.layerOnTop.elementAt(index)).intValue() != 0;
	}
		
	/**
	 * Throws NullPointerException if no event section has been loaded.
	 */
	public final void setCellType(int col, int row, byte value) {
		this.grid.setCellType(col, row, value);
	}
	
	/**
	 * Reads four ints (columns, rows, cell width, cell height), then rows*columns cell bytes in
	 * row-major order. For example, 20 columns by 15 rows reads 300 bytes. Returns false when the
	 * file ends before those bytes.
	 */
	public final boolean readLayerData(String data, LayerData layerData) {
		if (layerData == null) {
			System.out.println("CMap::readLayerFile: data illegal.");
			throw new IllegalArgumentException("CMap::readLayerFile: data illegal.");
		}

		DataInputStream dis = ResourceOpener.openFile(data);

		try {
			layerData.columns = dis.readInt();
			layerData.rows = dis.readInt();
			layerData.cellWidth = dis.readInt();
			layerData.cellHeight = dis.readInt();
			
			int i = layerData.rows * layerData.columns;

			layerData.cells = new byte[i];
			dis.readFully(layerData.cells);
			return true;
		} catch (EOFException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
		
		return true;
	}

	public final boolean loadMap(String data) {
		String layers = FileParser.getTagText(data, "layers");
		
		int layerId = FileParser.getAttrInt(layers, "layer");
		
		LayerData layerData = new LayerData();

		while (layerId >= 0) {
			String layerName;
			// Pads ids below 10 to two digits: id 3 looks up "layer03", and id 12 looks up
			// "layer12".
			if (layerId < 10) {
				layerName = new StringBuffer().append("layer0").append(layerId).toString();
			}
			else {
				layerName = new StringBuffer().append("layer").append(layerId).toString();
			}
		
			String layer = FileParser.getTagText(layers, layerName);
			// This is read before the nested image and body lookups, which would move the parser's
			// offset.
			int layerPos = FileParser.getEndOffset();
			if (layer != null) {
				// 讀圖檔名
				String imgName = FileParser.getTagText(layer, "image");
				// 讀圖素
				Image img = ImageUtil.getCachedImage(imgName);
				// 讀圖層內容
				String body = FileParser.getTagText(layer, "body");			
				this.readLayerData(body, layerData);
				// 將圖層內容放入tiled
				TiledLayer tiled = new TiledLayer(layerData.columns, layerData.rows, img, layerData.cellWidth, layerData.cellHeight);
				// cellIndex walks the bytes in file order, so it equals r*columns+c; with 20
				// columns, cell (c=3, r=2) is byte 43. Zero bytes are skipped and never passed to
				// setCell.
				int cellIndex = 0;
				for (int r = 0; r < layerData.rows; ++r) {
					for (int c = 0; c < layerData.columns; ++c) {
						if (layerData.cells[cellIndex] != 0) {
							tiled.setCell(c, r, layerData.cells[cellIndex]);
						}
						cellIndex++;
					}
				}
				this.addLayer(tiled);
				int top = FileParser.getTagInt(layer, "top");
				this.layerOnTop.addElement(new Integer(top));
			}

			// Drops the last layer's array before the next read allocates a new one.
			layerData.cells = null;

			// The search starts past the current layer's tag, so ids need not be consecutive. The
			// loop ends when a negative id comes back.
			layerId = FileParser.findAttrInt(layers, "layer", layerPos);
		}

		String event = FileParser.getTagText(data, "event");
		if (event != null) {
			
			// Reuses the same LayerData as the layers, so its header and cells are overwritten
			// here.
			this.readLayerData(FileParser.getTagText(event, "body"), layerData);
			this.grid = new MapInfo(layerData.columns, layerData.rows, layerData.cellWidth, layerData.cellHeight);
			int cellIndex = 0;
			
			for (int r = 0; r < layerData.rows; ++r) {
				for (int c = 0; c < layerData.columns; ++c) {
					if (layerData.cells[cellIndex] != 0) {
						this.grid.setCellType(c, r, layerData.cells[cellIndex]);
					}
					cellIndex++;
				}
			}
		}

		return true;
	}
	
	/**
	 * A single instance per loadMap call is refilled by every readLayerData call.
	 */
	final static class LayerData {
		int cellWidth;
		int cellHeight;
		int columns;
		int rows;
		byte[] cells;
	}
}
