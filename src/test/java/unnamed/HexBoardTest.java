/*
 * Tests HexBoard on its own with the results executeMove gives, as asserted here. A shot returns 0
 * when placed, 2 on a filled cell, 1 when it pops and 4 when a ball stays in the bottom row. A
 * fill given as a 0 first argument behaves the same way. Tests set positions up by writing
 * straight into the array from getCells.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board rules that single and multiplayer play rest on. */
public class HexBoardTest {

	private final HexBoard board = new HexBoard();

	@Test
	public void placesOnEmptyCellsOnly() throws GameException {
		// Arguments are a shot (1), the colour, the row and the column, as getTile reads back
		// colour 3 at (0,4).
		assertEquals(0, board.executeMove((byte) 1, (byte) 3, (byte) 0, (byte) 4));
		assertEquals(3, board.getTile((byte) 0, (byte) 4));
		assertEquals(2, board.executeMove((byte) 1, (byte) 5, (byte) 0, (byte) 4));
		assertEquals(3, board.getTile((byte) 0, (byte) 4));
	}

	@Test(expected = GameException.class)
	public void refusesAPositionOffTheBoard() throws GameException {
		// Row 0 has 9 cells.
		board.executeMove((byte) 1, (byte) 3, (byte) 0, (byte) 9);
	}

	@Test
	public void threeOfAColourPopAndBallsCutLooseDrop() throws GameException {
		// getCells hands out the board's own array, so these writes are the position the move
		// meets.
		byte[][] cells = board.getCells();
		cells[0][0] = 2;
		cells[1][1] = 2;
		// Hangs from (1,1) alone.
		cells[2][1] = 3;
		cells[0][8] = 4;
		// Colour 2 at (1,0) makes three with (0,0) and (1,1). The ball at (2,1) is then cut loose,
		// so only (0,8) is left.
		assertEquals(1, board.executeMove((byte) 1, (byte) 2, (byte) 1, (byte) 0));
		assertEquals(1, SinglePlayerTest.balls(cells));
		assertEquals(4, cells[0][8]);
		assertEquals(1, board.getRemovedCount());
		assertEquals(1, board.getMoves().getEntries().size());
		assertArrayEquals(new byte[] { 0, 3, 2, 1 },
				(byte[]) board.getMoves().getEntries().elementAt(0));
	}

	@Test
	public void twoOfAColourStay() throws GameException {
		board.getCells()[0][0] = 2;
		assertEquals(0, board.executeMove((byte) 1, (byte) 2, (byte) 0, (byte) 1));
		assertEquals(2, SinglePlayerTest.balls(board.getCells()));
		assertEquals(0, board.getRemovedCount());
	}

	@Test
	public void aBallLeftInTheBottomRowEndsTheGameUnlessItPops() throws GameException {
		byte[][] cells = board.getCells();
		// An empty board lets a shot rest in row 7, which ends the game. Two 5s at (7,3) and (7,4)
		// make the next shot at (7,5) pop instead.
		assertEquals(4, board.executeMove((byte) 1, (byte) 1, (byte) 7, (byte) 0));
		cells[7][3] = 5;
		cells[7][4] = 5;
		assertEquals(1, board.executeMove((byte) 1, (byte) 5, (byte) 7, (byte) 5));
	}

	@Test
	public void shiftMovesRowsDownAndFillsEverySecondTopCell() {
		board.fillRows(1);
		byte[] top = (byte[]) board.getCells()[0].clone();
		// 0 while no ball reaches the bottom; after filling seven rows the shift pushes balls into
		// row 7 and returns 4.
		assertEquals(0, board.shiftRows());
		byte[][] cells = board.getCells();
		assertArrayEquals(top, cells[1]);
		assertEquals(10, cells[0].length);
		for (int col = 0; col < 10; col++)
			assertEquals(col % 2 == 0, cells[0][col] != 0);
		board.fillRows(7);
		assertEquals(4, board.shiftRows());
	}

	@Test
	public void aNewTopBallDiffersFromTheBallsUnderIt() {
		for (int shift = 0; shift < 40; shift++) {
			board.fillRows(1);
			board.shiftRows();
			byte[][] cells = board.getCells();
			// The top row has 10 cells on each even shift and 9 on each odd one.
			int offset = cells[0].length == 10 ? -1 : 0;
			for (int col = 0; col < cells[0].length; col += 2)
				for (int under = col + offset; under <= col + offset + 1; under++)
					if (under >= 0 && under < cells[1].length)
						assertTrue(cells[0][col] != cells[1][under]);
		}
	}

	@Test
	public void fillTakesEmptyCellsTopFirstAndTellsWhenItReachesTheBottom()
			throws GameException {
		// A first argument of 0 with no position fills 3 balls into the leftmost empty cells of
		// row 0.
		assertEquals(0, board.executeMove((byte) 0, (byte) 3, (byte) -1, (byte) -1));
		assertEquals(3, board.getFillCount());
		byte[][] cells = board.getCells();
		for (int col = 0; col < 9; col++)
			assertEquals(col < 3, cells[0][col] != 0);
		board.fillRows(7);
		// With rows 0 to 6 full, the single filled ball lands in row 7.
		assertEquals(4, board.executeMove((byte) 0, (byte) 1, (byte) -1, (byte) -1));
		assertEquals(1, SinglePlayerTest.balls(new byte[][] { board.getCells()[7] }));
	}
}
