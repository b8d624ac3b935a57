/*
 * Builds and queries a cave tile map held in static state. fillNoise sums several sine octaves
 * into a 64 by 64 byte grid of heights. generate then splits that grid into open and solid cells
 * at height, fills narrow gaps, tags open cells next to rock with edge shapes, and gives rock
 * cells random tile variants. clipSegment and isSolidAt map fixed-point positions onto the grid
 * for collision, and draw renders it as a minimap. All methods share cells, mapWidth and
 * mapHeight, so generate needs cells filled first, and delete empties the map.
 */
import javax.microedition.lcdui.Graphics;

public final class CaveMap {

	/**
	 * The per-octave arrays below take their length from this value when the class loads, so it
	 * must stay no larger than that length.
	 */
	public static int octaveCount = 8;
	/**
	 * Row-major grid indexed as row * mapWidth + column. After generate, interior cells hold 0
	 * (open), solidBit plus a tile variant in the low bits, or an edge flag plus an orientation 0
	 * to 3. Border cells keep the 0 or 1 from the threshold step.
	 */
	public static byte[] cells = null;
	private static byte[] mask = null;
	public static int mapWidth;
	public static int mapHeight;
	/**
	 * Threshold used by generate: noise values below it become open and the rest solid.
	 */
	public static int height;
	/**
	 * Per-octave noise parameters, measured so that a right shift by 12 gives a sine table index:
	 * starting phase, step per row and step per column.
	 */
	public static int[] baseOffsets = new int[octaveCount];
	public static int[] rowSteps = new int[octaveCount];
	public static int[] columnSteps = new int[octaveCount];
	private static int[] sampleOffsets = new int[octaveCount];
	public static int solidBit = 128;
	/**
	 * Each edge flag has solidBit ORed in, so edge cells also count as solid wherever only bit 7
	 * is tested, as in clipSegment and isSolidAt.
	 */
	public static int edgeBitA = 16 | solidBit;
	public static int edgeBitB = 32 | solidBit;
	public static int edgeBitC = 64 | solidBit;
	/**
	 * Clamp bounds in fixed point. Shifted right by 13 they give cells 1 and 62, so a clamped
	 * point never lands in the border rows or columns.
	 */
	private static int maxX = 516079, maxY = 516079, minX = 8208, minY = 8208;

	public static void delete() {
		cells = null;
		mapWidth = 0;
		mapHeight = 0;
	}

	public static void fillNoise(int unused1, int unused2) {
		// An existing 64 by 64 buffer is reused, so repeated calls allocate nothing.
		if (cells == null || 64 != mapWidth || 64 != mapHeight) {
			mapWidth = 64;
			mapHeight = 64;
			cells = new byte[4096];
		}

		for (int row = 0; row < 64; row++) {
			for (int octave = 0; octave < octaveCount; octave++) {
				// Each octave's row part of the phase is worked out once per row, and the column
				// part is added per cell below.
				sampleOffsets[octave] = baseOffsets[octave] + row * rowSteps[octave];
			}

			for (int column = 0; column < 64; column++) {
				cells[(row << 6) + column] = 0;

				for (int octave = 0; octave < octaveCount; octave++) {
					// Each octave adds its halved sample divided by octaveCount, so the sum is
					// about the mean of the halved samples, and the byte cast keeps the low 8
					// bits. The index wraps into 128 entries. For example, with phase 0 and column
					// step 4096, column 3 reads entry 3.
					cells[(row << 6) + column] = (byte) (cells[(row << 6) + column] + ((HugoCC.sineTable[sampleOffsets[octave] + column * columnSteps[octave] >> 12 & 127] >> 1) / octaveCount));
				}
			}
		}
	}

	public static boolean generate(int seed) {
		// Seeding first ties the random tile variants drawn later to the seed.
		HugoCC.random.setSeed(seed);

		// Returns false without touching anything when no grid has been filled.
		if (cells != null) {
			for (int row = 0; row < mapHeight; row++) {
				for (int column = 0; column < mapWidth; column++) {
					if (cells[row * mapWidth + column] < height) {
						cells[row * mapWidth + column] = 0;
					} else {
						cells[row * mapWidth + column] = 1;
					}
				}
			}

			// The fill pass reads and writes this copy in scan order, so a cell filled early
			// counts as solid for the neighbours scanned after it.
			mask = new byte[mapWidth * mapHeight];

			for (int i = 0; i < cells.length; i++) {
				mask[i] = cells[i];
			}

			// Fill open cells whose neighbour pattern matches one of the fixed masks
			int up = 0;
			// Offsets of the rows above, at and below the current row; all three advance together
			// after each row.
			int mid = mapWidth;
			int down = mapWidth << 1;

			for (int row = 1; row < mapHeight - 1; row++) {
				for (int column = 1; column < mapWidth - 1; column++) {
					int neighbours;

					// Bits of neighbours are 0 up, 1 left, 2 right, 3 down, 4 up-left, 5 up-right,
					// 6 down-left and 7 down-right. An open cell is filled when up and down are
					// both solid (9), when left and right are both solid (6), or when its only
					// solid neighbours are one diagonal pair (144 is up-left with down-right, 96
					// is up-right with down-left).
					if (mask[mid + column] != 0 || (((neighbours = mask[up + column] | mask[mid + column - 1] << 1 | mask[mid + column + 1] << 2 | (mask[down + column] << 3 | mask[up + column - 1] << 4 | mask[up + column + 1] << 5 | mask[down + column - 1] << 6 | mask[down + column + 1] << 7)) & 9) != 9 && (neighbours & 6) != 6 && (neighbours & 255) != 144 && (neighbours & 255) != 96)) {
						continue;
					}

					mask[mid + column] = 1;
				}

				up += mapWidth;
				mid += mapWidth;
				down += mapWidth;
			}

			// Classify open cells by the solid cells around them
			int above = 0;
			int center = mapWidth;
			int below = mapWidth << 1;

			for (int row = 1; row < mapHeight - 1; row++) {
				for (int column = 1; column < mapWidth - 1; column++) {
					if (mask[center + column] != 0) {
						// The loops skip the outer rows and columns, so those cells keep their
						// threshold values.
						cells[center + column] = (byte) solidBit;
					} else {
						// Straight bits are 1 up, 2 left, 4 right and 8 down. Diagonal bits are 1
						// up-left, 2 up-right, 4 down-left and 8 down-right.
						int straightBits = mask[above + column] | mask[center + column - 1] << 1 | mask[center + column + 1] << 2 | mask[below + column] << 3;
						int straightCount = mask[above + column] + mask[center + column - 1] + mask[center + column + 1] + mask[below + column];
						int diagonalBits = mask[above + column - 1] | mask[above + column + 1] << 1 | mask[below + column - 1] << 2 | mask[below + column + 1] << 3;
						int diagonalCount = mask[above + column - 1] + mask[above + column + 1] + mask[below + column - 1] + mask[below + column + 1];

						// A cell touched only at one corner gets edge A with orientation 0 for
						// up-left, 1 for up-right, 3 for down-left and 2 for down-right. Open
						// cells with no straight solid neighbour and zero or several solid
						// diagonals stay 0.
						if (straightCount == 0 && diagonalCount == 1) {
							if ((diagonalBits & 1) != 0) {
								cells[center + column] = (byte) edgeBitA;
							} else if ((diagonalBits & 2) != 0) {
								cells[center + column] = (byte) (edgeBitA | 1);
							} else if ((diagonalBits & 4) != 0) {
								cells[center + column] = (byte) (edgeBitA | 3);
							} else if ((diagonalBits & 8) != 0) {
								cells[center + column] = (byte) (edgeBitA | 2);
							}
						} else if (straightCount == 2) {
							// Two solid sides make a corner: 3 is up and left, 5 is up and right,
							// 12 is right and down, and 10 is left and down. An opposite pair
							// matches none of these and leaves the cell at 0.
							if ((straightBits & 3) == 3) {
								cells[center + column] = (byte) edgeBitB;
							} else if ((straightBits & 5) == 5) {
								cells[center + column] = (byte) (edgeBitB | 1);
							} else if ((straightBits & 12) == 12) {
								cells[center + column] = (byte) (edgeBitB | 2);
							} else if ((straightBits & 10) == 10) {
								cells[center + column] = (byte) (edgeBitB | 3);
							}
						} else if ((straightBits & 1) != 0) {
							// With one, three or four solid sides, the first solid side found, in
							// the order up, right, down, left, sets the orientation of edge C.
							cells[center + column] = (byte) edgeBitC;
						} else if ((straightBits & 4) != 0) {
							cells[center + column] = (byte) (edgeBitC | 1);
						} else if ((straightBits & 8) != 0) {
							cells[center + column] = (byte) (edgeBitC | 2);
						} else if ((straightBits & 2) != 0) {
							cells[center + column] = (byte) (edgeBitC | 3);
						}
					}
				}

				above += mapWidth;
				center += mapWidth;
				below += mapWidth;
			}

			// Dropping the working copy lets the System.gc call below reclaim it.
			mask = null;

			// Randomly pick tile variants for solid cells; variant 4 spans two rows
			for (int row = 0; row < mapHeight; row++) {
				for (int column = 0; column < mapWidth; column++) {
					int tile = 0;
					int index = row * mapWidth + column;
					// Only plain rock, exactly solidBit, gets a variant. Edge cells and the lower
					// half of a two-row variant already placed are skipped.
					if (SpriteLoader.toUnsigned(cells[index]) != solidBit) {
						continue;
					}

					// Takes the low byte of a random int. Values below 96 (96 of 256) give tile 1
					// to 8 from their low three bits, and the rest keep tile 0. For example, sub
					// 35 gives 1 + (35 & 7) = 4.
					int sub = HugoCC.random.nextInt() & 255;
					if (sub < 96) {
						tile = 1 + (sub & 7);
					}

					// Tile 4 is placed only when the cell below is plain rock, and that cell then
					// takes tile 5. Tile 5 is never placed alone, so in the other cases the cell
					// stays plain rock.
					if (tile == 4) {
						if (index + mapWidth < cells.length && SpriteLoader.toUnsigned(cells[index + mapWidth]) == solidBit) {
							cells[index] = (byte) (solidBit | tile);
							cells[index + mapWidth] = (byte) (solidBit | tile + 1);
						}
					} else if (tile != 4 && tile != 5) {
						cells[index] = (byte) (solidBit | tile);
					}
				}
			}

			System.gc();
			return true;
		}

		return false;
	}

	// Coordinates are fixed point; each cell spans 1 << 13 units
	public static int clipSegment(int a[], int b[], boolean inSolid) {
		if (cells != null) {
			if (b[0] > maxX) {
				b[0] = maxX;
			}

			if (b[1] > maxY) {
				b[1] = maxY;
			}

			if (b[0] < minX) {
				b[0] = minX;
			}

			if (b[1] < minY) {
				b[1] = minY;
			}

			// A right shift by 13 turns a coordinate into a cell index, since each cell is 8192
			// units wide.
			int xOne = a[0] >> 13;
			int yOne = a[1] >> 13;
			int xTwo = b[0] >> 13;
			int yTwo = b[1] >> 13;
			int indOne = yOne * mapWidth + xOne;
			int indTwo = yTwo * mapWidth + xTwo;

			if (indOne < cells.length && indTwo < cells.length) {
				int valOne = (cells[indOne] & solidBit) >> 7;
				int valTwo = (cells[indTwo] & solidBit) >> 7;

				if (inSolid) {
					if (valOne == 0) {
						return -1;
					}
				} else if (valOne != 0) {
					return -1;
				}

				// Masking with 65504 clears the low 13 bits, which gives the first unit of a's
				// cell. For example, a[0] = 20000 gives 20000 >> 8 = 78, then 78 & 65504 = 64,
				// then 64 << 8 = 16384, which is 2 * 8192. The range then runs to 16384 + 8191.
				int leftClip = (a[0] >> 8 & 65504) << 8;
				int rightClip = leftClip + 8191;
				int topClip = (a[1] >> 8 & 65504) << 8;
				int bottomClip = topClip + 8191;
				boolean endBlocked = false;

				if (inSolid) {
					if (valTwo == 0) {
						endBlocked = true;
					}
				} else if (valTwo != 0) {
					endBlocked = true;
				}

				if (endBlocked) {
					int x;

					if (xOne != xTwo && yOne != yTwo) {
						// For a diagonal move, x is where the path meets the top or bottom edge of
						// a's cell that it leaves through, using dx / dy as an integer quotient
						// for the slope.
						x = (b[0] - a[0]) / (b[1] - a[1]) * (yOne < yTwo ? bottomClip - a[1] : topClip - a[1]) + a[0];

						// If that crossing lies outside a's column, the path leaves sideways, so
						// b's x is pulled into the column; otherwise b's y is pulled into the row.
						// The recursive call then re-tests a segment that now shares a column or
						// row with a.
						if (x < leftClip || x > rightClip) {
							if (b[0] < leftClip) {
								b[0] = leftClip;
							}

							if (b[0] > rightClip) {
								b[0] = rightClip;
							}

							return clipSegment(a, b, inSolid);
						}

						if (b[1] < topClip) {
							b[1] = topClip;
						}

						if (b[1] > bottomClip) {
							b[1] = bottomClip;
						}

						return clipSegment(a, b, inSolid);
					}

					// A straight move only needs its one changing axis clamped to a's cell.
					if (xOne == xTwo) {
						if (b[1] < topClip) {
							b[1] = topClip;
						}

						if (b[1] > bottomClip) {
							b[1] = bottomClip;
						}
					} else if (yOne == yTwo) {
						if (b[0] < leftClip) {
							b[0] = leftClip;
						}

						if (b[0] > rightClip) {
							b[0] = rightClip;
						}
					}

					return 1;
				} else {
					return 0;
				}
			} else {
				return -2;
			}
		} else {
			return -2;
		}
	}

	/**
	 * Clamps a in place, which changes the caller's array, then reports bit 7 of its cell, so edge
	 * cells count as solid here.
	 */
	public static boolean isSolidAt(int a[]) {
		if (cells != null) {
			if (a[0] > maxX) {
				a[0] = maxX;
			}

			if (a[1] > maxY) {
				a[1] = maxY;
			}

			if (a[0] < minX) {
				a[0] = minX;
			}

			if (a[1] < minY) {
				a[1] = minY;
			}

			int x = a[0] >> 13;
			int y = a[1] >> 13;
			int index = y * mapWidth + x;

			if (index < cells.length) {
				int value = (cells[index] & solidBit) >> 7;

				if (value != 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Draws one pixel per cell. neighbours ORs the eight neighbouring cells, so solid cells that touch any
	 * edge-classified cell get a different colour.
	 */
	public static void draw(Graphics g) {
		if (cells != null) {
			CollisionUtil.setClipRect(g, 0, 0, mapWidth, mapHeight);
			int row = 0;
			int column;

			while (row < mapHeight) {
				column = 0;

				while (column < mapWidth) {
					byte value = cells[row * mapWidth + column];
					byte neighbours = 0;
					boolean hasLeft = column > 0;
					int left = hasLeft ? column - 1 : 0;
					boolean hasRight = column < mapWidth - 1;
					int right = hasRight ? column + 1 : 0;
					boolean hasUp = row > 0;
					int up = hasUp ? row - 1 : 0;
					boolean hasDown = row < mapHeight - 1;
					int down = hasDown ? row + 1 : 0;

					if (hasUp) {
						if (hasLeft) {
							neighbours |= cells[up * mapWidth + left];
						}

						if (hasRight) {
							neighbours |= cells[up * mapWidth + right];
						}
					}

					if (hasDown) {
						if (hasLeft) {
							neighbours |= cells[down * mapWidth + left];
						}

						if (hasRight) {
							neighbours |= cells[down * mapWidth + right];
						}
					}

					if (hasLeft) {
						neighbours |= cells[row * mapWidth + left];
					}

					if (hasRight) {
						neighbours |= cells[row * mapWidth + right];
					}

					// Plain and variant rock, whose high nibble is exactly solidBit, take one of
					// two colours depending on edge neighbours. Edge cells and border cells
					// holding 1 fall through to the last colour.
					if (value == 0) {
						g.setColor(10915919);
					} else if ((value & 240) == solidBit) {
						if ((neighbours & 112) != 0) {
							g.setColor(11180877);
						} else {
							g.setColor(12430943);
						}
					} else {
						g.setColor(10255930);
					}

					g.drawRect(column, row, 1, 1);
					column++;
				}

				row++;
			}
		}
	}

}
