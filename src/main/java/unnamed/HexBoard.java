package unnamed;

import java.util.Random;

/**
 * Eight rows of alternating 9 and 10 cells form an offset hex grid. A cell is 0 when empty;
 * otherwise its low nibble is the color 1..7 and 0x10 is a temporary mark.
 */
public class HexBoard implements MoveExecutor {
    // fields
    private boolean enabled = false;
    private byte[][] cells = new byte[8][];
    private MoveList log;
    private byte placedCount = 0;
    private Random random = new Random(System.currentTimeMillis());
    /**
     * Initializers run in declaration order; random must stay above these two or randomPiece sees
     * null.
     */
    private byte currentPiece = randomPiece();
    private byte nextPiece = randomPiece();
    private short tileCount = 0;
    private short fillCount = 0;
    private short removedCount = 0;

    public boolean resolving;

    public HexBoard() {
        this.log = new MoveList();
        this.initCells();
    }

    // initialize cells map
    private void initCells() {
        for (byte row = 0; row < cells.length; row++) {
            this.cells[row] = (row % 2 == 0) ? new byte[9] : new byte[10];
        }
    }

    // fill all cells of the given number of top rows
    public void fillRows (int rows) {
        // rows must not exceed 8.
        for (byte row = 0; row < rows; row++)
            for (byte col = 0; col < this.cells[row].length; col++) {
                this.cells[row][col] = this.pickTile(row, col);
            }
    }


  // shift all rows one down and fill every second cell of the new top row;
  // return 4 if the bottom row is occupied afterwards
  public byte shiftRows() { 
      byte[][] cells2 = new byte[8][];
       // Every row moves down one index, so length parity flips: old row 0 with 9 cells becomes
       // new row 1, which has 9 cells.
       if (this.cells[0].length == 9) {
          for (byte row = 0; row < cells2.length; row++) {
              cells2[row] = (row%2 == 0) ? new byte[10]: new byte[9];
          }
      } else {
          for (byte row = 0; row < cells2.length; row++) {
              cells2[row] = (row%2 == 0) ? new byte[9]: new byte[10];
          }
      } 

      // Shift the rows to next row below
      for (byte row = 0; row < this.cells.length-1; row++) {
            // Old row 7 is dropped.
            for (byte col = 0; col < this.cells[row].length; col++) {
              cells2[row+1][col] = this.cells[row][col];
            }
      }

      // pickTile reads the neighbors from this.cells, so the new board is in place first.
      this.cells     = cells2;
      // Only even columns of the new top row are filled; odd ones stay empty.
      for (byte col = 0; col < cells2[0].length; col = (byte)(col+2)) {
              cells2[0][col] = this.pickTile((byte)0, col);
      } 

      System.gc();
      for (byte col = 0; col < cells[7].length; col++)
        if (this.cells[7][col] != 0) return 4;

      return 0;
  } 

    // execute the move and return a success code
    public synchronized byte executeMove(byte role, byte type, byte param1, byte param2) throws GameException {
        // role 0 is a fill request, with type carrying the number of cells.
        if (role == 0) {
          return fillEmpty(role, type, (byte)-1, (byte)-1);
        } else {
          return placeTile(role, type, param1, param2);
        }
    }

    // place the tile and enforce game rules
    private byte placeTile(byte role, byte tile, byte row, byte col) throws GameException {
        // validate position
        if (!this.isValidPosition(row, col)) throw new GameException();
        // 0 placed, 1 group of at least 3 removed, 2 cell occupied, 4 left in bottom row without a
        // removal.
        byte code = 0;
        // tile position is occupied by another tile
        if (this.cells[row][col] != 0) {
            code = 2;
        }
        // insert tile in the current position
        else {
            // add a marking bit
            tile = (byte)(tile | 0x10);
            // placedCount counts the placed tile plus each neighbor addNeighbor marks, so it is
            // the group size.
            this.placedCount++;
            // store the marked tile
            this.cells[row][col] = tile;
            // increase tile counter
            this.tileCount++;
            // look if there are other tiles of the same color around
            this.markGroup(row, col, true);
            // if the group has at least 3 tiles
            if (this.placedCount >= 3) {
                // group got connected for 3 tiles
                code = 1;
                // remove tiles with marking bit only
                this.removeMatching((byte)0x10, true);
                // attach all top tiles and mark them as attached
                for (byte col2 = 0; col2 < this.cells[0].length; col2++) {
                    if (this.cells[0][col2] != 0) {
                        this.cells[0][col2] = (byte)(this.cells[0][col2] | 0x10);
                        this.markGroup((byte)0, col2, false);
                    }
                }
                // release groups that are no longer marked and unattached
                this.removeUnmarked();
            }
            // remove all marking bits
            this.unmarkAll();
            // reset the group counter
            this.placedCount = 0;
        }
        // a tile left in the bottom row without removing a group
        if (row == 7 && code != 1) return 4;
        return code;
    }

    // fill up to count empty cells, top row first
    // return 4 if a cell of the bottom row was filled
    private byte fillEmpty(byte role, byte count, byte param2, byte param3) {
        // Runs inside synchronized executeMove, so the board lock is held through each 300 ms
        // pause.
        this.resolving = true;
        byte code = 0;
        this.fillCount = count;
        for (byte row = 0; row < this.cells.length; row++) {
            for (byte col = 0; col < this.cells[row].length; col++) {
                if (this.cells[row][col] == 0) {
                    try {
                      Thread.sleep(300);
                    } catch (InterruptedException e) {}
                    this.cells[row][col] = this.pickTile(row, col);
                    if (row == 7) code = 4;
                    // Fills empty cells in row-major order: count 3 fills the first three found. A
                    // count of 0 or less never reaches 0 here, so every empty cell is filled.
                    if (--count == 0) {
                        this.resolving = false;
                        return code;
                    }
                }
            }
        }
        this.resolving = false;
        return code;
    }

    // return a random tile whose color differs from all its neighbors
    private byte pickTile(byte row, byte col) {
        // tiles[c-1] flags the colors of occupied, unmarked neighbors; at most 6 neighbors exist,
        // so one of 7 colors is always free and the loop ends.
        boolean[] tiles = new boolean[7];
        byte[][] neighbors = this.findNeighbors(row, col, false, false);
        for (byte k = 0; k < neighbors.length; k++) {
            try {
                if (neighbors[k] != null)
                  tiles[(this.getTile(neighbors[k][0], neighbors[k][1]) & 0x0f)-1] = true;
            }
            catch (GameException ex) {
                ex.printStackTrace();
            }
        }
        byte tile;
        do {
            tile = this.randomPiece();
        } while (tiles[tile-1]);
        return tile;
    }

    // remove all tiles that are unmarked and unattached
    private void removeUnmarked() {
        for (byte row = 0; row < this.cells.length; row++)
            for (byte col = 0; col < this.cells[row].length; col++) {
                byte tile = this.cells[row][col];
                // Logs each removed free tile with role 0 and its position.
                if (tile != 0 && (tile & 0x10) == 0) {
                    this.removedCount++;
                    this.log.add((byte)0, tile, row, col);
                    this.cells[row][col] = 0;
                }
            }
    }

    // remove all marks from all tiles on the board
    private void unmarkAll() {
        for (byte row = 0; row < this.cells.length; row++) {
            for (byte col = 0; col < this.cells[row].length; col++) {
                byte tile = this.cells[row][col];
                if (tile != 0) {
                    this.cells[row][col] = (byte)(tile & ~0x10);
                }
            }
        }
    }

    // remove tiles matching or mismatching the mask according
    // to the comparison flag
    private void removeMatching(byte mask, boolean matching) {
        byte matched = 0;
        for (byte row = 0; row < this.cells.length; row++)
            for (byte col = 0; col < this.cells[row].length; col++) {
                if (this.cells[row][col] != 0) {
                    // With matching, all mask bits must be set; otherwise none may be.
                    matched = (byte)(this.cells[row][col] & mask);
                    if (matching) {
                        if (matched == mask) {
                            // remove tile by matching mask
                            this.cells[row][col] = 0;
                            // decrease tile counter
                            this.tileCount--;
                        }
                    }
                    else {
                        if (matched == 0) {
                            // remove tile by mismatching mask
                            this.cells[row][col] = 0;
                            // decrease tile counter
                            this.tileCount--;
                        }
                    }
                }
            }
    }

    // look in neighboring cells for cells with the same color
    // as the specified cell
    private void markGroup(byte row, byte col, boolean matching) {
        // Recursion ends because addNeighbor marks each cell before it is visited, and isMatch
        // rejects marked cells.
        byte[][] neighbors = this.findNeighbors(row, col, matching, true);
        for (byte k = 0; k < neighbors.length; k++) {
          if (neighbors[k] != null && neighbors[k].length != 0) {
            this.markGroup(neighbors[k][0], neighbors[k][1], matching);
          }
        }
    }

    // Check the contents of neighboring cells to spot matches
    private byte[][] findNeighbors(byte row, byte col, boolean matching, boolean marking) {
        // get tile
        byte target = 0;
        try {
            // An invalid position leaves target 0.
            target = this.getTile(row, col);
        }
        catch (GameException ex) {
        }
        // where to put matching neighbors
        byte[][] neighbors = new byte[6][];
        // matching neighbors counter
        byte foundCount = 0;
        // check to the left
        if (col > 0 && this.isMatch(target, row, (byte)(col-1), matching)) {
            this.addNeighbor(neighbors, foundCount++, row, (byte)(col-1), marking);
        }
        // check to the right
        if (col < this.cells[row].length-1 && this.isMatch(target, row, (byte)(col+1), matching)) {
            this.addNeighbor(neighbors, foundCount++, row, (byte)(col+1), marking);
        }
        // if row has 9 cells
        if (this.cells[row].length == 9) {
            // if not bottom row
            if (row < this.cells.length-1) {
                // check bottom left neighbor
                if (this.isMatch(target, (byte)(row+1), col, matching))
                    this.addNeighbor(neighbors, foundCount++, (byte)(row+1), col, marking);
                // check bottom right neighbor
                if (this.isMatch(target, (byte)(row+1), (byte)(col+1), matching))
                    this.addNeighbor(neighbors, foundCount++, (byte)(row+1), (byte)(col+1), marking);
            }
            // if not top row
            if (row > 0) {
                // check top left neighbor
                if (this.isMatch(target, (byte)(row-1), col, matching))
                    this.addNeighbor(neighbors, foundCount++, (byte)(row-1), col, marking);
                // check top right neighbor
                if (this.isMatch(target, (byte)(row-1), (byte)(col+1), matching))
                    this.addNeighbor(neighbors, foundCount++, (byte)(row-1), (byte)(col+1), marking);
            }
        }
        // if row has 10 cells
        else {
            // if not bottom row
            if (row < this.cells.length-1) {
                // check bottom left neighbor
                if (this.isMatch(target, (byte)(row+1), (byte)(col-1), matching))
                    this.addNeighbor(neighbors, foundCount++, (byte)(row+1), (byte)(col-1), marking);
                // check bottom right neighbor
                if (this.isMatch(target, (byte)(row+1), col, matching))
                    this.addNeighbor(neighbors, foundCount++, (byte)(row+1), col, marking);
            }
            // if not top row
            if (row > 0) {
                // check top left neighbor
                if (this.isMatch(target, (byte)(row-1), (byte)(col-1), matching))
                    this.addNeighbor(neighbors, foundCount++, (byte)(row-1), (byte)(col-1), marking);
                // check top right neighbor
                if (this.isMatch(target, (byte)(row-1), col, matching))
                    this.addNeighbor(neighbors, foundCount++, (byte)(row-1), col, marking);
            }
        }
        return neighbors;
    }

    // check whether or not board cell at given position matches
    // specified tile according to matching flag
    private boolean isMatch(byte tile, byte row, byte col, boolean matching) {
        if (this.isValidPosition(row, col)) {
          byte cell = this.cells[row][col];
          if (cell != 0 && (cell & 0x10) != 0x10) {
              // Without matching, any occupied unmarked cell counts, whatever its color.
              if (matching && (cell & 0x0f) != (tile & 0x0f)) {
                  return false;
              }
              else {
                  return true;
              }
          }
        }
        return false;
    }

    // add specified cell to neighbors
    private void addNeighbor(byte[][] neighbors, byte kth, byte row, byte col, boolean marking) {
        neighbors[kth] = new byte[2];
        neighbors[kth][0] = row;
        neighbors[kth][1] = col;
        // mark neighbor
        if (marking) {
            this.cells[row][col]= (byte)(this.cells[row][col] | 0x10);
            this.placedCount++;
        }
    }

    // return tile that is about to be placed
    public byte getCurrentPiece() {
        return this.currentPiece;
    }

    // return tile that will be placed after the one that is currently falling
    public byte getNextPiece() {
        return this.nextPiece;
    }

    // pick a tile randomly
    private byte randomPiece() {
        // nextInt() % 7 lies in -6..6; abs and +1 give a color in 1..7.
        return (byte)(Math.abs(this.random.nextInt() % 7)+1);
    }

    // advance falling tile and return tile that is no longer falling
    public byte advancePiece() {
        byte ret = this.currentPiece;
        this.currentPiece = this.nextPiece;
        this.nextPiece = this.randomPiece();
        return ret;
    }

    // return the list of removed tiles
    public MoveList getMoves() {
        return this.log;
    }

    // return tile at board position given by cell vector (row, col)
    public byte getTile(byte row, byte col) throws GameException {
        if (!this.isValidPosition(row, col))
            throw new GameException();
        return this.cells[row][col];
    }

    // check whether or not the cell vector identifies a valid position on the board
    public boolean isValidPosition (byte row, byte col) {
        // row is checked first so cells[row] is only read for a valid row.
        if (row < 0 || row >= 8 || col < 0 || col >= this.cells[row].length)
            return false;
        return true;
    }

    // return array with all tiles placed on board
    public byte[][] getCells() {
        // Returns the live array; callers' changes alter the board.
        return this.cells;
    }

    // switch this board enabled state
    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    // return the number of cells requested by the last fill
    public short getFillCount() {
        return this.fillCount;
    }

    // return number of tiles removed from board
    public short getRemovedCount() {
        return this.removedCount;
    }

    public void reset () {
    }
}
