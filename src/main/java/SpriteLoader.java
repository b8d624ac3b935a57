/*
 * Loads groups of sprite frames from resource files into static banks and finds them again by file
 * name. init must run first to size the banks; loadGroup then reads, for each sprite of a group,
 * an 8-byte header followed by length-prefixed image frames, and stores one Sprite2 per name.
 * While loading it updates bankProgressStart and spriteProgress on a 0 to 256 scale and repaints
 * the game canvas. unloadAll destroys every loaded sprite and empties the banks.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLoader {
    /**
     * The four tables below are indexed by group; each inner array of flipFlags has the same
     * length as the matching entry of spriteNames.
     */
    private static String[] fileNames = {
        "splash.dat",
        "hugoIntro.dat",
        "mapTiles.dat",
        "gameCommon.dat",
        "menu.dat"
    };

    /**
     * true means all sprites of the group are read one after another from the file in fileNames;
     * false means one resource per sprite name.
     */
    private static boolean[] packedFlags = {
        true,
        true,
        true,
        true,
        true
    };

    private static String[][] spriteNames = {
        {
            "splashKiloo.kspr",
            "splashITE1.kspr",
            "splashITE2.kspr"
        },
        {
            "introBank.kspr",
            "introBlink.kspr",
            "introBubble.kspr",
            "introHugo.kspr"
        },
        {
            "Tile_Grass01.kspr",
            "Tile_Water01.kspr",
            "Tiles_Corner.kspr",
            "Tiles_Corner_Inverted.kspr",
            "Tiles_Streight.kspr",
            "Wave_Streight.kspr",
            "Wave_CornerAnim.kspr"
        },
        {
            "ship01.kspr",
            "ship02.kspr",
            "ship03.kspr",
            "CannonBall.kspr",
            "Enemy_Icons.kspr",
            "Catapult01.kspr",
            "Catapult02.kspr",
            "Mine01.kspr",
            "Effect_WaterSplash01.kspr",
            "Effect_Smoke01.kspr",
            "Effect_Magic01.kspr",
            "Item_Totem01.kspr",
            "Item_Pickup_Map.kspr",
            "Item_Pickup_MapShip.kspr",
            "Map_Outline_Top.kspr",
            "Map_Outline_Bottom.kspr",
            "Map_Outline_Left.kspr",
            "Map_Outline_Right.kspr",
            "GameArrows.kspr",
            "Tower01.kspr",
            "RailRoad.kspr",
            "Menu_Counter.kspr",
            "Menu_Totem.kspr",
            "Bridge.kspr",
            "Item_Pickup_Cluster.kspr",
            "Item_Pickup_Magic.kspr",
            "Item_Pickup_CannonBalls.kspr",
            "Item_Pickup_Health.kspr",
            "Item_Pickup_Speed.kspr",
            "Menu_Bomb.kspr",
            "Menu_Score.kspr",
            "Menu_Cannon.kspr"
        },
        {
            "introArrow.kspr",
            "logo.kspr",
            "Menu_Scroll.kspr"
        }
    };

    /**
     * true keeps a sprite's frames as Sprite objects, false as plain Images.
     */
    private static boolean[][] flipFlags = {
        {
            false,
            false,
            false
        },
        {
            false,
            false,
            false,
            false
        },
        {
            false,
            false,
            false,
            false,
            false,
            true,
            true
        },
        {
            true,
            true,
            true,
            false,
            false,
            true,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
        },
        {
            false,
            false,
            true
        }
    };

    /**
     * banks[group][index] holds the sprite named spriteNames[group][index]; a null group has not
     * been loaded.
     */
    private static Sprite2[][] banks;
    private static int spritesLoaded;
    public static int totalLoads;
    public static int loadCalls;
    /** progress value at which the current sprite starts. */
    private static int bankProgressStart;
    /**
     * Progress inside the current group, from bankProgressStart upward, advanced per frame in
     * loadSprites.
     */
    public static int spriteProgress;
    private static int progressPerBank;
    private static int spritesInBank;
    /**
     * Counts frames that failed to decode and frame loops cut short by an exception.
     */
    private static int failedSprites;

    /**
     * Resources are looked up under /res/.
     */
    public static DataInputStream openResource(String name) {
        try {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/res/" + name);
            return new DataInputStream(resourceAsStream);
        } catch(Exception e) {
            return null;
        }
    }

    public static boolean closeStream(DataInputStream stream) {
        try {
            stream.close();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Repeats read until the buffer is full or the stream ends; returns true only when every byte
     * of the buffer was filled, and false on a short stream or an exception.
     */
    public static boolean readFully(DataInputStream stream, byte[] buffer) {
        int totalBytesRead = 0;
        try {
            int bytesRead;
            do {
                bytesRead = stream.read(buffer, totalBytesRead, buffer.length - totalBytesRead);
                if (bytesRead > 0) {
                    totalBytesRead += bytesRead;
                }
            } while (bytesRead != -1 && totalBytesRead < buffer.length);
            return totalBytesRead == buffer.length;
        } catch (Exception e) {
            return false;
        }
    }

    public static void init() {
        banks = new Sprite2[spriteNames.length][];
    }

    /**
     * An already loaded group is skipped, so each group is read at most once until unloadAll.
     */
    public static void loadGroup(int group) {
        System.out.println("Load no: " + group);
        if(SpriteLoader.banks[group] != null || group >= SpriteLoader.banks.length) {
            return;
        }
        SpriteLoader.loadCalls++;

        spritesLoaded = 0;
        spriteProgress = 0;
        spritesInBank = SpriteLoader.spriteNames[group].length;
        SpriteLoader.banks[group] = new Sprite2[spritesInBank];
        // Each sprite gets an equal share of 256: a group of 32 sprites gives 8 per sprite, and
        // sprite 5 starts at 5 * 256 / 32 = 40.
        progressPerBank = 256 / SpriteLoader.spritesInBank;

        if(packedFlags[group]) {
            // all sprites of the group are packed into one file
            try {
                DataInputStream stream = openResource(fileNames[group]);
                Sprite2 sprite = null;
                byte[] header = new byte[8];
                for(int index = 0; index < SpriteLoader.spritesInBank; ++index) {
                    SpriteLoader.bankProgressStart = index * 256 / SpriteLoader.spritesInBank;
                    HugoCC.gameCanvas.repaint();
                    readFully(stream, header);
                    sprite = null;
                    // Header layout: byte 2 is the frame count, byte 3 must be 17, bytes 4-5 and
                    // 6-7 are width and height, high byte first. Any other byte 3 leaves a null
                    // entry for that name.
                    if (toUnsigned(header[3]) == 17) {
                        System.out.println("read sprite: " + index);
                        sprite = loadSprites(stream, toUnsigned(header[2]),
                                (toUnsigned(header[4]) << 8) + toUnsigned(header[5]),
                                (toUnsigned(header[6]) << 8) + toUnsigned(header[7]),
                                SpriteLoader.flipFlags[group][index]);
                    }
                    SpriteLoader.banks[group][index] = sprite;
                    ++SpriteLoader.spritesLoaded;
                }
                closeStream(stream);
            } catch(Exception e) {
            }
        } else {
            // one file per sprite
            try {
                Sprite2 sprite = null;
                byte[] header = new byte[8];
                // Each sprite is opened from its own file named in spriteNames.
                for(int index = 0; index < SpriteLoader.spritesInBank; ++index) {
                    SpriteLoader.bankProgressStart = index * 256 / SpriteLoader.spritesInBank;
                    HugoCC.gameCanvas.repaint();
                    DataInputStream stream = openResource(SpriteLoader.spriteNames[group][index]);
                    readFully(stream, header);
                    sprite = null;
                    if (toUnsigned(header[3]) == 17) {
                        sprite = loadSprites(stream, toUnsigned(header[2]), (toUnsigned(header[4]) << 8) + toUnsigned(header[5]),
                                (toUnsigned(header[6]) << 8) + toUnsigned(header[7]), SpriteLoader.flipFlags[group][index]);
                        closeStream(stream);
                    }
                    SpriteLoader.banks[group][index] = sprite;
                    ++SpriteLoader.spritesLoaded;
                }
            } catch(Exception e) {
            }
        }
    }

    /**
     * This loads a sprite.
     *
     * @param inputStream
     *            the InputStream that has the dat file open
     * @param numFrames
     *            number of frames in this sprite
     * @param width
     *            width of the sprite
     * @param height
     *            height of the sprite
     * @param flipFrames
     *            true to keep the frames as Sprite objects, false as Images
     * @return a new Sprite2 with all frames of the wanted sprite
     */
    private static Sprite2 loadSprites(DataInputStream inputStream,
            int numFrames, int width, int height, boolean flipFrames) {
        // A frame count of 0 makes the progress division below throw, which escapes to loadGroup's
        // catch and ends that group's loading.
        Sprite2 spriteObject = new Sprite2();
        spriteObject.width = width;
        spriteObject.height = height;
        spriteObject.frameCount = numFrames;

        if(flipFrames) {
            spriteObject.sprites = new Sprite[numFrames];
        } else {
            spriteObject.images = new Image[numFrames];
        }

        /**
         * how much progress is in one frame?
         */
        int progressPerFrame = progressPerBank / numFrames;
        int frame;
        try {
            // With 8 progress units per sprite and 3 frames, each frame adds 8 / 3 = 2, so frame 2
            // of the sprite starting at 40 reports 42.
            for(frame = 0; frame < numFrames; ++frame) {
                spriteProgress = bankProgressStart + progressPerFrame * frame;

                //Read length
                int length = (toUnsigned((byte)inputStream.read()) << 24) + (toUnsigned((byte)inputStream.read()) << 16)
                        + (toUnsigned((byte)inputStream.read()) << 8) + toUnsigned((byte)inputStream.read());
                // The length is four bytes, most significant first, read just before each frame's
                // image data.
                byte[] imageData = new byte[length];

                //Read image data
                readFully(inputStream, imageData);

                // a frame that does not decode stays empty; its bytes are read, so the next frame follows
                try {
                    if(flipFrames) {
                        spriteObject.sprites[frame] = new Sprite(Image.createImage(imageData, 0, imageData.length));
                    } else {
                        spriteObject.images[frame] = Image.createImage(imageData, 0, imageData.length);
                    }
                } catch (Exception e) {
                    failedSprites++;
                }
            }
        } catch (Exception e) {
            failedSprites++;
        }

        return spriteObject;
    }

    /**
     * Searches only loaded groups and returns the first matching name; null when banks are not set
     * up, the group is not loaded or the name is unknown, and an entry is itself null when its
     * header was rejected.
     */
    public static Sprite2 findSprite(String name) {
        if(SpriteLoader.banks != null) {
            for(int group = 0; group < SpriteLoader.spriteNames.length; ++group) {
                if(SpriteLoader.banks[group] != null) {
                    for(int index = 0; index < SpriteLoader.spriteNames[group].length; ++index) {
                        if(name.equals(SpriteLoader.spriteNames[group][index])) {
                            return SpriteLoader.banks[group][index];
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Needs init to have run; each sprite is destroyed before its slot and then its group are
     * cleared, so a later loadGroup reads the group again.
     */
    public static void unloadAll() {
        for(int group = 0; group < SpriteLoader.banks.length; ++group) {
            if(SpriteLoader.banks[group] != null) {
                for(int index = 0; index < SpriteLoader.banks[group].length; ++index) {
                    if(SpriteLoader.banks[group][index] != null) {
                        SpriteLoader.banks[group][index].destroy();
                    }
                    SpriteLoader.banks[group][index] = null;
                }
                SpriteLoader.banks[group] = null;
            }
        }
        System.gc();
    }

    /**
     * Maps a signed byte to 0..255; for example -1 gives 255.
     */
    public static int toUnsigned(byte value) {
        return value < 0 ? 256 + value : value;
    }

    /**
     * Joins four bytes lowest first; the top byte is widened to long before shifting, so bytes
     * 0,0,0,0xFF give 4278190080 instead of a negative number.
     */
    public static long readIntLE(byte[] buf, int offset) {
        return toUnsigned(buf[offset]) | (toUnsigned(buf[offset + 1]) << 8)
                | (toUnsigned(buf[offset + 2]) << 16) | ((long)toUnsigned(buf[offset + 3]) << 24);
    }
}
