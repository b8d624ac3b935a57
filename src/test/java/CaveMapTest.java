import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** Map generation: noise, land and sea, coast tiles, and moves clipped at the coast. */
public class CaveMapTest {

	/**
	 * One map cell spans 8192 position units, so a position is cell * CELL plus an offset of 0 to
	 * 8191 inside that cell.
	 */
	private static final int CELL = 8192;

	/** Solid 3x3 blocks at rows 10..12, columns 10..12 and 14..16; the rest is sea. */
	@Before
	public void twoIslands() {
		HugoCC.random = new Random();
		// A 64 by 64 map of 4096 cells, all sea until the loop below sets the two blocks.
		CaveMap.cells = new byte[4096];
		CaveMap.mapWidth = 64;
		CaveMap.mapHeight = 64;
		CaveMap.height = 1;
		for (int row = 10; row <= 12; row++) {
			for (int column = 10; column <= 16; column++) {
				// Column 13 stays sea, which leaves a one-cell strait between the blocks; the
				// first test expects generate to fill it.
				CaveMap.cells[row * 64 + column] = (byte) (column == 13 ? 0 : 1);
			}
		}
		CaveMap.generate(1);
	}

	private static int cell(int row, int column) {
		// The mask reads the cell as unsigned, so the high bits that hold solidBit compare as 0 to
		// 255.
		return CaveMap.cells[row * 64 + column] & 0xff;
	}

	@Test
	public void landIsSolidAndAOneCellStraitIsFilled() {
		for (int row = 10; row <= 12; row++) {
			for (int column = 10; column <= 16; column++) {
				// Only the upper four bits are compared, and they must equal solidBit exactly:
				// land carries no edge bits.
				assertEquals(CaveMap.solidBit, cell(row, column) & 240);
			}
		}
		assertEquals(0, cell(30, 30));
	}

	@Test
	public void theCoastIsClassifiedByItsSolidNeighbours() {
		// land below: a straight edge; land only diagonally below right: a corner
		assertEquals(CaveMap.edgeBitC | 2, cell(9, 11));
		// Cell (9, 9) touches land only at (10, 10), diagonally below right, so it counts as a
		// corner.
		assertEquals(CaveMap.edgeBitA | 2, cell(9, 9));
		assertEquals(CaveMap.edgeBitC | 3, cell(11, 17));
	}

	@Test
	public void fillNoiseAddsEachOctaveAlongRowsAndColumns() {
		for (int octave = 0; octave < CaveMap.octaveCount; octave++) {
			// Every octave is zeroed, so only the two steps set below add anything.
			CaveMap.baseOffsets[octave] = CaveMap.rowSteps[octave] = CaveMap.columnSteps[octave] = 0;
		}
		// a quarter turn of the sine table per column in octave 0, per row in octave 1
		CaveMap.columnSteps[0] = 32 << 12;
		CaveMap.rowSteps[1] = 32 << 12;
		CaveMap.fillNoise(64, 64);
		// Each octave gives 16 at a quarter turn and -16 at three quarters: (1, 1) is 16 + 16, (3,
		// 1) is -16 + 16, and (0, 3) is -16 + 0.
		assertEquals(32, CaveMap.cells[(1 << 6) + 1]);
		assertEquals(0, CaveMap.cells[(3 << 6) + 1]);
		assertEquals(-16, CaveMap.cells[(0 << 6) + 3]);
	}

	@Test
	public void aMoveIntoTheCoastStopsAtTheEdgeOfItsCell() {
		int[] from = { 7 * CELL + 100, 11 * CELL + 100 };
		int[] to = { 9 * CELL + 100, 11 * CELL + 100 };
		// The end point stops at 7 * CELL + 8191, the last unit of the start cell, and the other
		// coordinate keeps its value.
		assertEquals(1, CaveMap.clipSegment(from, to, false));
		assertArrayEquals(new int[] { 7 * CELL + 8191, 11 * CELL + 100 }, to);

		int[] open = { 7 * CELL + 900, 20 * CELL };
		assertEquals(0, CaveMap.clipSegment(from, open, false));
		assertArrayEquals(new int[] { 7 * CELL + 900, 20 * CELL }, open);

		// A move that starts inside the land gives -1.
		assertEquals(-1, CaveMap.clipSegment(new int[] { 11 * CELL, 11 * CELL }, new int[] { 5 * CELL, 5 * CELL }, false));

		// a steep diagonal into the coast crosses the bottom of its start cell near its own column
		int[] diagonal = { 10 * CELL + 4096, 10 * CELL + 4096 };
		assertEquals(0, CaveMap.clipSegment(new int[] { 9 * CELL + 4096, 7 * CELL + 4096 }, diagonal, false));
		assertArrayEquals(new int[] { 10 * CELL + 4096, 7 * CELL + 8191 }, diagonal);
	}

	@Test
	public void movesStayInsideTheMapBorder() {
		int[] beyond = { 70 * CELL, -CELL };
		CaveMap.clipSegment(new int[] { 60 * CELL, 2 * CELL }, beyond, false);
		// Both coordinates stay inside the border: 516079 is 63 * CELL - 17 and 8208 is CELL + 16.
		assertArrayEquals(new int[] { 516079, 8208 }, beyond);
	}
}
