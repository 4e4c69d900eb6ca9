/*
 * Runs one puzzle level on top of the engine's layer manager. loadScene and loadLevel read a level
 * config, its tile map and the movable things, sort those things into eight HUD slots by type
 * code, and spawn the fixed devices marked on the map's event grid. The player moves a cursor
 * between the HUD row at y 191 and the map; onAction, findFreeThing and the moveCursor methods
 * pick things up, carry them and write their type code into the event grid, while the slot counts
 * track the things still on the HUD. respawnPlayer snapshots the event grid and starts the player,
 * and resetLevel restores the tiles and grid and sends held things back. The tile-coordinate
 * methods such as activateAt, chargeAt and pressAt let callers act on the device at a cell, and
 * paint, paintHud and update do nothing until loadLevel has set ready.
 */
package Game.scene;

import Engine.EWindow.Rect;
import Game.GFileSystem.FileParser;
import Game.GResource.ImageUtil;
import Game.GUI.CursorSprite;
import Game.map.LayerMap;
import Game.npc.PlayerActor;
import Game.thing.Actor;
import Game.thing.Switch;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ralreno.game.common.Layer;
import ralreno.game.common.LayerManager;
import ralreno.game.common.TiledLayer;

/**
 * Main scene manager that loads a level, owns all sprites, and delegates paint to the engine's
 * layer system.
 */
public final class LevelScene extends LayerManager {

  /**
   * Set by loadLevel. Its grid is the event map that cursor placement, spawnMapThings and findTile
   * read and write, and its last tile layer is the one savedData holds for resets.
   */
  public LayerMap map;

  /**
   * Created once by loadPlayer and kept across later loads, which only reset its state to 0.
   */
  public PlayerActor player;

  /**
   * Gates player.tick in update; respawnPlayer sets it, while loadPlayer and resetLevel clear it.
   */
  public boolean playerReady;
  
  /**
   * Every movable thing read from the level config, in load order. cursor.state holds an index
   * into this vector while a thing is held, so removing or reordering elements would make that
   * index point at a different thing.
   */
  public Vector things;

  // Things categorized by slot type
  public Vector slot1Things;

  public Vector slot2Things;

  public Vector slot3Things;

  public Vector slot4Things;

  public Vector slot5Things;

  public Vector slot6Things;

  public Vector slot7Things;

  public Vector slot8Things;

  // Number of things still available in each slot
  public int slot1Count;
  public int slot2Count;
  public int slot3Count;
  public int slot4Count;
  public int slot5Count;
  public int slot6Count;
  public int slot7Count;
  public int slot8Count;

  /**
   * Created fresh by loadScene; spawnMapThings loads, places and positions it from the code-11
   * cell and presses it once for each code-16 cell.
   */
  public Switch exitDoor;
  /**
   * Fixed springs spawned from map codes 8 and 9; useAt searches them after slot1Things, and
   * update and refreshThings visit them every time.
   */
  public Vector springs;
  /**
   * Searched by useAt after slot2Things, updated by update and reactivated by refreshThings like
   * the other device lists.
   */
  public Vector pulleys;
  /**
   * Map-spawned things from code 18 ("fixbroken"); activateAt, chargeAt and isReadyAt search them
   * after slot3Things.
   */
  public Vector brokenThings;
  /**
   * Map-spawned switches from code 5; pressAt toggles one only when no slot-4 thing sits on the
   * same tile.
   */
  public Vector switches;
  /**
   * Moves between the map and the HUD row at y 191. Its holding field carries the held thing's
   * type (0 for none) and its state field the held thing's index in things (-1 for none).
   */
  public CursorSprite cursor;
  /**
   * Created by loadScene; placeThing sets its mode when a level-3 layer is added, so it must exist
   * before the player is placed.
   */
  public Camera camera;
  /**
   * Clip dimensions of the last paint
   */
  public int clipWidth;
  public int clipHeight;
  // Per-level layer counts used to find insertion positions
  private int[][] layerCounts;

  // Tile map data (saved snapshot)
  private int[] savedData;
  private byte[][] tileSnapshot;
  /**
   * Set at the end of a successful loadLevel; paint, paintHud and update return at once while it
   * is false.
   */
  boolean ready = false;
  /**
   * Clip rectangle used while painting the scene
   */
  Rect viewport;
  /**
   * Digit strip that paintHud draws beside each slot column, fetched through the image cache when
   * the scene is constructed.
   */
  private Image numbersImage;

  public LevelScene() {
    // Row 0 counts layers placed unsorted and row 1 layers placed sorted, one column per level 0
    // to 3; placeThing sums these to find where a new layer goes and removeThing lowers them.
    layerCounts = new int[2][4];
    for (int i = 0; i < 4; i++) {
      layerCounts[0][i] = 0;
      layerCounts[1][i] = 0;
    }

    this.map = null;
    this.savedData = null;
    this.tileSnapshot = null;
    this.player = null;
    this.cursor = null;

    this.slot1Count = 0;
    this.slot2Count = 0;
    this.slot3Count = 0;
    this.slot4Count = 0;
    this.slot5Count = 0;
    this.slot6Count = 0;
    this.slot7Count = 0;
    this.slot8Count = 0;
    this.things = new Vector();
    this.slot1Things = new Vector();
    this.slot2Things = new Vector();
    this.slot3Things = new Vector();
    this.slot4Things = new Vector();
    this.slot5Things = new Vector();
    this.slot6Things = new Vector();
    this.slot7Things = new Vector();
    this.slot8Things = new Vector();
    this.exitDoor = null;
    this.springs = new Vector();
    this.pulleys = new Vector();
    this.brokenThings = new Vector();
    this.switches = new Vector();
    this.camera = null;
    // The clip defaults match the 176 by 208 viewport until the first paint records the caller's
    // real clip.
    this.clipWidth = 176;
    this.clipHeight = 208;
    this.viewport = new Rect(0, 0, 176, 208);
    this.numbersImage = ImageUtil.getCachedImage("/UI/numbers.png");
  }

  /**
   * Clip to the fixed viewport and paint the game layers.
   */
  public final void paint(Graphics graphics, int scrollX, int scrollY) {
    // Before loadLevel has finished there are no layers, map or cursor to draw, so painting is
    // skipped.
    if (!this.ready) {
      return;
    }
    // Records the caller's clip size before it is replaced by the viewport below.
    this.clipWidth = graphics.getClipWidth();
    this.clipHeight = graphics.getClipHeight();

    int savedX = graphics.getClipX();
    int savedY = graphics.getClipY();
    int savedW = graphics.getClipWidth();
    int savedH = graphics.getClipHeight();

    // Layers are drawn only inside the viewport, whatever clip the caller passed in.
    graphics.setClip(this.viewport.x, this.viewport.y, this.viewport.width, this.viewport.height);
    super.paint(graphics, scrollX, scrollY);

    // Restores the caller's clip so later drawing on the same Graphics is not cut to the viewport.
    graphics.setClip(savedX, savedY, savedW, savedH);
  }

  /**
   * Paint the inventory HUD bar and the cursor while it is on the HUD row.
   */
  public final void paintHud(Graphics graphics, int scrollX, int scrollY) {
    if (!this.ready) {
      return;
    }
    this.clipWidth = graphics.getClipWidth();
    this.clipHeight = graphics.getClipHeight();

    int savedX = graphics.getClipX();
    int savedY = graphics.getClipY();
    int savedW = graphics.getClipWidth();
    int savedH = graphics.getClipHeight();

    graphics.setClip(this.viewport.x, this.viewport.y, this.viewport.width, this.viewport.height);
    graphics.setColor(255, 0, 0);

    // The first slot column starts at x 26 + 18 = 44 and row 190, the positions layoutSlots gives
    // slot things, shifted by the scroll arguments.
    int slotX = scrollX + 26 + 18;
    int slotY = scrollY + 190;

    // A column is reserved whenever the slot has things, even when every one of them has been
    // taken out and the count is 0, so columns keep the x positions layoutSlots assigned; the
    // things and their digit are drawn only while the count is positive.
    if (this.slot1Count != 0 || this.slot1Things.size() != 0) {
      if (this.slot1Count > 0) {
        for (int i = 0; i < this.slot1Things.size(); i++) {
          // Things with atSpawn false are skipped; findFreeThing clears it on the thing picked
          // up.
          if (((Actor) this.slot1Things.elementAt(i)).atSpawn) {
            ((Actor) this.slot1Things.elementAt(i)).paint(graphics, scrollX, scrollY);
          }
        }
        // The index passed for numbersImage is the count minus one, so a count of 3 passes 2; the
        // digit sits 2 pixels inside the column.
        ImageUtil.drawImageClippedH(graphics, this.numbersImage, slotX + 2, slotY + 2, 8, 6, this.slot1Count - 1);
      }
      // Each occupied slot moves the next column 18 pixels to the right.
      slotX += 18;
    }
    if (this.slot2Count != 0 || this.slot2Things.size() != 0) {
      if (this.slot2Count > 0) {
        for (int i = 0; i < this.slot2Things.size(); i++) {
          if (((Actor) this.slot2Things.elementAt(i)).atSpawn) {
            ((Actor) this.slot2Things.elementAt(i)).paint(graphics, scrollX, scrollY);
          }
        }
        ImageUtil.drawImageClippedH(graphics, this.numbersImage, slotX + 2, slotY + 2, 8, 6, this.slot2Count - 1);
      }
      slotX += 18;
    }
    if (this.slot3Count != 0 || this.slot3Things.size() != 0) {
      if (this.slot3Count > 0) {
        for (int i = 0; i < this.slot3Things.size(); i++) {
          if (((Actor) this.slot3Things.elementAt(i)).atSpawn) {
            ((Actor) this.slot3Things.elementAt(i)).paint(graphics, scrollX, scrollY);
          }
        }
        ImageUtil.drawImageClippedH(graphics, this.numbersImage, slotX + 2, slotY + 2, 8, 6, this.slot3Count - 1);
      }
      slotX += 18;
    }
    if (this.slot4Count != 0 || this.slot4Things.size() != 0) {
      if (this.slot4Count > 0) {
        for (int i = 0; i < this.slot4Things.size(); i++) {
          if (((Actor) this.slot4Things.elementAt(i)).atSpawn) {
            ((Actor) this.slot4Things.elementAt(i)).paint(graphics, scrollX, scrollY);
          }
        }
        ImageUtil.drawImageClippedH(graphics, this.numbersImage, slotX + 2, slotY + 2, 8, 6, this.slot4Count - 1);
      }
      slotX += 18;
    }
    if (this.slot5Count != 0 || this.slot5Things.size() != 0) {
      if (this.slot5Count > 0) {
        for (int i = 0; i < this.slot5Things.size(); i++) {
          if (((Actor) this.slot5Things.elementAt(i)).atSpawn) {
            ((Actor) this.slot5Things.elementAt(i)).paint(graphics, scrollX, scrollY);
          }
        }
        ImageUtil.drawImageClippedH(graphics, this.numbersImage, slotX + 2, slotY + 2, 8, 6, this.slot5Count - 1);
      }
      slotX += 18;
    }
    if (this.slot6Count != 0 || this.slot6Things.size() != 0) {
      if (this.slot6Count > 0) {
        for (int i = 0; i < this.slot6Things.size(); i++) {
          if (((Actor) this.slot6Things.elementAt(i)).atSpawn) {
            ((Actor) this.slot6Things.elementAt(i)).paint(graphics, scrollX, scrollY);
          }
        }
        ImageUtil.drawImageClippedH(graphics, this.numbersImage, slotX + 2, slotY + 2, 8, 6, this.slot6Count - 1);
      }
      slotX += 18;
    }
    if (this.slot7Count != 0 || this.slot7Things.size() != 0) {
      if (this.slot7Count > 0) {
        for (int i = 0; i < this.slot7Things.size(); i++) {
          if (((Actor) this.slot7Things.elementAt(i)).atSpawn) {
            ((Actor) this.slot7Things.elementAt(i)).paint(graphics, scrollX, scrollY);
          }
        }
        ImageUtil.drawImageClippedH(graphics, this.numbersImage, slotX + 2, slotY + 2, 8, 6, this.slot7Count - 1);
      }
      slotX += 18;
    }
    if (this.slot8Count != 0 || this.slot8Things.size() != 0) {
      if (this.slot8Count > 0) {
        for (int i = 0; i < this.slot8Things.size(); i++) {
          if (((Actor) this.slot8Things.elementAt(i)).atSpawn) {
            ((Actor) this.slot8Things.elementAt(i)).paint(graphics, scrollX, scrollY);
          }
        }
        ImageUtil.drawImageClippedH(graphics, this.numbersImage, slotX + 2, slotY + 2, 8, 6, this.slot8Count - 1);
      }
    }
    // moveCursorDown takes the cursor and any held thing out of the layer list when they enter the
    // HUD row, so they are drawn here, over the slot contents.
    if (this.cursor.getY() == 191) {
      this.cursor.paint(graphics, scrollX, scrollY);
      if (this.cursor.holding != 0) {
        ((Actor) this.things.elementAt(this.cursor.state)).paint(graphics, scrollX, scrollY);
      }
    }
    graphics.setClip(savedX, savedY, savedW, savedH);
  }

  /**
   * Update the player, things, cursor and camera.
   */
  public final int update(int dt) {
    // Before a level is loaded nothing is updated; both return statements give 0.
    if (!this.ready) {
      return 0;
    }
    // The player is ticked only once respawnPlayer has placed it and set playerReady.
    if (this.player != null && this.playerReady) {
      this.player.tick(dt);
    }

    for (int i = 0; i < this.things.size(); i++) {
      ((Actor) this.things.elementAt(i)).update(dt);
    }
    for (int i = 0; i < this.springs.size(); i++) {
      ((Actor) this.springs.elementAt(i)).update(dt);
    }
    for (int i = 0; i < this.pulleys.size(); i++) {
      ((Actor) this.pulleys.elementAt(i)).update(dt);
    }
    for (int i = 0; i < this.brokenThings.size(); i++) {
      ((Actor) this.brokenThings.elementAt(i)).update(dt);
    }
    for (int i = 0; i < this.switches.size(); i++) {
      ((Actor) this.switches.elementAt(i)).update(dt);
    }
    // The cursor and camera update last, after every thing list has been advanced for this frame.
    this.cursor.updateState();
    this.camera.update(dt);
    return 0;
  }

  /**
   * Insert a layer at the specified level, unless it is already added.
   *
   * @param l        The layer to register
   * @param level    Slot level to insert at
   * @param sorted   Chooses which of the level's two counts the layer is added to
   */
  public final void placeThing(Layer l, int level, boolean sorted) {
    System.out.println("122");
    // A layer already in the list returns before any count changes, so a repeated call cannot skew
    // layerCounts.
    int idx = this.getLayerIndex(l);
    // A layer already in the list returns before any count changes, so a repeated add neither
    // moves it nor skews the counts.
    if (idx >= 0) {
      return;
    }
    // position starts as the number of sorted layers on all lower levels; with sorted counts {2,
    // 1, 0, 1} and level 2 it starts at 3.
    int position = 0;
    for (int j = 0; j < level; j++) {
      position += this.layerCounts[1][j];
    }

    // Level 3 counts in both rows and goes right after the sorted layers of levels 0 to 2; adding
    // it also sets the camera's mode to 0, so camera must already exist.
    if (level == 3) {
      this.layerCounts[0][level]++;
      this.layerCounts[1][level]++;
      this.camera.mode = 0;
    } else if (sorted) {
      // A sorted layer is inserted at the front of its own level's sorted group, ahead of earlier
      // sorted layers of that level.
      this.layerCounts[1][level]++;
    } else {
      // An unsorted layer goes after every sorted layer of levels 0 to 2 and after the unsorted
      // layers of levels above it. Example: sorted {2, 1, 1, 0}, unsorted {3, 0, 0, 1} and level 1
      // give 2 + 1 + 1 + 1 + 0 = 5, ahead of earlier unsorted layers of levels 1 and 0.
      for (int j = level; j < 3; j++) {
        position += this.layerCounts[1][j];
      }
      for (int j = 3; j > level; j--) {
        position += this.layerCounts[0][j];
      }
      this.layerCounts[0][level]++;
    }

    this.insertLayer(l, position);
  }

  /**
   * Remove a layer and update the level counts.
   *
   * @param l The layer to remove
   */
  public final void removeThing(Layer l) {
    System.out.println("123");
    // A layer that is not in the list is ignored and the counts stay untouched.
    int index = this.getLayerIndex(l);
    if (index < 0) {
      return;
    }
    this.removeLayer(l);

    // The removed layer's old index is matched against the sorted groups of levels 0 to 2 in
    // order, and the group it fell in loses one. Example: sorted {2, 1, 1} and index 2 give 0
    // after level 0 and -1 at level 1, so level 1's sorted count drops.
    int i = 0;
    while (i < 3) {
      index -= this.layerCounts[1][i];

      if (index < 0) {
        this.layerCounts[1][i]--;
        break;
      }
      i++;
    }
    if (i < 3) {
      return;
    }
    if (index < 0) {
      return;
    }
    // An index beyond those three sorted groups lowers the unsorted count of level 0.
    if (index >= 0) {
      this.layerCounts[0][0]--;
    }
  }

  // ── Scene Loading ──────────────────────────────────────────

  /**
   * Load a level scene from the specified configuration file.
   *
   * @param fileName Path to the level configuration file
   * @return true if the scene loaded successfully
   */
  public final boolean loadScene(String fileName) {
    // A new camera and exit door are made on every load, before loadLevel, because placeThing and
    // spawnMapThings dereference them.
    this.camera = new Camera(this);
    this.exitDoor = new Switch(this);
    boolean ok = false;
    // Names not ending in "cfg" load nothing and the call returns false.
    if (fileName.endsWith("cfg")) {
      ok = this.loadLevel(fileName);
    }
    System.gc();
    return ok;
  }

  /**
   * Load a level from its configuration file.
   *
   * @param fileName Level configuration file path
   * @return true if the level loaded successfully
   */
  public final boolean loadLevel(String fileName) {
    // The shared things config is read once and handed to every Actor.load here and to
    // spawnMapThings.
    String thingsCfg = FileParser.readFile("/things.cfg", null);

    String cfg;
    // A missing level file or a map that fails to load returns false before ready is set, leaving
    // ready as it was.
    if ((cfg = FileParser.readFile(fileName, null)) == null) {
      return false;
    }
    String mapFile = FileParser.getTagText(cfg, "map");
    this.map = new LayerMap();

    if (!this.map.loadMap(mapFile)) {
      return false;
    }

    // Snapshot the basic tile layer for level reset
    int[] basicTiles = ((TiledLayer) this.map.layers.elementAt(this.map.layers.size() - 1)).getCells();
    // savedData keeps the array getCells returned for the last tile layer; resetLevel hands it
    // back through setCells.
    this.savedData = basicTiles;

    // Snapshot buffer for the event map
    this.tileSnapshot = new byte[this.map.grid.getRows()][this.map.grid.getColumns()];

    // Register tile layers (all at slot level 0)
    for (int i = 0; i < this.map.layerCount(); i++) {
      // Every map layer is placed at level 0, sorted when isLayerOnTop says so, before any thing
      // or the player is placed.
      this.placeThing(this.map.getLayer(i), 0, this.map.isLayerOnTop(i));
    }

    // Load movable devices
    String thingsSection = FileParser.getTagText(cfg, "things");
    // The "numbers" tag gives how many objectN entries follow; each entry gives a count ("nums")
    // and a definition name, and that many Actors are built from the same definition.
    int objectCount = FileParser.getTagInt(thingsSection, "numbers");

    for (int i = 0; i < objectCount; i++) {
      String objSection = FileParser.getTagText(thingsSection, "object" + i);
      int quantity = FileParser.getTagInt(objSection, "nums");
      String objDefName = FileParser.getTagText(FileParser.getTagText(thingsSection, "object" + i), "name");

      Actor[] actors = new Actor[quantity];
      for (int j = 0; j < quantity; j++) {
        actors[j] = new Actor(this);
        actors[j].load(thingsCfg, objDefName);
        actors[j].locked = false;
        // Things are only appended here and to the slot vectors; the constructor is where these
        // vectors start empty.
        this.things.addElement(actors[j]);
      }
    }

    // Partition things by their slot type
    this.categorizeThings();
    // layoutSlots reads the slot vectors categorizeThings just filled; the player is then placed
    // at level 3 before spawnMapThings adds the map devices at level 1.
    this.layoutSlots();
    this.loadPlayer();
    this.spawnMapThings(thingsCfg);

    // The cursor is kept across loads and only moved back to its start position by resetPosition.
    if (this.cursor == null) {
      this.cursor = new CursorSprite(this);
    }
    this.cursor.resetPosition();
    this.ready = true;
    return true;
  }

  /**
   * Assign screen positions to categorized slot devices.
   */
  private void layoutSlots() {
    // Columns are packed: only non-empty slots take one, 18 pixels apart from x 44, so with slot 1
    // empty and slots 2 and 4 filled they land at 44 and 62. All things of a slot are stacked on
    // the same spot, which becomes their spawnX and spawnY; moveCursorDown later reads spawnX to
    // return the cursor to this column.
    int px = 26 + 18;

    if (this.slot1Things.size() != 0) {
      // Slot 1 uses the literal 44, which equals px at this point.
      for (int i = 0; i < this.slot1Things.size(); i++) {
        ((Actor) this.slot1Things.elementAt(i)).setFrame(0);
        ((Actor) this.slot1Things.elementAt(i)).setPosition(26 + 18, 190);
        ((Actor) this.slot1Things.elementAt(i)).spawnX = 26 + 18;
        ((Actor) this.slot1Things.elementAt(i)).spawnY = 190;
      }
      px += 18;
    }
    if (this.slot2Things.size() != 0) {
      for (int i = 0; i < this.slot2Things.size(); i++) {
        ((Actor) this.slot2Things.elementAt(i)).setFrame(0);
        ((Actor) this.slot2Things.elementAt(i)).setPosition(px, 190);
        ((Actor) this.slot2Things.elementAt(i)).spawnX = px;
        ((Actor) this.slot2Things.elementAt(i)).spawnY = 190;
      }
      px += 18;
    }
    if (this.slot3Things.size() != 0) {
      for (int i = 0; i < this.slot3Things.size(); i++) {
        ((Actor) this.slot3Things.elementAt(i)).setFrame(0);
        ((Actor) this.slot3Things.elementAt(i)).setPosition(px, 190);
        ((Actor) this.slot3Things.elementAt(i)).spawnX = px;
        ((Actor) this.slot3Things.elementAt(i)).spawnY = 190;
      }
      px += 18;
    }
    if (this.slot4Things.size() != 0) {
      for (int i = 0; i < this.slot4Things.size(); i++) {
        ((Actor) this.slot4Things.elementAt(i)).setFrame(0);
        ((Actor) this.slot4Things.elementAt(i)).setPosition(px, 190);
        ((Actor) this.slot4Things.elementAt(i)).spawnX = px;
        ((Actor) this.slot4Things.elementAt(i)).spawnY = 190;
      }
      px += 18;
    }
    if (this.slot5Things.size() != 0) {
      for (int i = 0; i < this.slot5Things.size(); i++) {
        ((Actor) this.slot5Things.elementAt(i)).setFrame(0);
        ((Actor) this.slot5Things.elementAt(i)).setPosition(px, 190);
        ((Actor) this.slot5Things.elementAt(i)).spawnX = px;
        ((Actor) this.slot5Things.elementAt(i)).spawnY = 190;
      }
      px += 18;
    }
    if (this.slot6Things.size() != 0) {
      for (int i = 0; i < this.slot6Things.size(); i++) {
        ((Actor) this.slot6Things.elementAt(i)).setFrame(0);
        ((Actor) this.slot6Things.elementAt(i)).setPosition(px, 190);
        ((Actor) this.slot6Things.elementAt(i)).spawnX = px;
        ((Actor) this.slot6Things.elementAt(i)).spawnY = 190;
      }
      px += 18;
    }
    if (this.slot7Things.size() != 0) {
      for (int i = 0; i < this.slot7Things.size(); i++) {
        ((Actor) this.slot7Things.elementAt(i)).setFrame(0);
        ((Actor) this.slot7Things.elementAt(i)).setPosition(px, 190);
        ((Actor) this.slot7Things.elementAt(i)).spawnX = px;
        ((Actor) this.slot7Things.elementAt(i)).spawnY = 190;
      }
      px += 18;
    }
    if (this.slot8Things.size() != 0) {
      for (int i = 0; i < this.slot8Things.size(); i++) {
        ((Actor) this.slot8Things.elementAt(i)).setFrame(0);
        ((Actor) this.slot8Things.elementAt(i)).setPosition(px, 190);
        ((Actor) this.slot8Things.elementAt(i)).spawnX = px;
        ((Actor) this.slot8Things.elementAt(i)).spawnY = 190;
      }
    }
  }

  /**
   * Scan the event map and create fixed things for the device cells it marks.
   */
  private void spawnMapThings(String fileName) {
    // fileName receives the things config text that loadLevel read, and every device definition
    // below is loaded from it.
    if (this.map == null) {
      return;
    }
    int rows = this.map.grid.getRows();
    int cols = this.map.grid.getColumns();

    // Cells are visited row by row; an Actor is built for every cell but kept only when the cell
    // code selects a device. Positions are cell centres, so with 16-pixel cells column 3 gives 3 *
    // 16 + 8 = 56.
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        Actor actor = new Actor(this);
        byte eventType;
        if ((eventType = this.map.grid.getTileType(col, row)) == 18) {
          actor.load(fileName, "fixbroken");
          actor.setTile(col, row);
          actor.spawnX = col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2;
          actor.spawnY = row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2;
          this.brokenThings.addElement(actor);
          actor.setPosition(col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2,
              row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2);
          // Map devices become unsorted layers at level 1, the same level a held thing joins when
          // carried onto the map.
          this.placeThing(actor, 1, false);
        } else if (eventType == 8) {
          actor.load(fileName, "fixsinglespring");
          actor.setTile(col, row);
          actor.spawnX = col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2;
          actor.spawnY = row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2;
          this.springs.addElement(actor);
          actor.setPosition(col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2,
              row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2);
          this.placeThing(actor, 1, false);
        } else if (eventType == 9) {
          actor.load(fileName, "fixdoublespring");
          actor.setTile(col, row);
          actor.spawnX = col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2;
          actor.spawnY = row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2;
          this.springs.addElement(actor);
          actor.setPosition(col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2,
              row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2);
          this.placeThing(actor, 1, false);
        } else if (eventType == 5) {
          actor.load(fileName, "fixswitch");
          actor.setTile(col, row);
          actor.spawnX = col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2;
          actor.spawnY = row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2;
          actor.setPosition(col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2,
              row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2);
          this.switches.addElement(actor);
          this.placeThing(actor, 1, false);
        } else if (eventType == 11) {
          // Exit door
          this.exitDoor.load(fileName, "enddoor");
          // There is a single exit door, so a second code-11 cell only moves it; placeThing
          // ignores the repeated add.
          this.placeThing(this.exitDoor, 1, false);
          this.exitDoor.spawnX = col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2;
          this.exitDoor.spawnY = row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2;
          this.exitDoor.setPosition(col * this.map.grid.getCellWidth() + this.map.grid.getCellWidth() / 2,
              row * this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2);
        } else if (eventType == 16) {
          // Each code-16 cell presses the door once, before the single toggle after the scan.
          this.exitDoor.press();
        }
      }
    }

    // exitDoor.toggle runs once, after all requirements are counted, even when no code-11 cell was
    // found.
    this.exitDoor.toggle();
  }

  /**
   * Partition the loaded things vector into categorized slot vectors.
   */
  private void categorizeThings() {
    // Type codes map to slots as 9 to slot 1, 8 to 2, 18 to 3, 5 to 4, 6 to 5, 7 to 6, 1 to 7 and
    // 2 to 8; removeFromCount and addToCount use the same table. A thing of any other type stays
    // only in things and gets no HUD column.
    for (int i = 0; i < this.things.size(); i++) {
      // The type is narrowed to a byte before comparison, the same width the count helpers and the
      // event grid use.
      byte type = (byte) ((Actor) this.things.elementAt(i)).type;
      if (type == 18) {
        this.slot3Things.addElement(this.things.elementAt(i));
        this.slot3Count++;
      } else if (type == 5) {
        this.slot4Things.addElement(this.things.elementAt(i));
        this.slot4Count++;
      } else if (type == 9) {
        this.slot1Things.addElement(this.things.elementAt(i));
        this.slot1Count++;
      } else if (type == 8) {
        this.slot2Things.addElement(this.things.elementAt(i));
        this.slot2Count++;
      } else if (type == 1) {
        this.slot7Things.addElement(this.things.elementAt(i));
        this.slot7Count++;
      } else if (type == 6) {
        this.slot5Things.addElement(this.things.elementAt(i));
        this.slot5Count++;
      } else if (type == 7) {
        this.slot6Things.addElement(this.things.elementAt(i));
        this.slot6Count++;
      } else if (type == 2) {
        this.slot8Things.addElement(this.things.elementAt(i));
        this.slot8Count++;
      }
    }
  }

  /**
   * Load the player actor from the configuration file.
   */
  final boolean loadPlayer() {
    // The player is built and placed only once, hidden and with playerReady false until
    // respawnPlayer finds a start cell.
    if (this.player == null) {
      String cfg;
      if ((cfg = FileParser.readFile("/player.cfg", "player")) == null) {
        return false;
      }
      this.player = new PlayerActor(cfg, this);
      this.playerReady = false;
      this.placeThing(this.player, 3, false);
      this.player.setVisible(false);
      System.out.println("player load ok");
      return true;
    }
    // On a later load only the state is reset and false is returned, the same value as a failed
    // read; loadLevel ignores the result.
    this.player.state = 0;
    return false;
  }

  public final boolean respawnPlayer() {
    // Returns false when no player has been loaded.
    if (this.player == null) {
      return false;
    }
    int[] startPos;
    // Nothing changes unless the grid has a start cell with both coordinates non-negative.
    if ((startPos = this.map.grid.findStartCell())[0] >= 0 && startPos[1] >= 0) {
      this.player.setTile(startPos[0], startPos[1]);
      int[] trigger = this.map.grid.findEndCell();
      int dir;
      // The player faces 1 when it starts at or left of the end cell's column and 0 otherwise;
      // start column 2 and end column 10 give 1.
      if (this.player.getTileX() <= trigger[0]) {
        dir = 1;
      } else {
        dir = 0;
      }
      this.player.startFacing(dir);
      this.playerReady = true;
      this.player.setVisible(true);
      // A thing still held on the cursor goes back to its HUD spawn and its slot count is restored
      // before the cursor is hidden.
      if (this.cursor.holding != 0) {
        ((Actor) this.things.elementAt(this.cursor.state)).resetToSpawn();
        this.addToCount((byte) this.cursor.holding);
      }
      this.cursor.setVisible(false);
      // The event grid is copied after the player's placements, so resetLevel returns to the
      // layout this run started with.
      this.saveTileSnapshot();
      return true;
    }
    return false;
  }

  /**
   * Capture a copy of the event map.
   */
  private void saveTileSnapshot() {
    // Copies cell by cell into the buffer loadLevel sized from the grid's rows and columns, so the
    // copy depends on the grid keeping that size.
    byte[][] mapData = this.map.grid.getCells();

    for (int row = 0; row < mapData.length; row++) {
      for (int col = 0; col < mapData[row].length; col++) {
        this.tileSnapshot[row][col] = mapData[row][col];
      }
    }
  }

  /**
   * Returns the level to the state of the last respawnPlayer: the last tile layer gets savedData
   * back, the event grid gets tileSnapshot, every device is reactivated, the player is hidden and
   * stopped, and the cursor is shown again with nothing held.
   */
  public final void resetLevel() {
    ((TiledLayer) this.map.layers.elementAt(this.map.layers.size() - 1)).setCells(this.savedData);
    this.map.grid.copyCells(this.tileSnapshot);
    this.refreshThings();
    this.player.setVisible(false);
    this.playerReady = false;
    this.player.state = 0;
    this.cursor.setVisible(true);
    this.cursor.holding = 0;
    // holding is cleared above, but state still holds the held thing's index, which is used to
    // send that thing back to its spawn.
    if (this.cursor.state != -1) {
      ((Actor) this.things.elementAt(this.cursor.state)).resetToSpawn();
    }
    this.cursor.state = -1;
    this.exitDoor.reset();
  }

  /**
   * Hides the player and shows the cursor; unlike resetLevel it leaves playerReady and the event
   * grid as they are.
   */
  public final void stopPlayer() {
    this.player.setVisible(false);
    this.cursor.setVisible(true);
  }

  /**
   * On the HUD row this takes a thing from its slot or returns the held one; on the map it drops
   * the held thing onto an empty cell or picks up the thing under the cursor.
   */
  public final void onAction() {
    // Does nothing while the cursor is hidden; respawnPlayer hides it, and stopPlayer and
    // resetLevel show it again.
    if (this.cursor == null || !this.cursor.isVisible()) {
      return;
    }
    // Cursor is on the HUD row
    if (this.cursor.getY() == 191) {
      // Returning a thing to the HUD raises its slot count and taking one lowers it, so a slot
      // count tracks the things still on the HUD.
      if (this.cursor.holding != 0) {
        ((Actor) this.things.elementAt(this.cursor.state)).resetToSpawn();
        this.addToCount((byte) this.cursor.holding);
        this.cursor.holding = 0;
        this.cursor.state = -1;
        this.cursor.setFrame(0);
      } else {
        int idx;
        if ((idx = this.findFreeThing()) < 0) {
          return;
        }
        // state keeps the thing's index in things and holding its type; the cursor uses frame 1
        // while holding and frame 0 otherwise.
        this.cursor.state = idx;
        this.cursor.holding = ((Actor) this.things.elementAt(idx)).type;
        this.removeFromCount((byte) this.cursor.holding);
        this.cursor.setFrame(1);
      }
      return;
    }
    if (this.cursor.holding != 0) {
      int tileX = this.cursor.getTileX();
      int tileY = this.cursor.getTileY();
      // A drop only lands on a cell whose code is 0; any other code leaves the thing on the
      // cursor.
      if (this.map.grid.getTileType(tileX, tileY) != 0) {
        return;
      }

      // The held thing's type becomes the cell code, the same codes spawnMapThings reads, and the
      // thing is centred on that cell and given its tile.
      this.map.grid.setCellType(tileX, tileY, (byte) this.cursor.holding);
      ((Actor) this.things.elementAt(this.cursor.state)).setPosition(
          this.map.grid.getCellWidth() * tileX + this.map.grid.getCellWidth() / 2,
          this.map.grid.getCellHeight() * tileY + this.map.grid.getCellHeight() / 2);
      ((Actor) this.things.elementAt(this.cursor.state)).setTile(this.cursor.getTileX(),
          this.cursor.getTileY());
      this.cursor.holding = 0;
      this.cursor.setFrame(0);
      this.cursor.state = -1;
    } else {
      // Picking up from the map leaves the counts alone, since the thing was already subtracted
      // when it left the HUD, and writes 0 back into the cell.
      int idx;
      if ((idx = this.findFreeThing()) < 0) {
        return;
      }

      this.cursor.state = idx;
      this.cursor.holding = ((Actor) this.things.elementAt(idx)).type;
      int tx = this.cursor.getTileX();
      int ty = this.cursor.getTileY();
      this.map.grid.setCellType(tx, ty, (byte) 0);
      this.cursor.setFrame(1);
    }
  }

  /**
   * Returns the index in things of the first thing overlapping the cursor, or -1. That thing's
   * atSpawn is cleared so paintHud's slot loop stops drawing it.
   */
  public final int findFreeThing() {
    // The search follows things order, so among the stacked things of one slot the lowest index is
    // taken first.
    for (int i = 0; i < this.things.size(); i++) {
      if (this.cursor.collidesWith((Actor) this.things.elementAt(i), false)) {
        ((Actor) this.things.elementAt(i)).atSpawn = false;
        return i;
      }
    }
    return -1;
  }

  public final void moveCursorLeft() {
    if (this.cursor == null || !this.cursor.isVisible()) {
      return;
    }
    // On the HUD row the cursor steps 18 pixels per column and stops at the first column, x 44.
    if (this.cursor.getY() == 191) {
      if (this.cursor.getX() == 26 + 18) {
        return;
      }
      this.cursor.setPosition(this.cursor.getX() - 18,
          this.cursor.getY());

      // A held thing follows the cursor to its new column.
      if (this.cursor.holding != 0) {
        ((Actor) this.things.elementAt(this.cursor.state)).setPosition(
            this.cursor.getX(), this.cursor.getY());
      }
    } else {
      // The map cursor stops at the left edge, then snaps to its tile centre after moveLeft.
      if (this.cursor.getX() <= this.cursor.getWidth() / 2) {
        return;
      }
      this.cursor.moveLeft();
      int tileX = this.cursor.getTileX();
      int tileY = this.cursor.getTileY();
      // The snap keeps the cursor on tile centres; column 2 with 16-pixel cells gives x 40.
      this.cursor.setPosition(this.map.grid.getCellWidth() * tileX + this.map.grid.getCellWidth() / 2,
          this.map.grid.getCellHeight() * tileY + this.map.grid.getCellHeight() / 2);

      if (this.cursor.holding != 0) {
        ((Actor) this.things.elementAt(this.cursor.state)).setPosition(
            this.cursor.getX(), this.cursor.getY());
      }
    }
  }

  public final void moveCursorRight() {
    if (this.cursor == null || !this.cursor.isVisible()) {
      return;
    }
    // Counted from non-empty slot vectors, the same rule that gave the columns in layoutSlots.
    int slots = this.countActiveSlots();

    if (this.cursor.getY() == 191) {
      // The last HUD column is at 44 + 18 * (active slots - 1), so 3 slots stop at 80.
      if (this.cursor.getX() >= 26 + 18 * slots) {
        return;
      }
      this.cursor.setPosition(this.cursor.getX() + 18,
          this.cursor.getY());

      if (this.cursor.holding != 0) {
        ((Actor) this.things.elementAt(this.cursor.state)).setPosition(
            this.cursor.getX(), this.cursor.getY());
      }
    } else {
      // On the map the cursor stops once its right edge reaches the map's pixel width.
      if (this.cursor.getX() + this.cursor.getWidth() / 2 >= this.map.grid.getPixelWidth()) {
        return;
      }
      this.cursor.moveRight();
      int tileX = this.cursor.getTileX();
      int tileY = this.cursor.getTileY();
      this.cursor.setPosition(this.map.grid.getCellWidth() * tileX + this.map.grid.getCellWidth() / 2,
          this.map.grid.getCellHeight() * tileY + this.map.grid.getCellHeight() / 2);

      if (this.cursor.holding != 0) {
        ((Actor) this.things.elementAt(this.cursor.state)).setPosition(
            this.cursor.getX(), this.cursor.getY());
      }
    }
  }

  public final void moveCursorDown() {
    if (this.cursor == null || !this.cursor.isVisible()) {
      return;
    }
    // The HUD row (y 191) has nothing below it, so the call is ignored there.
    if (this.cursor.getY() >= 190) {
      return;
    }
    int tileX = this.cursor.getTileX();
    int tileY;
    // Only the bottom map row leads down onto the HUD.
    if ((tileY = this.cursor.getTileY()) == this.map.grid.getRows() - 1) {
      // Leaving the bottom row moves the cursor onto the HUD
      this.removeThing(this.cursor);

      // A held thing returns to its own slot's column, read from its spawnX, and leaves the layer
      // list along with the cursor so paintHud draws both; with nothing held the cursor goes to
      // the first column.
      if (this.cursor.holding != 0) {
        this.cursor.setPosition(((Actor) this.things.elementAt(this.cursor.state)).spawnX,
            191);
        this.removeThing((Actor) this.things.elementAt(this.cursor.state));
        ((Actor) this.things.elementAt(this.cursor.state)).setPosition(this.cursor.getX(),
            this.cursor.getY());
      } else {
        this.cursor.setPosition(26 + 18, 191);
      }
    } else {
      // Otherwise the cursor moves one row down to the next cell's centre, tileY * h + h + h / 2;
      // row 4 with 16-pixel cells gives 88.
      this.cursor.setPosition(this.map.grid.getCellWidth() * tileX + this.map.grid.getCellWidth() / 2,
          this.map.grid.getCellHeight() * tileY + this.map.grid.getCellHeight() + this.map.grid.getCellHeight() / 2);
    }

    // Runs after both branches so the held thing ends on the cursor's final position.
    if (this.cursor.holding != 0) {
      ((Actor) this.things.elementAt(this.cursor.state)).setPosition(this.cursor.getX(),
          this.cursor.getY());
    }
  }

  public final void moveCursorUp() {
    if (this.cursor == null || !this.cursor.isVisible()) {
      return;
    }
    // The top map row has nowhere higher to go.
    if (this.cursor.getY() <= this.cursor.getHeight() / 2) {
      return;
    }

    if (this.cursor.getY() == 191) {
      // Leaving the HUD moves the cursor onto the bottom map row
      int col = (this.viewOffsetX + this.cursor.getX()) / this.map.grid.getCellWidth();
      this.cursor.setPosition(this.map.grid.getCellWidth() * col + this.map.grid.getCellWidth() / 2,
          this.map.grid.getPixelHeight() - this.map.grid.getCellHeight() / 2);

      // Back on the map the cursor becomes a sorted level-2 layer and a held thing an unsorted
      // level-1 layer, undoing the removals made by moveCursorDown.
      this.placeThing(this.cursor, 2, true);

      if (this.cursor.holding != 0) {
        ((Actor) this.things.elementAt(this.cursor.state)).setPosition(this.cursor.getX(),
            this.cursor.getY());
        this.placeThing((Actor) this.things.elementAt(this.cursor.state),
            1, false);
      }
    } else {
      // Otherwise the cursor moves to the centre of the cell one row up.
      this.cursor.setPosition(this.map.grid.getCellWidth() * this.cursor.getTileX() + this.map.grid.getCellWidth() / 2,
          this.map.grid.getCellHeight() * (this.cursor.getTileY() - 1) + this.map.grid.getCellHeight() / 2);
    }

    if (this.cursor.holding != 0) {
      ((Actor) this.things.elementAt(this.cursor.state)).setPosition(this.cursor.getX(),
          this.cursor.getY());
    }
  }

  /**
   * Like findFreeThing it tests things against the cursor, but it only reports whether any overlap
   * and leaves atSpawn unchanged.
   */
  public final boolean hasThingAtCursor() {
    boolean found = false;

    for (int i = 0; i < this.things.size(); i++) {
      if (((Actor) this.things.elementAt(i)).collidesWith(this.cursor, false)) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Lowers the count of the slot categorizeThings assigned to this type; a type outside that table
   * changes nothing.
   */
  private void removeFromCount(byte type) {
    if (type == 18) {
      this.slot3Count--;
    }
    if (type == 5) {
      this.slot4Count--;
    }
    if (type == 9) {
      this.slot1Count--;
    }
    if (type == 8) {
      this.slot2Count--;
    }
    if (type == 1) {
      this.slot7Count--;
    }
    if (type == 6) {
      this.slot5Count--;
    }
    if (type == 7) {
      this.slot6Count--;
    }
    if (type == 2) {
      this.slot8Count--;
    }
  }

  /**
   * The inverse of removeFromCount, raising the count of the slot that matches the type.
   */
  private void addToCount(byte type) {
    if (type == 18) {
      this.slot3Count++;
    }
    if (type == 5) {
      this.slot4Count++;
    }
    if (type == 9) {
      this.slot1Count++;
    }
    if (type == 8) {
      this.slot2Count++;
    }
    if (type == 1) {
      this.slot7Count++;
    }
    if (type == 6) {
      this.slot5Count++;
    }
    if (type == 7) {
      this.slot6Count++;
    }
    if (type == 2) {
      this.slot8Count++;
    }
  }

  /**
   * Sets a cell of the last tile layer, the one saved in savedData, to tile 0; resetLevel puts the
   * saved cells back.
   */
  public final void clearTile(int tileX, int tileY) {
    ((TiledLayer) this.map.layers.elementAt(this.map.layers.size() - 1)).setCell(tileX, tileY, 0);
  }

  /**
   * Activates the first slot-3 thing, or else the first broken map thing, on this tile and clears
   * the tile; a slot-3 thing wins when both share a tile.
   */
  public final void activateAt(int tileX, int tileY) {
    for (int i = 0; i < this.slot3Things.size(); i++) {
      if (((Actor) this.slot3Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot3Things.elementAt(i)).tileY == tileY) {
        ((Actor) this.slot3Things.elementAt(i)).activate();
        this.clearTile(tileX, tileY);
        return;
      }
    }
    for (int i = 0; i < this.brokenThings.size(); i++) {
      if (((Actor) this.brokenThings.elementAt(i)).tileX == tileX &&
          ((Actor) this.brokenThings.elementAt(i)).tileY == tileY) {
        ((Actor) this.brokenThings.elementAt(i)).activate();
        this.clearTile(tileX, tileY);
        return;
      }
    }
  }

  /**
   * For the thing on this tile (slot 3 first, then brokenThings), state 1 becomes 0 and the frame
   * jumps to two-thirds of its count, so 12 frames give frame 8. Only a broken map thing also
   * clears its tile, and a match in another state still ends the search.
   */
  public final void chargeAt(int tileX, int tileY) {
    for (int i = 0; i < this.slot3Things.size(); i++) {
      if (((Actor) this.slot3Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot3Things.elementAt(i)).tileY == tileY) {
        if (((Actor) this.slot3Things.elementAt(i)).state == 1) {
          ((Actor) this.slot3Things.elementAt(i)).state = 0;
          ((Actor) this.slot3Things.elementAt(i))
              .setFrame(((Actor) this.slot3Things.elementAt(i)).getFrameCount() * 2 / 3);
        }
        return;
      }
    }
    for (int i = 0; i < this.brokenThings.size(); i++) {
      if (((Actor) this.brokenThings.elementAt(i)).tileX == tileX &&
          ((Actor) this.brokenThings.elementAt(i)).tileY == tileY) {
        if (((Actor) this.brokenThings.elementAt(i)).state == 1) {
          ((Actor) this.brokenThings.elementAt(i)).state = 0;
          ((Actor) this.brokenThings.elementAt(i))
              .setFrame(((Actor) this.brokenThings.elementAt(i)).getFrameCount() * 2 / 3);
          this.clearTile(tileX, tileY);
        }
        return;
      }
    }
  }

  /**
   * True when the thing on this tile has state 0 and a frame past two-thirds of its count; with 12
   * frames that needs frame 9 or more, so the frame chargeAt sets is not yet enough.
   */
  public final boolean isReadyAt(int tileX, int tileY) {
    for (int i = 0; i < this.slot3Things.size(); i++) {
      if (((Actor) this.slot3Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot3Things.elementAt(i)).tileY == tileY) {
        if (((Actor) this.slot3Things.elementAt(i)).state == 0 &&
            ((Actor) this.slot3Things.elementAt(i)).getFrame() > ((Actor) this.slot3Things
                .elementAt(i)).getFrameCount() * 2 / 3) {
          return true;
        }
        // A slot-3 match that is not ready still lets brokenThings be checked.
        break;
      }
    }

    for (int i = 0; i < this.brokenThings.size(); i++) {
      if (((Actor) this.brokenThings.elementAt(i)).tileX == tileX &&
          ((Actor) this.brokenThings.elementAt(i)).tileY == tileY) {
        if (((Actor) this.brokenThings.elementAt(i)).state == 0 &&
            ((Actor) this.brokenThings.elementAt(i)).getFrame() > ((Actor) this.brokenThings
                .elementAt(i)).getFrameCount() * 2 / 3) {
          return true;
        }
        break;
      }
    }
    return false;
  }

  /**
   * Activates the first thing on this tile, searching slot 1, springs, slot 2 and pulleys in that
   * order.
   */
  public final void useAt(int tileX, int tileY) {
    for (int i = 0; i < this.slot1Things.size(); i++) {
      if (((Actor) this.slot1Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot1Things.elementAt(i)).tileY == tileY) {
        ((Actor) this.slot1Things.elementAt(i)).activate();
        return;
      }
    }
    for (int i = 0; i < this.springs.size(); i++) {
      if (((Actor) this.springs.elementAt(i)).tileX == tileX &&
          ((Actor) this.springs.elementAt(i)).tileY == tileY) {
        ((Actor) this.springs.elementAt(i)).activate();
        return;
      }
    }
    for (int i = 0; i < this.slot2Things.size(); i++) {
      if (((Actor) this.slot2Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot2Things.elementAt(i)).tileY == tileY) {
        ((Actor) this.slot2Things.elementAt(i)).activate();
        return;
      }
    }
    for (int i = 0; i < this.pulleys.size(); i++) {
      if (((Actor) this.pulleys.elementAt(i)).tileX == tileX &&
          ((Actor) this.pulleys.elementAt(i)).tileY == tileY) {
        ((Actor) this.pulleys.elementAt(i)).activate();
        return;
      }
    }
  }

  /**
   * Toggles the first slot-4 thing on this tile, or else the first map switch there.
   */
  public final void pressAt(int tileX, int tileY) {
    for (int i = 0; i < this.slot4Things.size(); i++) {
      if (((Actor) this.slot4Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot4Things.elementAt(i)).tileY == tileY) {
        ((Actor) this.slot4Things.elementAt(i)).toggle();
        return;
      }
    }
    for (int i = 0; i < this.switches.size(); i++) {
      if (((Actor) this.switches.elementAt(i)).tileX == tileX &&
          ((Actor) this.switches.elementAt(i)).tileY == tileY) {
        ((Actor) this.switches.elementAt(i)).toggle();
        return;
      }
    }
  }

  /**
   * Toggles the first slot-8 thing on this tile; nothing happens when none matches.
   */
  public final void releaseAt(int tileX, int tileY) {
    for (int i = 0; i < this.slot8Things.size(); i++) {
      if (((Actor) this.slot8Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot8Things.elementAt(i)).tileY == tileY) {
        ((Actor) this.slot8Things.elementAt(i)).toggle();
        return;
      }
    }
  }

  /**
   * Toggles the first slot-7 thing on this tile; nothing happens when none matches.
   */
  public final void triggerAt(int tileX, int tileY) {
    for (int i = 0; i < this.slot7Things.size(); i++) {
      if (((Actor) this.slot7Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot7Things.elementAt(i)).tileY == tileY) {
        ((Actor) this.slot7Things.elementAt(i)).toggle();
        return;
      }
    }
  }

  /**
   * Toggles the first slot-5 thing on this tile, or else the first slot-6 thing there.
   */
  public final void interactAt(int tileX, int tileY) {
    for (int i = 0; i < this.slot5Things.size(); i++) {
      if (((Actor) this.slot5Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot5Things.elementAt(i)).tileY == tileY) {
        ((Actor) this.slot5Things.elementAt(i)).toggle();
        return;
      }
    }
    for (int i = 0; i < this.slot6Things.size(); i++) {
      if (((Actor) this.slot6Things.elementAt(i)).tileX == tileX &&
          ((Actor) this.slot6Things.elementAt(i)).tileY == tileY) {
        ((Actor) this.slot6Things.elementAt(i)).toggle();
        return;
      }
    }
  }

  /**
   * Calls reactivate on every actor in things and the four device lists; resetLevel runs it after
   * restoring the tiles and grid.
   */
  private void refreshThings() {
    for (int i = 0; i < this.things.size(); i++) {
      ((Actor) this.things.elementAt(i)).reactivate();
    }
    for (int i = 0; i < this.springs.size(); i++) {
      ((Actor) this.springs.elementAt(i)).reactivate();
    }
    for (int i = 0; i < this.pulleys.size(); i++) {
      ((Actor) this.pulleys.elementAt(i)).reactivate();
    }
    for (int i = 0; i < this.brokenThings.size(); i++) {
      ((Actor) this.brokenThings.elementAt(i)).reactivate();
    }
    for (int i = 0; i < this.switches.size(); i++) {
      ((Actor) this.switches.elementAt(i)).reactivate();
    }
  }

  /**
   * The number of non-empty slot vectors, which is the number of HUD columns; moveCursorRight uses
   * it to find the last column.
   */
  private int countActiveSlots() {
    int slots = 0;
    if (this.slot1Things.size() != 0) {
      slots++;
    }
    if (this.slot2Things.size() != 0) {
      slots++;
    }
    if (this.slot3Things.size() != 0) {
      slots++;
    }
    if (this.slot4Things.size() != 0) {
      slots++;
    }
    if (this.slot5Things.size() != 0) {
      slots++;
    }
    if (this.slot6Things.size() != 0) {
      slots++;
    }
    if (this.slot7Things.size() != 0) {
      slots++;
    }
    if (this.slot8Things.size() != 0) {
      slots++;
    }
    return slots;
  }

  /**
   * Returns the first cell in row-major order whose code equals eventType, skipping the cell at
   * excludeX, excludeY. With no match the result stays {0, 0}, the same as a match in the top-left
   * cell.
   */
  public final int[] findTile(int excludeX, int excludeY, byte eventType) {
    int[] result = new int[2];
    int cols = this.map.grid.getColumns();
    int rows = this.map.grid.getRows();

    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        if (this.map.grid.getTileType(col, row) == eventType &&
            (excludeX != col || excludeY != row)) {
          result[0] = col;
          result[1] = row;
          return result;
        }
      }
    }

    return result;
  }
}
