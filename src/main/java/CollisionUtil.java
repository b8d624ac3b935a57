/*
 * Fixed-point geometry and pool helpers for the game. Positions carry 8 fraction bits, so most
 * methods shift deltas right by 8 to get whole units before squaring. The circle and box routines
 * push overlapping bodies apart and shift their velocities by the same push. The tile routines
 * build per-axis bitmasks that masksOverlap compares, and clampTurn steps an angle on a 256-step
 * circle. findDirectionIndex reads HugoCC.sineTable through one static scratch array, and the slot
 * searches walk GameScene.pieces and GameScene.decorations.
 */
import javax.microedition.lcdui.Graphics;

public final class CollisionUtil {
    // Integer square root computed bit by bit.
    private static long isqrt(long value) {
        // Yields the floor root by settling one result bit per pass from 1 << 30 down, which
        // covers inputs below 2^32. Example: 10 gives result 4 after bit 4, then 3 after bit 1,
        // and returns 3.
        long result = 0;
        long bit = 1073741824;

        while (bit != 0) {
            long trial = result + bit;
            // Halving result while bit drops two places leaves the root itself in result when bit
            // reaches 0.
            result >>= 1;
            if (trial <= value) {
                value -= trial;
                result += bit;
            }
            bit >>= 2;
        }

        return result;
    }

    /**
     * Scales vector to length 256, which stands for 1. out may be vector itself, since the length
     * is taken first and each component reads only its own input. Example: (3, 4) has length 5 and
     * gives (153, 204). A zero vector leaves out unchanged.
     */
    public static void normalize(int[] vector, int[] out) {
        int len = (int) isqrt(vector[0] * vector[0] + vector[1] * vector[1]);
        if (len > 0) {
            out[0] = (vector[0] << 8) / len;
            out[1] = (vector[1] << 8) / len;
        }
    }

    /**
     * Drops fraction bits before squaring, so the result is in whole units squared: deltas 768 and
     * 256 give 9 + 1 = 10.
     */
    public static long squaredDistance(int[] from, int[] to) {
        long dx = (to[0] - from[0]) >> 8;
        long dy = (to[1] - from[1]) >> 8;
        return dx * dx + dy * dy;
    }

    /**
     * Holds findDirectionIndex's normalized delta; each call overwrites it.
     */
    private static int[] scratchVector = new int[2];

    /**
     * Cuts the delta to whole units and normalizes it. The signs then pick a quarter of
     * HugoCC.sineTable, and the loop returns the step whose two neighbouring magnitudes enclose
     * |x|, or -1. Equal points stay (0, 0) and take the first case.
     */
    public static int findDirectionIndex(int[] from, int[] to) {
        int base = 0;
        boolean flip = false;

        scratchVector[0] = (to[0] - from[0]) >> 8;
        scratchVector[1] = (to[1] - from[1]) >> 8;
        normalize(scratchVector, scratchVector);

        // x < 0 with y >= 0 starts at the half, both negative at three quarters, and x >= 0 with y
        // < 0 keeps base 0. flip marks quarters searched with magnitudes falling from k to k + 1.
        if (scratchVector[0] >= 0 && scratchVector[1] >= 0) {
            base = HugoCC.sineTable.length >> 2;
            flip = true;

        } else if (scratchVector[0] < 0 && scratchVector[1] >= 0) {
            base = HugoCC.sineTable.length >> 1;
            flip = false;

        } else if (scratchVector[0] < 0 && scratchVector[1] < 0) {
            base = (HugoCC.sineTable.length >> 1) + (HugoCC.sineTable.length >> 2);
            flip = true;
        }

        int absX = Math.abs(scratchVector[0]);

        if (!flip) {
            for (int k = 0; k < HugoCC.sineTable.length >> 2; k++) {
                // & 127 wraps indices at 128. Because k stays below a quarter, the returned base +
                // k stays inside the table.
                if (absX >= Math.abs(HugoCC.sineTable[base + k & 127]) && absX <= Math.abs(HugoCC.sineTable[base + k + 1 & 127])) {
                    return base + k;
                }
            }

        } else {
            for (int k = 0; k < HugoCC.sineTable.length >> 2; k++) {
                if (absX >= Math.abs(HugoCC.sineTable[base + k + 1 & 127]) && absX <= Math.abs(HugoCC.sineTable[base + k & 127])) {
                    return base + k;
                }
            }
        }

        return -1;
    }

    /**
     * Pushes two overlapping circles apart by the full overlap along the centre line, in opposite
     * directions. Positions are fixed-point with 8 fraction bits, and radius is in whole
     * units. Returns true only if they were moved.
     */
    public static boolean separateBodies(BattleUnit a, BattleUnit b) {
        int dx = b.position[0] - a.position[0];
        int dy = b.position[1] - a.position[1];

        // Whole-unit deltas give a cheap squared test before the fixed-point root is taken.
        int dxs = dx >> 8;
        int dys = dy >> 8;

        int sumR = b.radius + a.radius;

        if (dxs * dxs + dys * dys < sumR * sumR) {
            int minDist = sumR << 8;
            // Example: dx 768, dy 0 and radii 2 and 2 give dist 768, minDist 1024 and overlap 256.
            long dist = isqrt(dx * dx + dy * dy);
            int overlap = minDist - (int) dist;

            if (dist > 0 && overlap > 0) {
                // Projects the overlap on each axis: 768 * 256 / 768 = 256, so a moves one unit
                // back and b one unit on. Coincident centres skip the push and return false.
                int moveX = dx * overlap / (int) dist;
                int moveY = dy * overlap / (int) dist;

                a.position[0] -= moveX;
                a.position[1] -= moveY;
                b.position[0] += moveX;
                b.position[1] += moveY;
                // velocities shift by the same amount, so each body keeps its offset to the point
                // it is heading for.
                a.velocity[0] -= moveX;
                a.velocity[1] -= moveY;
                b.velocity[0] += moveX;
                b.velocity[1] += moveY;
                return true;
            }
        }

        return false;
    }

    /**
     * A non-solid entity is a circle. A solid one is a box whose half sizes are in hitOffset, and
     * that case ignores resolve and moveBoth. With resolve false the circle case only reports
     * overlap, and a resolving call on coincident centres returns false.
     */
    public static boolean resolveCollision(BattleUnit unit, GameEntity entity, boolean resolve, boolean moveBoth) {
        int dx;
        int dy;
        int dxs;
        int dys;
        int sumR;

        if (!entity.solid) {
            dx = entity.position[0] - unit.position[0];
            dy = entity.position[1] - unit.position[1];

            dxs = dx >> 8;
            dys = dy >> 8;

            sumR = entity.radius + unit.radius;

            if (dxs * dxs + dys * dys < sumR * sumR) {
                if (!resolve) {
                    return true;
                }

                int minDist = sumR << 8;
                long dist = isqrt(dx * dx + dy * dy);
                int overlap = minDist - (int) dist;

                if (dist > 0L && overlap > 0) {
                    int moveX = dx * overlap / (int) dist;
                    int moveY = dy * overlap / (int) dist;

                    // The unit alone takes the whole push, away from the entity. With moveBoth,
                    // the entity takes it the other way and both velocities shift too.
                    unit.position[0] -= moveX;
                    unit.position[1] -= moveY;

                    if (moveBoth) {
                        entity.velocity[0] += moveX;
                        entity.velocity[1] += moveY;
                        entity.position[0] += moveX;
                        entity.position[1] += moveY;
                        unit.velocity[0] -= moveX;
                        unit.velocity[1] -= moveY;
                    }

                    return true;
                }
            }

            return false;
        } else {
            // Box case. The unit's offset is folded into the positive quadrant, with its signs
            // kept in the bits of signs.
            dx = unit.position[0] - entity.position[0];
            dy = unit.position[1] - entity.position[1];

            int offX = 0;
            int offY = 0;
            int signs = 0;

            if (dx < 0) {
                signs = 1;
                dx = Math.abs(dx);
            }

            if (dy < 0) {
                signs |= 2;
                dy = Math.abs(dy);
            }

            // Inside only when both folded offsets are below the half sizes. The push goes along
            // the axis with the smaller gap to an edge, and ties push along y. Example: half sizes
            // (1024, 512) and offsets (900, 100) give gaps 124 and 412, so x snaps to 1024 and
            // offX becomes 124.
            if (dx < entity.hitOffset[0] & dy < entity.hitOffset[1]) {
                if (Math.abs(dx - entity.hitOffset[0]) < Math.abs(dy - entity.hitOffset[1])) {
                    offX = entity.hitOffset[0] - dx;
                    dx = entity.hitOffset[0];
                } else {
                    offY = entity.hitOffset[1] - dy;
                    dy = entity.hitOffset[1];
                }

                // Restoring the signs points the snapped offset and the push back to the unit's
                // side.
                if ((signs & 1) != 0) {
                    dx = -dx;
                    offX = -offX;
                }

                if ((signs & 2) != 0) {
                    dy = -dy;
                    offY = -offY;
                }

                // The position snaps to the box edge, while the velocity only shifts by the push
                // amount.
                unit.position[0] = dx + entity.position[0];
                unit.position[1] = dy + entity.position[1];
                unit.velocity[0] += offX;
                unit.velocity[1] += offY;
                return true;
            }

            return false;
        }
    }

    /**
     * Returns true on any overlap, but bodies move only if one of them has type 3. Each moves the
     * full overlap, and each velocity moves by half of it.
     */
    public static boolean separateEntities(GameEntity a, GameEntity b) {
        // The delta runs from b to a, so a moves along it and b against it.
        int dx = a.position[0] - b.position[0];
        int dy = a.position[1] - b.position[1];

        int dxs = dx >> 8;
        int dys = dy >> 8;

        int sumR = a.radius + b.radius;

        if (dxs * dxs + dys * dys < sumR * sumR) {
            if (a.type == 3 || b.type == 3) {
                int minDist = sumR << 8;
                long dist = isqrt(dx * dx + dy * dy);
                int overlap = minDist - (int) dist;

                if (dist > 0L && overlap > 0) {
                    int moveX = dx * overlap / (int) dist;
                    int moveY = dy * overlap / (int) dist;

                    a.position[0] += moveX;
                    a.position[1] += moveY;
                    // >> 1 halves the push, rounding toward minus infinity: -3 becomes -2.
                    a.velocity[0] += moveX >> 1;
                    a.velocity[1] += moveY >> 1;
                    b.position[0] -= moveX;
                    b.position[1] -= moveY;
                    b.velocity[0] -= moveX >> 1;
                    b.velocity[1] -= moveY >> 1;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Drops pos to whole units, then shifts the box edges by 8, so a tile spans 256 whole units
     * and only the two edge tiles get bits. Example: x 300 with half 50 covers 250..350, tiles 0
     * and 1, mask 3. Java keeps five bits of a shift count, so tile 32 sets bit 0.
     */
    public static void computeTileMask(int[] pos, int[] half, int[] mask) {
        int minX = (pos[0] >> 8) - half[0] >> 8;
        int maxX = (pos[0] >> 8) + half[0] >> 8;
        int minY = (pos[1] >> 8) - half[1] >> 8;
        int maxY = (pos[1] >> 8) + half[1] >> 8;

        mask[0] = 1 << minX | 1 << maxX;
        mask[1] = 1 << minY | 1 << maxY;
    }

    /**
     * Sets every bit from the first tile to the last: tiles 1 to 4 give 30.
     */
    public static void fillTileMask(int[] pos, int[] half, int[] mask) {
        int minX = (pos[0] >> 8) - half[0] >> 8;
        int maxX = (pos[0] >> 8) + half[0] >> 8;
        int minY = (pos[1] >> 8) - half[1] >> 8;
        int maxY = (pos[1] >> 8) + half[1] >> 8;

        // Cleared first because the loops only OR bits in.
        mask[1] = 0;
        mask[0] = 0;

        for (int bit = minX; bit <= maxX; bit++) {
            mask[0] |= 1 << bit;
        }

        for (int bit = minY; bit <= maxY; bit++) {
            mask[1] |= 1 << bit;
        }
    }

    public static boolean masksOverlap(int[] mask, int[] other) {
        // A shared bit is needed on both axes; a shared column alone is not enough.
        return (mask[0] & other[0]) != 0 && (mask[1] & other[1]) != 0;
    }

    /**
     * Steps from toward to the shorter way round, landing on to when nearer than step. Example:
     * from 250 to 10 with step 8 gives 2, and the next call gives 10.
     */
    public static int clampTurn(int from, int to, int step) {
        int adjustedTo = to;
        int next;

        // Unwrapping to above from makes the difference the forward gap. More than half a turn
        // means going backward is shorter.
        if (to < from) {
            adjustedTo = to + 256;
        }

        if (adjustedTo - from > 128) {
            next = from - step;
        } else {
            next = from + step;
        }

        if (next < 0) {
            next += 256;
        }

        // 256 and above wrap back into 0..255.
        if (next >= 256) {
            next -= 256;
        }

        // The raw comparison still works after a wrap: going from 5 toward 250 reaches 253, which
        // is 3 away, so the result becomes 250.
        if (Math.abs(next - to) < step) {
            next = to;
        }

        return next;
    }

    /**
     * Searches GameScene.pieces circularly for a type-2 piece whose low 16 bits of value equal
     * value. It starts after index, or at 0 for -1, and checks each slot once. Example: with 5
     * pieces and index 3 it checks 4, 0, 1, 2, 3. Returns -1 when nothing matches.
     */
    public static int findNextSlot(int index, int value) {
        if (index == -1) {
            index = 0;
        } else {
            index++;
        }

        for (int k = 0; k < GameScene.pieces.length; k++) {
            if (index >= GameScene.pieces.length) {
                index = 0;
            }

            if (GameScene.pieces[index].type == 2 && (GameScene.pieces[index].value & 0xFFFF) == value) {
                return index;
            }

            index++;
        }

        return -1;
    }

    public static boolean spawnBullet(int[] pos, int[] vel, int type, BattleUnit owner) {
        return spawnBulletAt(pos, vel, type, 0, owner);
    }

    public static boolean spawnBulletAt(int[] pos, int[] vel, int type, int value, BattleUnit owner) {
        GameEntity free = null;

        // The first disabled decoration in array order becomes the bullet. When all are enabled,
        // nothing spawns and false is returned.
        for (int k = 0; k < GameScene.decorations.length; k++) {
            if (!GameScene.decorations[k].enabled) {
                free = GameScene.decorations[k];
                break;
            }
        }

        if (free != null) {
            free.setTypeAndValue(type, value);
            free.launch(pos, vel, owner);
            return true;
        }

        return false;
    }

    /**
     * Gives eight directions, 0..7, or -1 for a null actor or a zero whole-unit delta. The delta
     * is folded into the first quadrant, classified there, then mirrored back.
     */
    public static int directionBetween(ActorState from, ActorState to) {
        if (from == null || to == null) {
            return -1;
        }

        int dx = (to.position[0] - from.position[0]) >> 8;
        int dy = (to.position[1] - from.position[1]) >> 8;
        int quadrant = 0;
        int dir;

        if (dx < 0) {
            dx = Math.abs(dx);
            quadrant = 1;
        }

        if (dy < 0) {
            dy = Math.abs(dy);
            quadrant |= 2;
        }

        // The smaller-to-larger side ratio, in 8-bit fixed point, is compared with 128 (one half).
        // Flatter lines give 0 along x or 2 along y; equal sides give 1.
        if (dx > dy) {
            if (dx == 0) {
                return -1;
            }

            if ((dy << 8) / dx < 128) {
                dir = 0;
            } else {
                dir = 1;
            }
        } else {
            if (dy == 0) {
                return -1;
            }

            if ((dx << 8) / dy > 128) {
                dir = 1;
            } else {
                dir = 2;
            }
        }

        // Negative x gives 4 - dir, negative y gives 8 - dir, and both give dir + 4, which falls
        // into the empty default.
        switch (quadrant) {
            case 1:
                dir = 4 - dir;
                break;
            case 2:
                dir = 8 - dir;
                break;
            case 3:
                dir += 4;
            default:
        }

        // Example: dx 10, dy 3 gives 0, then 2; dx -10, dy 3 gives 4, then 6.
        return dir + 2 & 7;
    }

    /**
     * Without compare, returns the first actor of the type; with it, the first whose masked value
     * equals value. Every element must be non-null.
     */
    public static ActorState findByType(ActorState[] list, int type, int mask, int value, boolean compare) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].type == type) {
                if (!compare) {
                    return list[i];
                }

                if ((list[i].value & mask) == value) {
                    return list[i];
                }
            }
        }

        return null;
    }

    public static ActorState findEnabledOfTypes(ActorState[] list, int[] types) {
        // List order, not the order of types, decides among several enabled matches.
        for (int i = 0; i < list.length; i++) {
            for (int j = 0; j < types.length; j++) {
                if (list[i].type == types[j] && list[i].enabled) {
                    return list[i];
                }
            }
        }

        return null;
    }

    public static void setClipRect(Graphics g, int x, int y, int w, int h) {
        // The clip ends as exactly this rectangle, whatever it was before.
        g.setClip(x, y, w, h);
        g.clipRect(x, y, w, h);
    }

    public CollisionUtil() {
    }
}
