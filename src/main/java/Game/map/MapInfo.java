package Game.map;

/**
 * Map 事件用
 */
public final class MapInfo {
	/**
	 * Indexed [row][col].
	 */
	private byte[][] cells;
	private int rows;
	private int columns;
	private int cellWidth;
	private int cellHeight;

	public MapInfo(int columns, int rows, int cellWidth, int cellHeight) {
		if (columns <= 0 || rows <= 0) {
			System.out
					.println("CMapInfo::CMapInfo: columns, rows illegal.");

			throw new IllegalArgumentException(
					"CMapInfo::CMapInfo: columns, rows illegal.");
		}
		this.rows = rows;
		this.columns = columns;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;

		// 新增byte陣列
		this.cells = new byte[rows][columns];

		int r;
		for (r = 0; r < rows; ++r) {
			for (int c = 0; c < columns; c++) {
				this.cells[r][c] = 0;
			}
		}
	}

	/**
	 * cell寬度
	 * @return
	 */
	public final int getCellWidth() {
		return cellWidth;
	}

	/**
	 * cell高度
	 * @return
	 */
	public final int getCellHeight() {
		return cellHeight;
	}

	/**
	 * 取得Column長度
	 * @return
	 */
	public final int getColumns() {
		return columns;
	}

	/**
	 * 取得rows長度
	 * @return
	 */
	public final int getRows() {
		return rows;
	}

	/**
	 * 取得地圖像素寬度
	 * @return 地圖像素寬度.
	 */
	public final int getPixelWidth() {
		return columns * cellWidth;
	}

	/**
	 * 取得地圖像素高度
	 * @return 地圖像素高度.
	 */
	public final int getPixelHeight() {
		return rows * cellHeight;
	}

	/**
	 * 設定cell屬性.
	 * @param col colums位置
	 * @param row rows位置
	 * @param info 屬性值
	 */
	public final void setCellType(int col, int row, byte info) {
		// Writes outside the grid throw, whereas getTileType clamps instead.
		if (col < 0 || row < 0 || col >= this.columns || row >= this.rows) {
			System.out
					.println("CMapInfo::setCellInfo: col,row out of bounds.");

			throw new IndexOutOfBoundsException(
					"CMapInfo::setCellInfo: col,row out of bounds.");
		}

		this.cells[row][col] = info;
	}
	
	/**
	 * 取得指定col,row的屬性欄位值
	 * @param col colums位置
	 * @param row rows位置
	 * @return 屬性值.
	 */
	public final byte getTileType(int col, int row) {
		// Out-of-range coordinates clamp to the nearest edge. With 10 columns, col -3 reads column
		// 0 and col 12 reads column 9.
		int c = col;
		int r = row;
		if (c < 0)
			c = 0;
		if (c >= this.columns)
			c = this.columns - 1;
		if (r < 0)
			r = 0;
		if (r >= this.rows) {
			r = this.rows - 1;
		}
		return this.cells[r][c];
	}

	/**
	 * 拷貝cell資訊到Map物件裡.
	 * @param info 屬性來源陣列
	 */
	public final void copyCells(byte[][] info) {
		// The rows and the columns must both match.
		if (info == null || info.length != this.rows || info[0].length != this.columns) {
			System.out
					.println("CMapInfo::copyCellsInfo: size of cellInfo must same as size of CScene cells.");

			throw new IllegalArgumentException(
					"CMapInfo::copyCellsInfo: size of cellInfo must same as size of CScene cells.");
		}

		for (int r = 0; r < info.length; ++r)
			for (int c = 0; c < info[r].length; ++c)
				this.cells[r][c] = info[r][c];
	}

	/**
	 * 取得cell列表.
	 * @return cell陣列
	 */
	public final byte[][] getCells() {
		// Returns the internal array itself, so writes through it change this map and skip the
		// bounds check.
		return this.cells;
	}
	
	/**
	 * 找出起始cell的位置 [col，row]
	 */
	public final int[] findStartCell() {
		// Scans row by row and returns the first cell equal to 10. If there is none, it returns
		// [0,0], which looks the same as a match at the top-left cell.
		int[] pos = new int[2];
		pos[0] = 0;
		pos[1] = 0;
		for (int r = 0; r < this.rows; ++r) {
			for (int c = 0; c < this.columns; ++c) {
				if (this.cells[r][c] == 10) {
					pos[0] = c;
					pos[1] = r;
					return pos;
				}
			}
		}
		return pos;
	}
	
	/**
	 * 找出結束cell的位置 [col，row]
	 */
	public final int[] findEndCell() {
		// Same scan as findStartCell, but for the first cell equal to 11, with the same [0,0]
		// result when none is found.
		int[] pos = new int[2];
		pos[0] = 0;
		pos[1] = 0;
		for (int r = 0; r < this.rows; ++r) {
			for (int c = 0; c < this.columns; ++c) {
				if (this.cells[r][c] == 11) {
					pos[0] = c;
					pos[1] = r;
					return pos;
				}
			}
		}
		return pos;
	}
}
