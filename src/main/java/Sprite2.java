/*
 * Draws one frame of an animation stored as MIDP Sprites or as Images, at a world position. The
 * culling methods subtract the view offset and skip frames outside the static clip size. screenX
 * and screenY are static scratch shared by every instance, and each culling call overwrites them.
 * paint alone draws at the raw position without culling.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Sprite2 {
    public int width;
    public int height;

    /**
     * Shared by all instances; these must be set before any culling method runs.
     */
    public static int clipWidth;
    public static int clipHeight;

    private int[] viewOffset = new int[2];

    private int[] position = new int[2];
    private static int screenX;
    private static int screenY;

    /**
     * One index serves sprites and images; setFrame keeps it below the array length.
     */
    private int frame = 0;

    /**
     * Only paintIfVisible checks frame against frameCount.
     */
    public int frameCount;
    public Sprite[] sprites;
    public Image[] images;

    private boolean visible;

    /**
     * Quarter turns for paintTransformed: index 1 is 270 degrees, 2 is 180 and 3 is 90.
     */
    private static final int[] flipTable = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90};

    public Sprite2() {
        this.sprites = null;
        this.images = null;
        this.visible = true;
    }

    public final void setPosition(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    public final void setViewOffset(int x, int y) {
        this.viewOffset[0] = x;
        this.viewOffset[1] = y;
    }

    /**
     * Frames past the end are ignored. With no sprites, images must be set.
     */
    public final void setFrame(int frame) {
        if (this.sprites != null) {
            if (frame < this.sprites.length) {
                this.frame = frame;
            }
        } else {
            if (frame < this.images.length) {
                this.frame = frame;
            }
        }
    }

    /**
     * Clearing each slot also empties any other reference to the same public arrays.
     */
    public final void destroy() {
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                this.sprites[i] = null;
            }

            this.sprites = null;
        }

        if (this.images != null) {
            for (int i = 0; i < this.images.length; ++i) {
                this.images[i] = null;
            }

            this.images = null;
        }

    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }

        if (this.sprites != null) {
            if (this.sprites[this.frame] != null) {
                // Reset because paintMirrored and paintTransformed leave their transform on the
                // shared Sprite.
                this.sprites[this.frame].setTransform(Sprite.TRANS_NONE);
                this.sprites[this.frame].setPosition(this.position[0], this.position[1]);
                this.sprites[this.frame].paint(g);
                return;
            }
        } else if (this.images != null && this.images[this.frame] != null) {
            g.drawImage(this.images[this.frame], this.position[0], this.position[1], Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean paintIfVisible(Graphics g) {
        if (!this.visible) {
            return false;
        }

        screenX = this.position[0] - this.viewOffset[0];
        screenY = this.position[1] - this.viewOffset[1];
        // Culled when wholly outside the clip: with width 16, screenX -16 is culled and -15 drawn.
        // True only when a frame was drawn.
        if (screenX + this.width <= 0 || screenX >= clipWidth || screenY + this.height <= 0 || screenY >= clipHeight) {
            return false;
        }

        if (this.frame < this.frameCount) {
            if (this.sprites != null && this.sprites[this.frame] != null) {
                this.sprites[this.frame].setTransform(Sprite.TRANS_NONE);
                this.sprites[this.frame].setPosition(screenX, screenY);
                this.sprites[this.frame].paint(g);
                return true;
            }
            if (this.images != null && this.images[this.frame] != null) {
                g.drawImage(this.images[this.frame], screenX, screenY, Graphics.TOP | Graphics.LEFT);
                return true;
            }
        }
        return false;
    }

    public final boolean paintMirrored(Graphics g, boolean flipH) {
        // Only sprite frames can be mirrored, so image-only instances return false.
        if (this.visible && this.sprites != null && this.sprites[this.frame] != null) {
            screenX = this.position[0] - this.viewOffset[0];
            screenY = this.position[1] - this.viewOffset[1];

            if (screenX + this.width <= 0 || screenX >= clipWidth || screenY + this.height <= 0 || screenY >= clipHeight) {
                return false;
            }

            if (!flipH) {
                this.sprites[this.frame].setTransform(Sprite.TRANS_NONE);
            } else {
                this.sprites[this.frame].setTransform(Sprite.TRANS_MIRROR);
            }

            this.sprites[this.frame].setPosition(screenX, screenY);
            this.sprites[this.frame].paint(g);
            return true;
        }

        return false;
    }

    public final void paintTransformed(Graphics g, int transformIndex) {
        if (this.visible && this.sprites != null && this.sprites[this.frame] != null) {
            screenX = this.position[0] - this.viewOffset[0];
            screenY = this.position[1] - this.viewOffset[1];

            if (screenX + this.width <= 0 || screenX >= clipWidth || screenY + this.height <= 0 || screenY >= clipHeight) {
                return;
            }

            // & 3 wraps any index, so 5 turns like 1. setPosition follows setTransform, so the
            // transformed frame's top-left lands on the screen point.
            this.sprites[this.frame].setTransform(flipTable[transformIndex & 3]);
            this.sprites[this.frame].setPosition(screenX, screenY);
            this.sprites[this.frame].paint(g);

        }
    }

    /**
     * Tests whether the sprite placed at x, y would show on screen. It also overwrites the shared
     * screen coordinates.
     */
    public final boolean isOnScreenAt(int x, int y) {
        screenX = x - this.viewOffset[0];
        screenY = y - this.viewOffset[1];
        return screenX + this.width > 0 && screenX < clipWidth && screenY + this.height > 0 && screenY < clipHeight;
    }
}
