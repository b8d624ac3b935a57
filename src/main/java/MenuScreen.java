import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    private int frameCounter;
    private int nameLength;
    private char[] letters;
    private StringBuffer nameBuffer;
    private int targetState;
    private int state;
    private int transition = 0;
    private int boxLeft;
    private int boxRight;
    private int boxTop;
    private int boxBottom;
    private boolean ready;
    private int[] savedSelections = new int[11];
    private int selection;
    private int letterCol;
    private int letterRow;
    private int scrollOffset;
    private boolean canScrollDown;
    private boolean canScrollUp;

    private static String playLabel;
    private static String highscoreLabel;
    private static String instructionsLabel;
    private static String optionsLabel;
    private static String aboutLabel;
    private static String exitLabel;
    private static String soundsOnLabel;
    private static String soundsOffLabel;
    private static String tutorialOnLabel;
    private static String tutorialOffLabel;
    private static String backLabel;
    private static String continueLabel;
    private static String pauseTitle;
    private static String hideMapLabel;
    private static String showMapLabel;
    private static String saveGameLabel;
    private static String instructionsText;
    private static String aboutText;
    private static String newHighscoreLabel;
    private static String deleteLabel;
    private static String endLabel;
    private static String difficultyLabel;
    private static String easyLabel;
    private static String mediumLabel;
    private static String hardLabel;
    private static String playTitle;
    private static String newGameLabel;
    private static String loadGameLabel;
    public static String pendingText;

    private boolean newGameRequested;
    private boolean exitRequested;
    private boolean mainMenuRequested;
    public boolean resumeRequested;
    public boolean hidden;

    // Per state: top y, box width, box height, number of selectable items
    private int[][] layout = new int[][]{{0, 0, 0, 1}, {90, 100, 101, 6}, {90, 140, 103, 1}, {90, 140, 103, 1}, {90, 100, 78, 3}, {40, 100, 91, 4}, {90, 140, 113, 2}, {90, 140, 103, 1}, {40, 100, 78, 1}, {90, 90, 78, 3}, {90, 100, 63, 2}};

    private static final int COLOR_HIGHLIGHT = 2889728;
    private static final int COLOR_MAP_FILL = 10915919;
    private static Sprite2 mapOutlineLeft = null;
    private static Sprite2 mapOutlineRight = null;
    private static Sprite2 scrollSprite = null;
    private boolean visible;
    private int lineCount;
    private String[] lines;
    private int[] lineWidths;
    private Sprite2 introArrow;
    private Sprite2 logoSprite;
    private static final int rowHeight = (HugoCC.lineHeight * 2) + 4;

    public static void loadLabels() {
        playLabel = LanguageTable.translate("MenuMainPlay");
        highscoreLabel = LanguageTable.translate("MenuMainHighscore");
        instructionsLabel = LanguageTable.translate("MenuMainInstructions");
        optionsLabel = LanguageTable.translate("MenuMainOptions");
        aboutLabel = LanguageTable.translate("MenuMainAbout");
        exitLabel = LanguageTable.translate("MenuMainExit");
        soundsOnLabel = LanguageTable.translate("MenuOptionsSoundsOn");
        soundsOffLabel = LanguageTable.translate("MenuOptionsSoundsOff");
        tutorialOnLabel = LanguageTable.translate("MenuOptionsTutorialOn");
        tutorialOffLabel = LanguageTable.translate("MenuOptionsTutorialOff");
        backLabel = LanguageTable.translate("MenuOptionsBack");
        continueLabel = LanguageTable.translate("MenuPauseContinue");
        pauseTitle = LanguageTable.translate("MenuPause");
        showMapLabel = LanguageTable.translate("MenuPauseShowMap");
        hideMapLabel = LanguageTable.translate("MenuPauseHideMap");
        saveGameLabel = LanguageTable.translate("MenuPauseSaveGame");
        instructionsText = LanguageTable.translate("MenuInstructionsText");
        aboutText = "A Game by Example Studio \n" + LanguageTable.translate("MenuAboutText");
        newHighscoreLabel = LanguageTable.translate("MenuNewHighscore");
        deleteLabel = LanguageTable.translate("MenuNewHighscoreDel");
        endLabel = LanguageTable.translate("MenuNewHighscoreEnd");
        difficultyLabel = LanguageTable.translate("MenuDifficulty");
        easyLabel = LanguageTable.translate("MenuDifficultyEasy");
        mediumLabel = LanguageTable.translate("MenuDifficultyMedium");
        hardLabel = LanguageTable.translate("MenuDifficultyHard");
        playTitle = LanguageTable.translate("MenuPlay");
        newGameLabel = LanguageTable.translate("MenuNewGame");
        loadGameLabel = LanguageTable.translate("MenuLoadGame");
        pendingText = null;
    }

    public final void reset() {
        this.state = 0;
        this.transition = 0;
        this.frameCounter = 0;
        this.newGameRequested = false;
        this.exitRequested = false;
        this.mainMenuRequested = false;
        this.resumeRequested = false;
        this.hidden = true;
        this.ready = false;
        HugoCC.idleFrames = 0;
        Sprite2.clipWidth = HugoCC.screenWidth;
        Sprite2.clipHeight = HugoCC.screenHeight;
        this.introArrow = SpriteLoader.findSprite("introArrow.kspr");
        this.logoSprite = SpriteLoader.findSprite("logo.kspr");
        mapOutlineLeft = SpriteLoader.findSprite("Map_Outline_Left.kspr");
        mapOutlineRight = SpriteLoader.findSprite("Map_Outline_Right.kspr");
        scrollSprite = SpriteLoader.findSprite("Menu_Scroll.kspr");
        setState(1);
    }

    public final void setState(int newState) {
        if (newState != this.state) {
            if (newState == 5) {
                this.resumeRequested = false;
            }
            if (newState == 8) {
                this.resumeRequested = false;
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                this.lineCount = countLines(pendingText, font, this.layout[8][1] - 6);
                this.lines = new String[this.lineCount];
                this.lineWidths = new int[this.lineCount];
                wrapText(pendingText, this.lines, this.lineWidths, font, this.layout[8][1] - 6);
            }
            if (newState == 6) {
                this.letterRow = 0;
                this.letterCol = 0;
                this.nameLength = 0;
                for (int i = 0; i < 12; i++) {
                    this.letters[i] = '.';
                    this.nameBuffer.setCharAt(i, '\u0000');
                }
            }
            this.targetState = newState;
        }
    }

    public final int update(boolean unusedFlag) {
        this.visible = true;
        this.frameCounter++;
        if (this.targetState == this.state && !this.newGameRequested && !this.exitRequested && !IntroScreen.isActive()) {
            if (HugoCC.isKeyJustPressed(5) || (HugoCC.isKeyJustPressed(4) && this.transition == 256)) {
                switch (this.state) {
                    case 1:
                        switch (this.selection) {
                            case 0:
                                this.setState(10);
                                break;
                            case 1:
                                HighScoreDialog.showDownloadPrompt(HugoCC.getInstance(), Display.getDisplay(HugoCC.getInstance()).getCurrent(), "YOUR_GAME_ID");
                                break;
                            case 2:
                                this.setState(3);
                                break;
                            case 3:
                                this.setState(4);
                                break;
                            case 4:
                                this.setState(7);
                                break;
                            case 5:
                                this.setState(0);
                                AudioPlayer.stopPlayer();
                                MainCanvas.startFade(0, 256, HugoCC.colorWhite);
                                this.exitRequested = true;
                                break;
                        }
                        break;
                    case 4:
                        switch (this.selection) {
                            case 0:
                                if (MainCanvas.soundEnabled) {
                                    MainCanvas.soundEnabled = false;
                                    AudioPlayer.stopPlayer();
                                } else {
                                    MainCanvas.soundEnabled = true;
                                }
                                break;
                            case 1:
                                if (MainCanvas.tutorialEnabled) {
                                    MainCanvas.tutorialEnabled = false;
                                } else {
                                    MainCanvas.tutorialEnabled = true;
                                }
                                break;
                            case 2:
                                MainCanvas.saveHighScores();
                                this.setState(1);
                                break;
                        }
                        break;
                    case 2:
                    case 3:
                    case 7:
                        this.setState(1);
                        break;
                    case 5:
                        switch (this.selection) {
                            case 0:
                                this.setState(0);
                                this.resumeRequested = true;
                                break;
                            case 1:
                                if ((GameScene.abilityFlags & 4) != 0) {
                                    if (GameScene.hudHidden) {
                                        GameScene.hudHidden = false;
                                    } else {
                                        GameScene.hudHidden = true;
                                    }
                                }
                                this.setState(0);
                                this.resumeRequested = true;
                                break;
                            case 2:
                                MainCanvas.saveGame();
                                this.setState(0);
                                this.resumeRequested = true;
                                break;
                            case 3:
                                this.setState(0);
                                MainCanvas.startFade(0, 256, HugoCC.colorBackground);
                                this.mainMenuRequested = true;
                                break;
                        }
                        break;
                    case 8:
                        this.setState(0);
                        this.resumeRequested = true;
                        break;
                    case 9:
                        this.newGameRequested = false;
                        GameScene.difficulty = this.selection;
                        this.newGameRequested = true;
                        MainCanvas.loadSavedGame = false;
                        MainCanvas.startFade(0, 256, HugoCC.colorBackground);
                        AudioPlayer.stopPlayer();
                        this.setState(0);
                        break;
                    case 10:
                        switch (this.selection) {
                            case 0:
                                this.setState(9);
                                break;
                            case 1:
                                if (MainCanvas.hasSavedGame()) {
                                    MainCanvas.loadGame();
                                    this.newGameRequested = true;
                                    MainCanvas.loadSavedGame = true;
                                    MainCanvas.startFade(0, 256, HugoCC.colorBackground);
                                    AudioPlayer.stopPlayer();
                                    this.setState(0);
                                    break;
                                }
                                break;
                        }
                }
            }
            if (HugoCC.isKeyJustPressed(6) && this.transition == 256) {
                if (this.state == 1) {
                    setState(0);
                    MainCanvas.startFade(0, 256, HugoCC.colorWhite);
                    this.exitRequested = true;
                } else if (!MainCanvas.paused) {
                    if (this.state == 4) {
                        MainCanvas.saveHighScores();
                    }
                    if (this.state != 6) {
                        setState(1);
                    }
                } else {
                    setState(0);
                    this.resumeRequested = true;
                }
            }
            if (this.state == 3 || this.state == 7 || this.state == 8) {
                int maxScroll = (this.lineCount * HugoCC.lineHeight) - ((this.layout[this.state][2]) - (2 * HugoCC.lineHeight));
                if (HugoCC.isKeyDown(3)) {
                    this.scrollOffset += 2;
                }
                if (HugoCC.isKeyDown(2)) {
                    this.scrollOffset -= 2;
                }
                if (this.scrollOffset >= maxScroll) {
                    this.canScrollDown = false;
                    this.scrollOffset = maxScroll;
                } else {
                    this.canScrollDown = true;
                }
                if (this.scrollOffset <= 0) {
                    this.scrollOffset = 0;
                    this.canScrollUp = false;
                } else {
                    this.canScrollUp = true;
                }
            } else if (this.state == 2) {
                int maxScroll = (MainCanvas.highScoreCount * rowHeight) - 80;
                if (HugoCC.isKeyDown(3)) {
                    this.scrollOffset += 2;
                }
                if (HugoCC.isKeyDown(2)) {
                    this.scrollOffset -= 2;
                }
                if (this.scrollOffset <= 0) {
                    this.scrollOffset = 0;
                    this.canScrollUp = false;
                } else {
                    this.canScrollUp = true;
                }
                if (this.scrollOffset >= maxScroll) {
                    this.scrollOffset = maxScroll;
                    this.canScrollDown = false;
                } else {
                    this.canScrollDown = true;
                }
            } else if (this.state == 6) {
                // Name entry: 8x4 letter grid, last row holds delete (col 2) and end (col 3)
                String fullName;
                String trimmed;
                if (HugoCC.isKeyJustPressed(3)) {
                    if (this.letterRow == 2) {
                        if (this.letterCol != 0) {
                            if (this.letterCol < 3 && this.letterCol > 0) {
                                this.letterCol = 1;
                            } else if (this.letterCol >= 6) {
                                this.letterCol = 3;
                            } else {
                                this.letterCol = 2;
                            }
                        }
                    }
                    this.letterRow++;
                    if (this.letterRow > 3) {
                        this.letterRow = 3;
                    }
                }
                if (HugoCC.isKeyJustPressed(2)) {
                    if (this.letterRow == 3) {
                        if (this.letterCol == 2) {
                            this.letterCol = 4;
                        } else if (this.letterCol == 3) {
                            this.letterCol = 6;
                        }
                    }
                    this.letterRow--;
                    if (this.letterRow < 0) {
                        this.letterRow = 0;
                    }
                }
                if (HugoCC.isKeyJustPressed(1)) {
                    this.letterCol++;
                }
                if (HugoCC.isKeyJustPressed(0)) {
                    this.letterCol--;
                }
                if (this.letterCol < 0) {
                    this.letterCol = 0;
                }
                if (this.letterRow == 3) {
                    if (this.letterCol > 3) {
                        this.letterCol = 3;
                    }
                } else if (this.letterCol > 7) {
                    this.letterCol = 7;
                }
                if (HugoCC.isKeyJustPressed(6)) {
                    this.letterRow = 3;
                    this.letterCol = 3;
                }
                if (HugoCC.isKeyJustPressed(4) || HugoCC.isKeyJustPressed(5)) {
                    if (this.letterCol == 3 && this.letterRow == 3) {
                        fullName = this.nameBuffer.toString();
                        if (this.nameLength != 0) {
                            trimmed = fullName.substring(0, this.nameLength);
                        } else {
                            trimmed = " ";
                        }
                        MainCanvas.addHighScore(trimmed);
                        setState(2);
                    } else if (this.letterCol == 2 && this.letterRow == 3) {
                        this.nameLength--;
                        if (this.nameLength < 0) {
                            this.nameLength = 0;
                        }
                        this.nameBuffer.setCharAt(this.nameLength, '\u0000');
                    } else {
                        if (this.nameLength >= 12) {
                            this.nameLength = 11;
                        }
                        int charIndex = 'A' + this.letterCol + (this.letterRow << 3);
                        this.letters[this.nameLength] = (char) charIndex;
                        this.nameBuffer.setCharAt(this.nameLength, (char) charIndex);
                        this.nameLength++;
                    }
                }
            } else {
                if (HugoCC.isKeyJustPressed(3)) {
                    this.selection++;
                    if (this.selection >= this.layout[this.state][3]) {
                        this.selection = this.layout[this.state][3] - 1;
                    }
                }
                if (HugoCC.isKeyJustPressed(2)) {
                    this.selection--;
                    if (this.selection < 0) {
                        this.selection = 0;
                    }
                }
            }
        } else if (IntroScreen.isActive() && IntroScreen.isTextFullyShown()) {
            if (HugoCC.isKeyDown(3)) {
                IntroScreen.scrollDown();
            }
            if (HugoCC.isKeyDown(2)) {
                IntroScreen.scrollUp();
            }
            if (HugoCC.isKeyJustPressed(5) || HugoCC.isKeyJustPressed(4) || HugoCC.isKeyJustPressed(6)) {
                IntroScreen.reset();
                MusicStopper.processStop();
            }
        }
        if (this.hidden && this.resumeRequested) {
            MainCanvas.paused = false;
        }
        if (this.newGameRequested && this.hidden && !MainCanvas.isFadeActive()) {
            MainCanvas.setPaused(false, null);
            return 2;
        } else if (this.exitRequested && this.hidden && !MainCanvas.isFadeActive()) {
            return -1;
        } else if (this.mainMenuRequested && this.hidden && !MainCanvas.isFadeActive()) {
            MainCanvas.paused = false;
            MainCanvas.startFade(256, 0, HugoCC.colorBackground);
            return 1;
        } else {
            if (IntroScreen.isActive()) {
                this.transition -= 40;
                if (this.transition <= 0) {
                    this.transition = 0;
                }
            } else if (this.state != this.targetState) {
                this.transition -= 40;
                if (this.transition <= 0) {
                    this.savedSelections[this.state] = this.selection;
                    int next = this.targetState;
                    if (this.state == 3 || this.state == 7) {
                        this.lines = null;
                        this.lineWidths = null;
                    }
                    if (next == 3) {
                        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        this.lineCount = countLines(instructionsText, font, this.layout[3][1] - 6);
                        this.lines = new String[this.lineCount];
                        this.lineWidths = new int[this.lineCount];
                        wrapText(instructionsText, this.lines, this.lineWidths, font, this.layout[3][1] - 6);
                    }
                    if (next == 7) {
                        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        this.lineCount = countLines(aboutText, font, this.layout[7][1] - 6);
                        this.lines = new String[this.lineCount];
                        this.lineWidths = new int[this.lineCount];
                        wrapText(aboutText, this.lines, this.lineWidths, font, this.layout[7][1] - 6);
                    }
                    this.state = next;
                    this.scrollOffset = 0;
                    if (this.state == 5 || this.state == 8) {
                        this.selection = 0;
                    } else {
                        this.selection = this.savedSelections[this.state];
                    }
                }
            } else if (this.state != 0) {
                this.transition += 40;
                if (this.transition >= 256) {
                    this.transition = 256;
                }
            }
            int boxCx = HugoCC.screenWidth >> 1;
            int boxCy = this.layout[this.state][0] + (this.layout[this.state][2] >> 1);
            int halfW = this.layout[this.state][1] >> 1;
            int halfH = (this.layout[this.state][2] * this.transition) >> 9;
            this.boxLeft = boxCx - halfW;
            this.boxRight = boxCx + halfW;
            this.boxTop = boxCy - halfH;
            this.boxBottom = boxCy + halfH;
            IntroScreen.update();
            return MainCanvas.getState();
        }
    }

    public final void paint(Graphics graphics) {
        if (graphics != null) {
            CollisionUtil.setClipRect(graphics, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
            if (this.transition <= 0 || !this.visible) {
                this.hidden = true;
            } else {
                int top = this.boxTop;
                int bottom = this.boxBottom;
                int left = this.boxLeft;
                int right = this.boxRight;
                if (mapOutlineLeft != null && mapOutlineRight != null) {
                    int centerY = this.layout[this.state][0];
                    int spanHeight = bottom - this.layout[this.state][0];
                    int tiles = (spanHeight / mapOutlineLeft.height) + 1;
                    CollisionUtil.setClipRect(graphics, 0, top, HugoCC.screenWidth, bottom - top);
                    graphics.setColor(COLOR_MAP_FILL);
                    graphics.fillRect(left, top, right - left, bottom - top);
                    for (int i = 0; i < tiles; i++) {
                        mapOutlineLeft.setPosition(left - mapOutlineLeft.width, centerY);
                        mapOutlineLeft.paint(graphics);
                        mapOutlineRight.setPosition(right, centerY);
                        mapOutlineRight.paint(graphics);
                        centerY += mapOutlineLeft.height;
                    }
                    CollisionUtil.setClipRect(graphics, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
                    int tileCount = ((mapOutlineLeft.width << 1) + (right - left)) / scrollSprite.width;
                    int cursorX = left - mapOutlineLeft.width;
                    int startX = cursorX;
                    scrollSprite.setFrame(1);
                    for (int i = 0; i < tileCount; i++) {
                        scrollSprite.setPosition(cursorX, top - scrollSprite.height);
                        scrollSprite.paint(graphics);
                        scrollSprite.setPosition(cursorX, bottom - 1);
                        scrollSprite.paint(graphics);
                        if (i == 0) {
                            scrollSprite.setFrame(2);
                        }
                        cursorX += scrollSprite.width;
                    }
                    scrollSprite.setFrame(1);
                    int rightEdge = right + mapOutlineLeft.width;
                    scrollSprite.setPosition(rightEdge - scrollSprite.width, top - scrollSprite.height);
                    scrollSprite.paintMirrored(graphics, true);
                    scrollSprite.setPosition(rightEdge - scrollSprite.width, bottom - 1);
                    scrollSprite.paintMirrored(graphics, true);
                    scrollSprite.setFrame(0);
                    scrollSprite.setPosition(rightEdge, top - scrollSprite.height);
                    scrollSprite.paintMirrored(graphics, true);
                    scrollSprite.setPosition(rightEdge, bottom - 1);
                    scrollSprite.paintMirrored(graphics, true);
                    scrollSprite.setPosition(startX - scrollSprite.width, top - scrollSprite.height);
                    scrollSprite.paint(graphics);
                    scrollSprite.setPosition(startX - scrollSprite.width, bottom - 1);
                    scrollSprite.paint(graphics);
                }
                CollisionUtil.setClipRect(graphics, left + 1, top + 1, (right - left) - 2, (bottom - top) - 2);
                Font plainFont = HugoCC.getFont(0);
                Font boldFont = HugoCC.getFont(1);
                switch (this.state) {
                    case 1:
                        this.drawLabel(graphics, plainFont, boldFont, playLabel, 5, true, 0);
                        this.drawLabel(graphics, plainFont, boldFont, highscoreLabel, 20, true, 1);
                        this.drawLabel(graphics, plainFont, boldFont, instructionsLabel, 35, true, 2);
                        this.drawLabel(graphics, plainFont, boldFont, optionsLabel, 50, true, 3);
                        this.drawLabel(graphics, plainFont, boldFont, aboutLabel, 65, true, 4);
                        this.drawLabel(graphics, plainFont, boldFont, exitLabel, 80, true, 5);
                        break;
                    case 2: {
                        String score;
                        int scoreWidth;
                        int step = rowHeight;
                        this.drawLabel(graphics, plainFont, boldFont, highscoreLabel, 5, true, 0);
                        int y = 20 + this.layout[this.state][0];
                        int clipTop = y - 2;
                        if (this.boxTop > clipTop) {
                            clipTop = this.boxTop;
                        }
                        CollisionUtil.setClipRect(graphics, this.boxLeft + 2, clipTop + 2, (this.boxRight - this.boxLeft) - 4, (this.boxBottom - clipTop) - 4);
                        graphics.setFont(plainFont);
                        y -= this.scrollOffset % step;
                        int startIdx = this.scrollOffset / step;
                        int endIdx = (startIdx + ((this.layout[this.state][2]) - 20) / step) + 2;
                        if (endIdx > MainCanvas.highScoreCount) {
                            endIdx = MainCanvas.highScoreCount;
                        }
                        for (int i = startIdx; i < endIdx; i++) {
                            score = "" + MainCanvas.highScoreScores[i];
                            scoreWidth = plainFont.stringWidth(score);
                            graphics.setColor(COLOR_HIGHLIGHT);
                            graphics.drawString((i + 1) + ". " + MainCanvas.highScoreNames[i], this.boxLeft + 13, y + 1, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString(score, (this.boxRight - (scoreWidth + 11)), y + HugoCC.lineHeight + 1, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(16777215);
                            graphics.drawString((i + 1) + ". " + MainCanvas.highScoreNames[i], this.boxLeft + 12, y, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString(score, (this.boxRight - (scoreWidth + 12)), y + HugoCC.lineHeight, Graphics.TOP | Graphics.LEFT);
                            y += step;
                        }
                        CollisionUtil.setClipRect(graphics, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
                        if (this.transition == 256 && this.introArrow != null) {
                            int arrowX = this.boxRight - ((5 * this.introArrow.width) >> 1);
                            int arrowY = this.boxBottom - (this.introArrow.height >> 1);
                            if (this.canScrollUp) {
                                this.introArrow.setPosition(arrowX, arrowY - ((this.frameCounter & 4) >> 2));
                                this.introArrow.setFrame(1);
                                this.introArrow.paint(graphics);
                            }
                            if (this.canScrollDown) {
                                this.introArrow.setPosition(arrowX + this.introArrow.width, arrowY + ((this.frameCounter & 4) >> 2));
                                this.introArrow.setFrame(0);
                                this.introArrow.paint(graphics);
                            }
                        }
                        CollisionUtil.setClipRect(graphics, this.boxLeft + 1, this.boxTop + 1, (this.boxRight - this.boxLeft) - 2, (this.boxBottom - this.boxTop) - 2);
                        break;
                    }
                    case 3:
                    case 7:
                    case 8: {
                        int pad = 5;
                        if (this.state == 3 || this.state == 7) {
                            if (this.state == 3) {
                                this.drawLabel(graphics, plainFont, boldFont, instructionsLabel, 5, true, 0);
                            } else {
                                this.drawLabel(graphics, plainFont, boldFont, aboutLabel, 5, true, 0);
                            }
                            pad = 20;
                        }
                        int y = pad + this.layout[this.state][0];
                        int clipTop = y - 2;
                        if (this.boxTop > clipTop) {
                            clipTop = this.boxTop;
                        }
                        CollisionUtil.setClipRect(graphics, this.boxLeft + 2, clipTop + 2, (this.boxRight - this.boxLeft) - 4, (this.boxBottom - clipTop) - 4);
                        graphics.setFont(plainFont);
                        y -= this.scrollOffset % HugoCC.lineHeight;
                        int startIdx = this.scrollOffset / HugoCC.lineHeight;
                        int endIdx = (startIdx + ((this.layout[this.state][2]) - pad) / HugoCC.lineHeight) + 2;
                        if (endIdx > this.lineCount) {
                            endIdx = this.lineCount;
                        }
                        if (!this.canScrollUp && !this.canScrollDown) {
                            y = pad + (this.layout[this.state][2] - ((this.lineCount * HugoCC.lineHeight) >> 1));
                        }
                        for (int i = startIdx; i < endIdx; i++) {
                            if (this.lines[i] != null) {
                                graphics.setColor(COLOR_HIGHLIGHT);
                                graphics.drawString(this.lines[i], 1 + (HugoCC.screenWidth - this.lineWidths[i] >> 1), y + 1, Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(16777215);
                                graphics.drawString(this.lines[i], HugoCC.screenWidth - this.lineWidths[i] >> 1, y, Graphics.TOP | Graphics.LEFT);
                            }
                            y += HugoCC.lineHeight;
                        }
                        CollisionUtil.setClipRect(graphics, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
                        if (this.transition == 256 && this.introArrow != null) {
                            int arrowX = this.boxRight - ((5 * this.introArrow.width) >> 1);
                            int arrowY = this.boxBottom - (this.introArrow.height >> 1);
                            if (this.canScrollUp) {
                                this.introArrow.setPosition(arrowX, arrowY - ((this.frameCounter & 4) >> 2));
                                this.introArrow.setFrame(1);
                                this.introArrow.paint(graphics);
                            }
                            if (this.canScrollDown) {
                                this.introArrow.setPosition(arrowX + this.introArrow.width, arrowY + ((this.frameCounter & 4) >> 2));
                                this.introArrow.setFrame(0);
                                this.introArrow.paint(graphics);
                            }
                        }
                        CollisionUtil.setClipRect(graphics, this.boxLeft + 1, this.boxTop + 1, (this.boxRight - this.boxLeft) - 2, (this.boxBottom - this.boxTop) - 2);
                        break;
                    }
                    case 4:
                        this.drawLabelColored(graphics, boldFont, boldFont, optionsLabel, 5, true, -1, -1, -1);
                        if (MainCanvas.soundEnabled) {
                            this.drawLabel(graphics, plainFont, boldFont, soundsOnLabel, 27, true, 0);
                        } else {
                            this.drawLabel(graphics, plainFont, boldFont, soundsOffLabel, 27, true, 0);
                        }
                        if (MainCanvas.tutorialEnabled) {
                            this.drawLabel(graphics, plainFont, boldFont, tutorialOnLabel, 42, true, 1);
                        } else {
                            this.drawLabel(graphics, plainFont, boldFont, tutorialOffLabel, 42, true, 1);
                        }
                        this.drawLabel(graphics, plainFont, boldFont, backLabel, 57, true, 2);
                        break;
                    case 5:
                        String showMap;
                        this.drawLabelColored(graphics, boldFont, boldFont, pauseTitle, 5, true, -1, -1, -1);
                        this.drawLabel(graphics, plainFont, boldFont, continueLabel, 27, true, 0);
                        int showMapColor = 16777215;
                        if ((GameScene.abilityFlags & 4) == 0) {
                            showMapColor = 13348702;
                        }
                        if (GameScene.prevHudHidden) {
                            showMap = hideMapLabel;
                        } else {
                            showMap = showMapLabel;
                        }
                        this.drawLabelColored(graphics, plainFont, boldFont, showMap, 42, true, 1, showMapColor, -3355444);
                        this.drawLabel(graphics, plainFont, boldFont, saveGameLabel, 57, true, 2);
                        this.drawLabel(graphics, plainFont, boldFont, exitLabel, 72, true, 3);
                        break;
                    case 6:
                        char letter;
                        this.drawLabel(graphics, boldFont, boldFont, newHighscoreLabel, 5, true, -1);
                        letter = 'A';
                        int gridX = (HugoCC.screenWidth - this.layout[this.state][1] >> 1) + ((this.layout[this.state][1] - 105 - 8) >> 1);
                        int gridY = this.layout[this.state][0] + 27;
                        graphics.setFont(boldFont);
                        graphics.setColor(COLOR_HIGHLIGHT);
                        for (int row = 0; row < 4; row++) {
                            for (int col = 0; col < 8; col++) {
                                if (col == this.letterCol && row == this.letterRow) {
                                    graphics.setFont(boldFont);
                                } else {
                                    graphics.setFont(plainFont);
                                }
                                graphics.drawChar(letter, 1 + (gridX + (col * 15)), 1 + (gridY + (row * 15)), Graphics.TOP | Graphics.LEFT);
                                letter++;
                                if (letter > 'Z') {
                                    break;
                                }
                            }
                        }
                        graphics.setColor(16777215);
                        letter = 'A';
                        for (int row = 0; row < 4; row++) {
                            for (int col = 0; col < 8; col++) {
                                if (col == this.letterCol && row == this.letterRow) {
                                    graphics.setFont(boldFont);
                                } else {
                                    graphics.setFont(plainFont);
                                }
                                graphics.drawChar(letter, gridX + (col * 15), gridY + (row * 15), Graphics.TOP | Graphics.LEFT);
                                letter++;
                                if (letter > 'Z') {
                                    break;
                                }
                            }
                        }
                        graphics.setColor(COLOR_HIGHLIGHT);
                        if (this.letterCol == 2 && this.letterRow == 3) {
                            graphics.setFont(boldFont);
                        } else {
                            graphics.setFont(plainFont);
                        }
                        graphics.drawString(deleteLabel, 1 + (gridX + 30 + 31), 1 + (gridY + 45), Graphics.TOP | Graphics.LEFT);
                        if (this.letterCol == 3 && this.letterRow == 3) {
                            graphics.setFont(boldFont);
                        } else {
                            graphics.setFont(plainFont);
                        }
                        graphics.drawString(endLabel, 1 + (gridX + 30 + 61), 1 + (gridY + 45), Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(16777215);
                        if (this.letterCol == 2 && this.letterRow == 3) {
                            graphics.setFont(boldFont);
                        } else {
                            graphics.setFont(plainFont);
                        }
                        graphics.drawString(deleteLabel, gridX + 30 + 31, gridY + 45, Graphics.TOP | Graphics.LEFT);
                        if (this.letterCol == 3 && this.letterRow == 3) {
                            graphics.setFont(boldFont);
                        } else {
                            graphics.setFont(plainFont);
                        }
                        graphics.drawString(endLabel, gridX + 30 + 61, gridY + 45, Graphics.TOP | Graphics.LEFT);
                        String full = this.nameBuffer.toString();
                        String entered = full.substring(0, this.nameLength);
                        String input = '"' + entered + '"';
                        int inputWidth = boldFont.stringWidth(input);
                        graphics.setFont(boldFont);
                        graphics.setColor(COLOR_HIGHLIGHT);
                        graphics.drawString(input, 1 + (HugoCC.screenWidth - inputWidth >> 1), 1 + (gridY + 60 + 6), Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(16777215);
                        graphics.drawString(input, HugoCC.screenWidth - inputWidth >> 1, gridY + 60 + 6, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 9:
                        this.drawLabelColored(graphics, boldFont, boldFont, difficultyLabel, 5, true, -1, -1, -1);
                        this.drawLabel(graphics, plainFont, boldFont, easyLabel, 27, true, 0);
                        this.drawLabel(graphics, plainFont, boldFont, mediumLabel, 42, true, 1);
                        this.drawLabel(graphics, plainFont, boldFont, hardLabel, 57, true, 2);
                        break;
                    case 10:
                        this.drawLabelColored(graphics, boldFont, boldFont, playTitle, 5, true, -1, -1, -1);
                        this.drawLabel(graphics, plainFont, boldFont, newGameLabel, 27, true, 0);
                        int loadColor = 16777215;
                        if (!MainCanvas.hasSavedGame()) {
                            loadColor = 13348702;
                        }
                        this.drawLabelColored(graphics, plainFont, boldFont, loadGameLabel, 42, true, 1, loadColor, -3355444);
                        break;
                }
                CollisionUtil.setClipRect(graphics, 0, 0, HugoCC.screenWidth, HugoCC.screenHeight);
                this.hidden = false;
            }
            if (MainCanvas.state != 2 && this.logoSprite != null) {
                this.logoSprite.setPosition(HugoCC.screenWidth - this.logoSprite.width >> 1, 1);
                this.logoSprite.paint(graphics);
            }
            IntroScreen.paint(graphics);
        }
    }

    private void drawLabel(Graphics graphics, Font normalFont, Font selectedFont, String text, int y, boolean centered, int index) {
        drawLabelColored(graphics, normalFont, selectedFont, text, y, true, index, 16777215, -3355444);
    }

    private void drawLabelColored(Graphics graphics, Font normalFont, Font selectedFont, String text, int y, boolean centered, int index, int selectedColor, int normalColor) {
        int x;
        int color;
        y += this.layout[this.state][0];
        if (this.selection == index) {
            graphics.setFont(selectedFont);
            x = selectedFont.stringWidth(text);
            color = selectedColor;
        } else {
            graphics.setFont(normalFont);
            x = normalFont.stringWidth(text);
            color = normalColor;
        }
        x = (HugoCC.screenWidth - x) >> 1;
        if (centered) {
            graphics.setColor(0);
            graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static int countLines(String text, Font font, int maxWidth) {
        int lineCount = 0;
        if (text != null && font != null) {
            int start = 0;
            int lastSpace = 0;
            int i = 0;
            while (i < text.length()) {
                if (text.charAt(i) == '\n') {
                    if (i != start && i - 1 != start) {
                        lineCount++;
                    }
                    if (i != text.length() - 1) {
                        lastSpace = i + 1;
                        start = i + 1;
                    }
                }
                if (text.charAt(i) == ' ' && i != start) {
                    if (font.stringWidth(text.substring(start, i)) < maxWidth) {
                        lastSpace = i;
                    } else if (lastSpace == start) {
                        return 0;
                    } else {
                        lineCount++;
                        start = lastSpace + 1;
                        if (font.stringWidth(text.substring(start, i)) > maxWidth) {
                            return 0;
                        }
                        i--;
                    }
                }
                i++;
            }
            if (start != text.length()) {
                if (font.stringWidth(text.substring(start, text.length())) > maxWidth) {
                    lineCount++;
                }
                lineCount++;
            }
        }
        return lineCount;
    }

    private static int wrapText(String text, String[] outLines, int[] outWidths, Font font, int maxWidth) {
        int lineCount = 0;
        if (text != null && font != null && outLines != null && outWidths != null) {
            int start = 0;
            int lastSpace = 0;
            int i = 0;
            while (i < text.length()) {
                if (text.charAt(i) == '\n') {
                    if (i != start && i - 1 != start) {
                        outLines[lineCount] = text.substring(start, i - 1);
                        outWidths[lineCount] = font.stringWidth(outLines[lineCount]);
                        lineCount++;
                    }
                    if (i != text.length() - 1) {
                        lastSpace = i + 1;
                        start = i + 1;
                    }
                }
                if (text.charAt(i) == ' ' && i != start) {
                    if (font.stringWidth(text.substring(start, i)) < maxWidth) {
                        lastSpace = i;
                    } else {
                        if (lastSpace == start) {
                            return 0;
                        }
                        outLines[lineCount] = text.substring(start, lastSpace);
                        outWidths[lineCount] = font.stringWidth(outLines[lineCount]);
                        lineCount++;
                        start = lastSpace + 1;
                        if (font.stringWidth(text.substring(start, i)) > maxWidth) {
                            return 0;
                        }
                        i--;
                    }
                }
                i++;
            }
            if (start != text.length()) {
                if (font.stringWidth(text.substring(start, text.length())) > maxWidth) {
                    outLines[lineCount] = text.substring(start, lastSpace);
                    outWidths[lineCount] = font.stringWidth(outLines[lineCount]);
                    start = lastSpace + 1;
                    lineCount++;
                }
                outLines[lineCount] = text.substring(start, text.length());
                outWidths[lineCount] = font.stringWidth(outLines[lineCount]);
                lineCount++;
            }
        }
        return lineCount;
    }

    public MenuScreen() {
        this.letters = new char[12];
        this.nameBuffer = new StringBuffer(12);
        this.nameBuffer.setLength(12);
    }
}
