/*
 * Drives an animated intro overlay in which a character sprite slides in with eased motion and
 * blinks at random intervals. A second sprite rises and announces a series of pages with a sound
 * cue. A word-wrapped speech bubble shows text that can be scrolled. All state is static:
 * initialize must run first to find the sprites and compute positions, and startIntro then lays
 * out the text and arms the timers. After that, update advances every animation by one frame and
 * paint draws the current state; reset begins the slide-out, and update clears active and the word
 * arrays once the character has left.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class IntroScreen {
    private static boolean active;
    private static boolean scrolling;
    private static boolean infinite;
    private static boolean hasText;
    private static boolean textShown;
    /**
     * Frames left before reset is called; this is ignored while infinite is set.
     */
    private static int displayTime;
    private static int blinkCountdown;
    private static int blinkFrames;
    private static int[] hugoRestPos = new int[] { 0, 0 };
    private static int[] hugoStartPos = new int[] { 0, 0 };
    /**
     * Slide progress of the character, from 0 (off screen) to 48 (at rest).
     */
    private static int textOffset;
    private static int[] hugoPos = new int[] { 0, 0 };
    private static boolean bankActive;
    private static int pageTimer;
    /**
     * While this is above zero, the bank sprite draws frame 1.
     */
    private static int arrowFrame;
    private static int pagesLeft;
    private static int pageDelay;
    private static int textDelay;
    private static int[] bankPos = new int[] { 0, 0 };
    /**
     * Uses the same 0 to 48 scale as textOffset, for the bank sprite.
     */
    private static int bankOffset;
    private static int[] bankTarget = new int[] { 0, 0 };
    private static int[] bankStartPos = new int[] { 0, 0 };
    private static int[] bubblePos = new int[] { 0, 0 };
    /**
     * Position of the blink sprite relative to the character's top-left corner.
     */
    private static final int[] blinkOffset = new int[] { 26, 45 };
    private static String[] words;
    private static int[] wordX;
    /**
     * Each word's layout relative to the 60-pixel-wide text column, filled in by startIntro.
     */
    private static int[] wordWidth;
    private static int[] wordY;
    private static int lineCount;
    /**
     * Vertical scroll of the text, ranging from 0 (top) down to -scrollMax.
     */
    private static int scrollY = 0;
    private static int scrollStart;
    private static int scrollMax;

    private static Sprite2 hugoSprite = null;
    private static Sprite2 blinkSprite = null;
    private static Sprite2 bankSprite = null;
    private static Sprite2 arrowSprite = null;
    private static Sprite2 bubbleSprite = null;

    public static void initialize() {
        hugoSprite = SpriteLoader.findSprite("introHugo.kspr");
        blinkSprite = SpriteLoader.findSprite("introBlink.kspr");
        bankSprite = SpriteLoader.findSprite("introBank.kspr");
        arrowSprite = SpriteLoader.findSprite("introArrow.kspr");
        bubbleSprite = SpriteLoader.findSprite("introBubble.kspr");
        // If any sprite is missing, the method returns before computing positions or resetting
        // flags.
        if (hugoSprite == null || blinkSprite == null || bankSprite == null || arrowSprite == null || bubbleSprite == null) {
            return;
        }
        hugoRestPos[0] = HugoCC.screenWidth - hugoSprite.width - 42;
        hugoRestPos[1] = HugoCC.screenHeight - hugoSprite.height;
        // The slide starts a quarter of the sprite's width to the right of the resting x.
        hugoStartPos[0] = hugoRestPos[0] + (hugoSprite.width >> 2);
        hugoStartPos[1] = HugoCC.screenWidth;
        hugoPos[0] = hugoStartPos[0];
        hugoPos[1] = hugoStartPos[1];
        bankTarget[0] = hugoRestPos[0];
        // For a bank height of 40, this is 40 - 10 = 30, so the top three quarters stay visible
        // above the bottom edge.
        bankTarget[1] = HugoCC.screenHeight - (bankSprite.height - (bankSprite.height >> 2));
        bankStartPos[0] = hugoRestPos[0];
        bankStartPos[1] = HugoCC.screenHeight;
        bubblePos[0] = 42;
        bubblePos[1] = HugoCC.screenHeight - bubbleSprite.height - 10;
        IntroScreen.scrolling = false;
        active = false;
        infinite = false;
        hasText = false;
        blinkFrames = 0;
        displayTime = -1;
    }

    public static void scrollUp() {
        // Positive steps move the text back toward its first line; the value is clamped at 0.
        IntroScreen.scrollY += 3;
        if (IntroScreen.scrollY > 0) {
            IntroScreen.scrollY = 0;
        }
    }

    public static void scrollDown() {
        IntroScreen.scrollY -= 3;
        // scrollMax is how far the text overflows the 75-pixel area; for example, 6 lines of 15
        // pixels give 15.
        if (IntroScreen.scrollY < -IntroScreen.scrollMax) {
            IntroScreen.scrollY = -IntroScreen.scrollMax;
        }
    }

    public static boolean isTextFullyShown() {
        // True only once the slide-in has finished and reset has not begun the slide-out.
        if (IntroScreen.scrolling && IntroScreen.textOffset == 48) {
            return true;
        }
        return false;
    }

    public static void startIntro(final int duration, final String text, final int pagesLeft, final int pageTimer, final int pageDelay, final int textDelay) {
        // A running intro is never restarted; new calls are ignored until update clears active.
        if (active) {
            return;
        }
        // A duration of 0 means the intro never times out; any other value counts frames down
        // until reset is called.
        if (duration == 0) {
            infinite = true;
        } else {
            infinite = false;
            displayTime = duration;
        }
        active = true;
        scrolling = true;
        textOffset = 0;
        bankOffset = 0;
        if (text.length() > 0) {
            hasText = true;
            IntroScreen.textDelay = textDelay;
            lineCount = 0;
            int wordCount = 0;
            // The word count is the number of spaces plus one, so "go now" gives 2; each word
            // keeps its trailing space, and consecutive spaces produce words made of a single
            // space.
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == ' ') {
                    ++wordCount;
                }
            }
            ++wordCount;
            words = new String[wordCount];
            wordX = new int[wordCount];
            wordWidth = new int[wordCount];
            wordY = new int[wordCount];
            int wordIndex = 0;
            String word = "";
            for (int j = 0; j < text.length(); ++j) {
                word = word + text.charAt(j);
                if (text.charAt(j) == ' ') {
                    words[wordIndex++] = word;
                    word = "";
                }
            }
            words[wordIndex] = word;
            // Wrap the words into rows at most 60 pixels wide
            int x = 0;
            int y = 0;
            final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            for (int w = 0; w < words.length; ++w) {
                // A word that would cross 60 pixels starts a new row; words are never split, so
                // one wide word can overflow its row.
                if (x + font.stringWidth(words[w]) > 60) {
                    x = 0;
                    y += font.getHeight();
                }
                wordX[w] = x;
                wordY[w] = y;
                wordWidth[w] = font.stringWidth(words[w]);
                x += font.stringWidth(words[w]);
            }
            // Center each row horizontally
            int end = 0;
            while (end < words.length) {
                final int start = end;
                // Advances end past every word that shares the start word's y; the length check
                // stops the loop at the last word.
                while (wordY[end] == wordY[start] && ++end < words.length) {}
                int rowWidth = 0;
                for (int k = start; k < end; ++k) {
                    rowWidth += wordWidth[k];
                }
                for (int l = start; l < end; ++l) {
                    // For example, a row 50 pixels wide (including trailing spaces) shifts right
                    // by (60 - 50) / 2 = 5.
                    wordX[l] += (60 - rowWidth) / 2;
                }
                ++lineCount;
            }
            scrollStart = 0;
            // This is negative when the text fits; paint then keeps scrollY at 0 and hides the
            // arrows.
            scrollMax = lineCount * font.getHeight() - 75;
            scrollY = 0;
        } else {
            hasText = false;
        }
        IntroScreen.pagesLeft = pagesLeft;
        IntroScreen.pageTimer = pageTimer;
        IntroScreen.pageDelay = pageDelay;
        textShown = false;
        // Java's remainder keeps the sign of nextInt, so the countdown falls between 11 and 29
        // frames.
        blinkCountdown = 20 + HugoCC.random.nextInt() % 10;
    }

    public static void reset() {
        // Clearing scrolling makes update slide the character out, and clearing bankActive does
        // the same for the bank; active stays true until the slide-out finishes.
        IntroScreen.scrolling = false;
        IntroScreen.bankActive = false;
        IntroScreen.arrowFrame = -1;
        IntroScreen.pageTimer = 0;
        IntroScreen.pagesLeft = 0;
        hasText = false;
        IntroScreen.textShown = false;
    }

    public static boolean isActive() {
        return active;
    }

    public static void update() {
        if (!active) {
            return;
        }
        boolean moved = false;
        if (IntroScreen.scrolling) {
            // The slide-in runs 0, 7, and so on up to 42, then 49 clamped to 48, taking seven
            // frames.
            if (IntroScreen.textOffset != 48) {
                final int maxOffset = 48;
                IntroScreen.textOffset += 7;
                moved = true;
                if (IntroScreen.textOffset > maxOffset) {
                    IntroScreen.textOffset = maxOffset;
                }
            }
        }
        else if (IntroScreen.textOffset > 0) {
            // The slide-out runs 48, 41, and so on down to 6, then -1 clamped to 0, at which point
            // the intro ends and the word layout is dropped.
            IntroScreen.textOffset -= 7;
            moved = true;
            if (IntroScreen.textOffset <= 0) {
                IntroScreen.textOffset = 0;
                active = false;
                for (int i = 0; words != null && i < words.length; ++i) {
                    words[i] = null;
                }
                words = null;
                wordX = null;
                wordWidth = null;
                wordY = null;
            }
        }
        if (moved) {
            // An ease-out on a 0 to 256 scale: offset 0 gives 256 - 2304/9 = 0, offset 14 gives
            // 256 - 1156/9 = 128, and offset 48 gives 256.
            final int progress = 256 - (48 - IntroScreen.textOffset) * (48 - IntroScreen.textOffset) / 9;
            IntroScreen.hugoPos[0] = IntroScreen.hugoStartPos[0] + ((IntroScreen.hugoRestPos[0] - IntroScreen.hugoStartPos[0]) * progress >> 8);
            IntroScreen.hugoPos[1] = IntroScreen.hugoStartPos[1] + ((IntroScreen.hugoRestPos[1] - IntroScreen.hugoStartPos[1]) * progress >> 8);
        }
        boolean bankMoved = false;
        if (IntroScreen.bankActive) {
            if (IntroScreen.bankOffset != 48) {
                final int maxOffset = 48;
                // The bank rises in three frames: 17, 34, then 51 clamped to 48.
                IntroScreen.bankOffset += 17;
                bankMoved = true;
                if (IntroScreen.bankOffset > maxOffset) {
                    IntroScreen.bankOffset = maxOffset;
                }
            }
        }
        else if (IntroScreen.bankOffset > 0) {
            // The bank falls 48, 31, 14, then -3 clamped to 0, after which paint stops drawing it.
            IntroScreen.bankOffset -= 17;
            bankMoved = true;
            if (IntroScreen.bankOffset < 0) {
                IntroScreen.bankOffset = 0;
            }
        }
        if (bankMoved) {
            final int progress = 256 - (48 - IntroScreen.bankOffset) * (48 - IntroScreen.bankOffset) / 9;
            IntroScreen.bankPos[0] = IntroScreen.bankStartPos[0] + ((IntroScreen.bankTarget[0] - IntroScreen.bankStartPos[0]) * progress >> 8);
            IntroScreen.bankPos[1] = IntroScreen.bankStartPos[1] + ((IntroScreen.bankTarget[1] - IntroScreen.bankStartPos[1]) * progress >> 8);
        }
        if (!infinite) {
            --displayTime;
            // When displayTime passes below zero, reset is called and the slide-out begins.
            if (displayTime < 0) {
                reset();
            }
        }
        // blinkFrames has no floor; when the countdown expires it is set to 3 and then decremented
        // once per frame, so the blink shows for three frames.
        --blinkFrames;
        --blinkCountdown;
        if (blinkCountdown < 0) {
            blinkFrames = 3;
            blinkCountdown = 20 + HugoCC.random.nextInt() % 10;
        }
        --arrowFrame;
        --pageTimer;
        // With no pages left, the bank slides away. Otherwise, the first expiry brings the bank up
        // and waits pageDelay. Each later expiry shows frame 1, plays cue 3 and uses up a page.
        if (pageTimer < 0) {
            if (pagesLeft == 0) {
                bankActive = false;
            }
            else if (!bankActive) {
                bankActive = true;
                pageTimer = pageDelay;
            }
            else {
                // In later frames arrowFrame is decremented before this check, so frame 1 shows
                // while it is 2 and 1.
                arrowFrame = 2;
                if (MainCanvas.soundEnabled) {
                    AudioPlayer.playCue(3);
                }
                pageTimer = pageDelay;
                --pagesLeft;
            }
        }
        if (hasText) {
            // textShown becomes true once textDelay runs below zero, and MusicStopper.processStop
            // is called only on that first transition.
            --textDelay;
            if (textDelay < 0) {
                if (!textShown) {
                    MusicStopper.processStop();
                }
                textShown = true;
            }
        }
    }

    public static void paint(final Graphics graphics) {
        if (!active) {
            return;
        }
        CollisionUtil.setClipRect(graphics, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
        graphics.setColor(0);
        // Fills the banner strip below the play area with black.
        graphics.fillRect(0, HugoCC.screenHeight, HugoCC.screenWidth, HugoCC.bannerHeight);
        hugoSprite.setPosition(IntroScreen.hugoPos[0], IntroScreen.hugoPos[1]);
        hugoSprite.paint(graphics);
        if (blinkFrames > 0) {
            blinkSprite.setPosition(hugoPos[0] + blinkOffset[0], hugoPos[1] + blinkOffset[1]);
            blinkSprite.paint(graphics);
        }
        if (hasText && textShown) {
            bubbleSprite.setPosition(bubblePos[0], bubblePos[1]);
            bubbleSprite.paint(graphics);
            if (graphics != null) {
                final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                graphics.setFont(font);
                // Short texts are centered vertically inside the bubble
                int centerOffset = 0;
                // Short text is centered in the 75-pixel area: 3 lines of 15 pixels give (75 - 45)
                // >> 1 = 15, because the shift applies after the subtraction.
                if (lineCount * font.getHeight() < 75) {
                    centerOffset = 75 - lineCount * font.getHeight() >> 1;
                    IntroScreen.scrollY = 0;
                }
                // Text is clipped to a 95-pixel-tall band that starts at y 118.
                CollisionUtil.setClipRect(graphics, 0, 118, 176, 95);
                for (int i = 0; i < IntroScreen.words.length; ++i) {
                    int rowY = IntroScreen.wordY[i] + IntroScreen.scrollY;
                    graphics.setColor(0, 0, 0);
                    // Fade rows near the top and bottom edges of the text area
                    if (rowY < 0) {
                        // For example, a row at -4 gets fade 6, shade 4 and a gray of 102; a row
                        // at -10 or above gets 255.
                        int fade = 10 + rowY;
                        if (fade <= 0) {
                            fade = 0;
                        }
                        final int shade = 10 - fade;
                        graphics.setColor(shade * 255 / 10, shade * 255 / 10, shade * 255 / 10);
                    }
                    // Rows below 65 fade out the same way over the last 10 pixels.
                    if (rowY > 65) {
                        // A row at 70 gets shade 5 and a gray of 127; from 75 downward the gray is
                        // 255.
                        int shade = rowY - 65;
                        if (shade <= 0) {
                            shade = 0;
                        }
                        if (shade > 10) {
                            shade = 10;
                        }
                        graphics.setColor(shade * 255 / 10, shade * 255 / 10, shade * 255 / 10);
                    }
                    // The text column starts at x 59, and rows start at y 128, offset by scroll
                    // and centering.
                    graphics.drawString(IntroScreen.words[i], IntroScreen.wordX[i] + 59, 128 + IntroScreen.wordY[i] + IntroScreen.scrollY + centerOffset, Graphics.TOP | Graphics.LEFT);
                }
                CollisionUtil.setClipRect(graphics, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
                // Arrows appear only when the text overflows: frame 0 below while more text lies
                // under the view, and frame 1 above while the view is scrolled away from the top.
                if (lineCount * font.getHeight() > 75) {
                    arrowSprite.setFrame(0);
                    arrowSprite.setPosition(59 + (60 - arrowSprite.width) / 2, 212);
                    if (IntroScreen.scrollY > -IntroScreen.scrollMax) {
                        arrowSprite.paint(graphics);
                    }
                    arrowSprite.setFrame(1);
                    arrowSprite.setPosition(59 + (60 - arrowSprite.width) / 2, 121 - arrowSprite.height - 2);
                    if (IntroScreen.scrollY < 0) {
                        arrowSprite.paint(graphics);
                    }
                }
            }
        }
        // The bank is drawn while any part of its slide remains, showing frame 1 during a page
        // turn.
        if (bankOffset > 0) {
            bankSprite.setPosition(IntroScreen.bankPos[0], IntroScreen.bankPos[1]);
            if (IntroScreen.arrowFrame > 0) {
                bankSprite.setFrame(1);
            }
            else {
                bankSprite.setFrame(0);
            }
            bankSprite.paint(graphics);
        }
    }
}
