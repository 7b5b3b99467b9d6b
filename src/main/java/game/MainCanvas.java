/*
 * Renders every screen of a full-screen phone game and turns key presses into action codes for the
 * shared GameState. The constructor builds fixed drawing tables, creates the GameState at 176 by
 * 208 with this canvas as its listener, loads two curtain images and starts a thread. That
 * thread's run loop calls state.update, then repaint and serviceRepaints, and sleeps out the rest
 * of each frame. paint stores the Graphics and a DirectGraphics wrapper in fields before calling
 * state.render, and every draw helper here draws through those fields. Image sets are loaded on
 * demand from packed resources into the images table and dropped again through the release
 * methods, while map, animation, layout and text tables come from GameData.
 */
package game;

import app.engine.core.Actor;
import app.engine.core.Effect;
import app.engine.core.GameData;
import app.engine.core.GameListener;
import app.engine.core.GameState;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that is also the GameListener handed to GameState and the Runnable that
 * drives the frame loop; one instance owns the image cache and every draw routine.
 */
public class MainCanvas extends FullCanvas implements GameListener, Runnable {
    /**
     * Game model created in the constructor; the draw methods read its fields, and a few write
     * back, such as the goalProgress clamp in drawField and the skyStep and skyPhase updates in
     * updateCurtain.
     */
    GameState         state;
    GameMIDlet        midlet;
    /**
     * Target frame length in milliseconds. The constructor sets 160, but run overwrites it with 60
     * at the start of every frame and raises it to 150 only on the FIELD screen while bannerTimer
     * is above 64.
     */
    public int        frameDelay;
    /**
     * Copied from the GameState built at 176 by 208. Many draw calls also use literal coordinates
     * for that size (the compass at 146 and 152, the status bar at 150), so a different screen
     * size needs both changed.
     */
    public int        screenWidth;
    public int        screenHeight;
    public int        centerX;
    /**
     * Holds state.centerY, a vertical middle rather than a bottom edge; prompts, the ending image,
     * the settings volume row and the recovery-help band are placed relative to it.
     */
    public int        footerY;
    /**
     * Nokia FullCanvas codes for the soft keys, send key and arrows.
     */
    static final int  KEY_SOFTKEY1 = -6;
    static final int  KEY_SOFTKEY2 = -7;
    static final int  KEY_SEND = -10;
    static final int  KEY_SOFTKEY3 = -5;
    static final int  KEY_LEFT_ARROW = -3;
    static final int  KEY_RIGHT_ARROW = -4;
    static final int  KEY_DOWN_ARROW = -2;
    static final int  KEY_UP_ARROW = -1;
    /**
     * Set at the start of each paint call. A draw method that runs before the first paint finds it
     * null, which is why drawSplash, drawLoadingProgress, drawEndingImage and updateCurtain check
     * it before drawing.
     */
    Graphics          graphics;
    /**
     * Wrapper over the current Graphics used for every drawing that needs a flip or rotation;
     * rebuilt in each paint so it always wraps the Graphics of that pass.
     */
    DirectGraphics    directGraphics;
    Font              font;
    /**
     * Image cache indexed by set id, then frame. The constructor sizes it to 31 sets, so valid ids
     * are 0 to 30; a set stays null until loadImageSet fills it and becomes null again after
     * releaseImage or releaseImages.
     */
    Image[][]         images;
    /**
     * kind0 to kind31 each hold their own number. Most are image-set indexes into images. kind20
     * is also passed as the MIDP anchor TOP|LEFT, which is 20.
     */
    final byte        kind0;
    final byte        kind1;
    final byte        kind2;
    final byte        kind3;
    final byte        kind4;
    final byte        kind5;
    final byte        kind6;
    final byte        kind7;
    final byte        kind8;
    final byte        kind9;
    final byte        kind10;
    final byte        kind11;
    final byte        kind12;
    final byte        kind13;
    final byte        kind14;
    final byte        kind15;
    final byte        kind16;
    final byte        kind17;
    final byte        kind18;
    final byte        kind19;
    final byte        kind20;
    final byte        kind21;
    final byte        kind22;
    final byte        kind23;
    final byte        kind24;
    final byte        kind25;
    final byte        kind26;
    final byte        kind27;
    final byte        kind28;
    final byte        kind29;
    final byte        kind30;
    final byte        kind31;
    /**
     * Twenty-nine ids handed to the state in the constructor; drawLoadingProgress uses the array
     * length as the denominator of its percentage.
     */
    public int[]      stageIds;
    /**
     * Horizontal pitch of the ten loading icons, which sit at x = 3 + i * 17, so they run from x 3
     * to x 156.
     */
    private final int iconSpacing;
    /**
     * One row per facing direction, indexed by dir. Column 0 is XORed into each part's
     * DirectGraphics transform, and 8192 is FLIP_HORIZONTAL, so row 1 mirrors every part; column 2
     * multiplies part x offsets, where -1 adds the offset and 1 subtracts it.
     */
    private short[][] transforms;
    /**
     * DirectGraphics transform for each part transform code 0 to 7 stored in column 1 of the
     * fighter, actor and sprite frame tables.
     */
    int[]             flipModes;
    /**
     * MIDP anchor per direction row and part transform code: 20 is TOP|LEFT, 24 TOP|RIGHT, 36
     * BOTTOM|LEFT and 40 BOTTOM|RIGHT. Row 1 swaps left and right against row 0, so a mirrored
     * part is anchored on the opposite edge and stays beside its offset point.
     */
    int[][]           flipTable;
    /**
     * Polled once per frame by run; after stop sets it, the current frame finishes, the loop ends,
     * and the state is shut down before the app exits.
     */
    public boolean    stopped;
    /**
     * RGB color of selected tab labels, the title and reset prompts and the loading and settings
     * text.
     */
    private int       highlightColor;
    byte[]            offsets;
    private int[]     thresholds;
    /**
     * Game rules text in which '|' marks a line break, the format drawWrappedText and
     * drawWrappedOutlinedText read.
     */
    String            helpText;
    /**
     * Text color per mission state, indexed by missionStates in drawMissionCard; its five entries
     * cover states 0 to 4.
     */
    private int[]     colors;
    /**
     * Label per mission state, indexed the same way as colors. Entry 1 is empty, so an open
     * mission shows only its completion count, and state 2 is replaced by a preparing label while
     * no mission is active.
     */
    private String[]  statusNames;
    /**
     * Enemy names indexed by NPC typeId, used by the kill-count hint and the target health bar.
     * typeNamesAlt differs at indexes 5 to 7 and is shown instead once the identity is revealed on
     * a mission whose id is a multiple of 7.
     */
    private String[]  typeNames;
    private String[]  typeNamesAlt;
    /**
     * Frame widths for image sets 13 to 17, one row per set at set id minus 13; loadImageSet fills
     * a row and the field drawing code uses it to skip tiles that lie wholly off screen.
     */
    private short[][] imageWidths;
    /**
     * Curtain edge images read from /data/pic/x.png and /data/pic/s.png in the constructor;
     * drawSky repeats them every 16 pixels along the two curtain edges.
     */
    public Image      backgroundImage;
    public Image      bannerImage;
    final byte        layout18;
    final byte        layout17;
    final byte        layout13;
    final byte        layout16;
    final byte        layout0;
    final byte        frame33;
    final byte        frame42;
    final byte        set10;
    final byte        set9;
    final byte        set12;
    final byte        portrait0;
    final byte        portrait40;
    final byte        portrait41;
    final byte        portrait42;
    final byte        portrait43;

    /**
     * Fills the fixed tables, switches to full-screen mode, creates the GameState and copies its
     * screen geometry, loads the curtain images and starts the frame thread.
     */
    public MainCanvas(GameMIDlet dlet) {
        frameDelay = 160;
        images = null;
        kind0 = 0;
        kind1 = 1;
        kind2 = 2;
        kind3 = 3;
        kind4 = 4;
        kind5 = 5;
        kind6 = 6;
        kind7 = 7;
        kind8 = 8;
        kind9 = 9;
        kind10 = 10;
        kind11 = 11;
        kind12 = 12;
        kind13 = 13;
        kind14 = 14;
        kind15 = 15;
        kind16 = 16;
        kind17 = 17;
        kind18 = 18;
        kind19 = 19;
        kind20 = 20;
        kind21 = 21;
        kind22 = 22;
        kind23 = 23;
        kind24 = 24;
        kind25 = 25;
        kind26 = 26;
        kind27 = 27;
        kind28 = 28;
        kind29 = 29;
        kind30 = 30;
        kind31 = 31;
        stageIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
                28, 29};
        iconSpacing = 17;
        transforms = new short[][]{{0, 20, -1}, {8192, 24, 1}};
        int[] flips = new int[8];
        flips[0] = 0;
        flips[1] = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
        flips[2] = DirectGraphics.FLIP_HORIZONTAL;
        flips[3] = DirectGraphics.ROTATE_180;
        flips[4] = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
        flips[5] = DirectGraphics.ROTATE_90;
        flips[6] = DirectGraphics.ROTATE_270;
        flips[7] = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
        flipModes = flips;
        flipTable = new int[][]{{20, 36, 24, 40, 20, 36, 24, 40}, {24, 40, 20, 36, 24, 40, 20, 36}};
        stopped = false;
        highlightColor = 16631808;
        offsets = new byte[]{-2, 2, 0, 0};
        thresholds = new int[]{45, 75, 50, 59, 39, 68};
        helpText = "  二十一点游戏规则：|  上下键选择押注钱数，左右键选择是否开局，5键确定。选择叫牌，最多有5张。|  当你所持点数大于对方，你赢并获得双倍押注金。当点数小于或等于对方时，你输并扣除当前押注金。|  你所持点数超过21时你输。|  胜利后可以选择继续押注，将赢的钱作为新的押注金。最多连续6次。";
        colors = new int[]{8947848, 255, 1886194, 12075573, 8082846};
        statusNames = new String[]{"未开启", "", "进行中", "已结束", "隐藏"};
        typeNames = new String[]{"", "黑帮打手", "女流氓", "佣兵", "女教官", "特种兵", "黑帮头目", "太刀高手", "小头目"};
        typeNamesAlt = new String[]{"", "黑帮打手", "女流氓", "佣兵", "女教官", "火炮", "萨姆", "萨姆", "小头目"};
        imageWidths = null;
        backgroundImage = null;
        bannerImage = null;
        layout18 = 18;
        layout17 = 17;
        layout13 = 13;
        layout16 = 16;
        layout0 = 0;
        frame33 = 33;
        frame42 = 42;
        set10 = 10;
        set9 = 9;
        set12 = 12;
        portrait0 = 0;
        portrait40 = 40;
        portrait41 = 41;
        portrait42 = 42;
        portrait43 = 43;

        // Thirty-one slots, so image set ids 0 to 30; loadImageSet and the release methods index
        // this table directly and an id of 31 or more throws.
        images = new Image[31][];
        setFullScreenMode(true);
        midlet = dlet;
        // The state receives this canvas as its listener and a fixed 176 by 208 size, and every
        // size field below is copied back from it.
        state = new GameState(this, 176, 208, midlet);
        screenWidth = state.width;
        screenHeight = state.height;
        centerX = state.centerX;
        footerY = state.centerY;
        // The state shares this same array object, so its 29 ids are what the loading screen
        // counts.
        state.stageIds = stageIds;
        // A missing or unreadable curtain image is swallowed here; the image field then stays
        // null.
        try {
            backgroundImage = Image.createImage("/data/pic/x.png");
            bannerImage = Image.createImage("/data/pic/s.png");
        } catch (Exception e) {
        }
        // From this call on, run executes on its own thread and calls state.update and repaint.
        startThread();
        imageWidths = new short[5][];
    }

    /**
     * Frame loop: update the state, paint, wait for painting to finish, then sleep off the rest of
     * the frame. Example: with frameDelay 60 and a frame that took 25 ms it sleeps 35 ms, while a
     * frame over 60 ms gets no sleep. Any exception ends the loop, and both a stop and an
     * exception lead to state.shutdown and GameMIDlet.exitApp.
     */
    public void run() {
        try {
            long startTime = 0L;
            while (!stopped) {
                // Reset every frame, so the slower 150 ms pace below lasts only while its
                // condition holds.
                frameDelay = 60;
                long frameStart = currentTime();
                // Only on the field with bannerTimer above 64 does the frame slow to 150 ms;
                // everywhere else the loop aims for 60 ms.
                if (state.bannerTimer > 64) {
                    if (state.screenState == GameState.FIELD) {
                        frameDelay = 150;
                    }
                }
                state.update();
                repaint();
                // serviceRepaints blocks until the pending paint completes, so frameTime below
                // includes rendering as well as the update.
                serviceRepaints();
                long frameTime = currentTime() - frameStart;
                // Sleeping only the remainder keeps a steady pace; a frame that already ran long
                // starts the next one immediately.
                if (frameTime < frameDelay) {
                    Thread.sleep(frameDelay - frameTime);
                }
            }
        } catch (Exception ex) {
            // The trace is printed and control falls through to shutdown, so an error in update or
            // render closes the game.
            ex.printStackTrace();
        }
        // Reached both after stop and after an exception, so shutdown always runs before the app
        // exits.
        state.shutdown();
        GameMIDlet.exitApp();
    }

    /**
     * Captures the Graphics into fields for every helper, wraps it for transformed drawing, resets
     * the clip to the whole screen because several screens narrow it, and selects the small system
     * font before state.render runs.
     */
    public void paint(Graphics graphics) {
        this.graphics = graphics;
        directGraphics = DirectUtils.getDirectGraphics(this.graphics);
        this.graphics.setClip(0, 0, screenWidth, screenHeight);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.graphics.setFont(font);
        state.render();
    }

    /**
     * Converts the raw key code through mapKey, so the state only ever sees action codes, with -1
     * for keys that have none.
     */
    public void keyPressed(int keyCode) {
        state.handleKeyPress(mapKey(keyCode));
    }

    public void keyReleased(int keyCode) {
        state.handleKeyRelease(mapKey(keyCode));
    }

    /**
     * Translates Nokia and MIDP key codes into action codes: up or 2 → 0, down or 8 → 1, left or 4
     * → 2, right or 6 → 3, KEY_SOFTKEY3 or 5 → 4, KEY_SOFTKEY1 → 5, KEY_SOFTKEY2 → 6, 1, 3, 7 and
     * 9 → 10 to 13, 0 → 14, star → 15, pound → 16. Every other key, KEY_SEND included, gives -1.
     */
    private int mapKey(int keyCode) {
        int action = -1;
        switch (keyCode) {
            case KEY_UP_ARROW:
            case KEY_NUM2:
                action = 0;
                break;
            case KEY_DOWN_ARROW:
            case KEY_NUM8:
                action = 1;
                break;
            case KEY_LEFT_ARROW:
            case KEY_NUM4:
                action = 2;
                break;
            case KEY_RIGHT_ARROW:
            case KEY_NUM6:
                action = 3;
                break;
            case KEY_SOFTKEY3:
            case KEY_NUM5:
                action = 4;
                break;
            case KEY_SOFTKEY1:
                action = 5;
                break;
            case KEY_SOFTKEY2:
                action = 6;
                break;
            case KEY_NUM0:
                action = 14;
                break;
            case KEY_NUM1:
                action = 10;
                break;
            case KEY_NUM3:
                action = 11;
                break;
            case KEY_NUM7:
                action = 12;
                break;
            case KEY_NUM9:
                action = 13;
                break;
            case KEY_STAR:
                action = 15;
                break;
            case KEY_POUND:
                action = 16;
                break;
        }
        return action;
    }

    /**
     * Each call starts another thread running run on this canvas; the constructor calls it once.
     */
    public void startThread() {
        new Thread(this).start();
    }

    protected long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * When the canvas is hidden, saves the current screen in pausedState and switches to PAUSE.
     * Splash, loading, SMS sending and PAUSE itself are left alone; skipping PAUSE keeps a second
     * hide from overwriting the saved screen with PAUSE.
     */
    protected void hideNotify() {
        if (state.screenState != GameState.SPLASH && state.screenState != GameState.LOADING
                && state.screenState != GameState.PAUSE && state.screenState != GameState.SMS_SENDING) {
            state.pausedState = state.screenState;
            state.screenState = GameState.PAUSE;
        }
    }

    /**
     * Does nothing, so returning to the canvas leaves screenState as hideNotify set it.
     */
    protected void showNotify() {
    }

    public void fillBackground(int color) {
        fillRectColor(0, 0, screenWidth, screenHeight, color);
    }

    /**
     * Fills the whole screen with black.
     */
    public void clearScreen() {
        fillRectColor(0, 0, screenWidth, screenHeight, 0);
    }

    /**
     * Requests a collection and yields; callers use it right after dropping image references so
     * that memory can be reclaimed before further sets are decoded.
     */
    public void collectGarbage() {
        Runtime.getRuntime().gc();
        Thread.yield();
    }

    /**
     * Splash frame. On the first call, set 0 and set 30 are loaded; set 30 holds the loading icons
     * that drawLoadingProgress needs next. Frame 3 of set 0 is centered while tick is below 35,
     * and after that the screen stays black.
     */
    public void drawSplash() {
        if (graphics == null) {
            return;
        }
        if (images[kind0] == null) {
            loadImageSet(kind0);
            loadImageSet(kind30);
        }
        clearScreen();
        if (state.tick < 35) {
            graphics.drawImage(images[kind0][3], screenWidth >> 1, screenHeight >> 1,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Loading screen with a percentage and a row of ten animated icons. The percentage is (tick -
     * 1) * 100 / 29: tick 1 shows 0%, tick 15 shows 1400 / 29 = 48%, tick 30 shows 100%, and from
     * tick 31 on nothing is drawn.
     */
    public void drawLoadingProgress() {
        int length = stageIds.length;
        if (graphics == null) {
            return;
        }
        if (state.tick - 1 > length) {
            return;
        }
        clearScreen();
        graphics.setColor(16379313);
        graphics.drawString(new StringBuffer().append("数据载入中").append((state.tick - 1) * 100 / length).append("%").toString(),
                centerX, screenHeight - 24, Graphics.BOTTOM | Graphics.HCENTER);
        for (int i = 0; i < 10; ++i) {
            // step runs 0 to 9 with tick. Icons left of it use frame 0 at y = height - 17, the
            // icon at step uses frame 0 one pixel higher, and the rest use frame 1; for example
            // tick 3 gives step 4, so icons 0 to 3 are filled and icon 4 is raised.
            int step = (state.tick + 1) % 10;
            if (i < step) {
                graphics.drawImage(images[kind30][0], 3 + i * iconSpacing, screenHeight - 17,
                        Graphics.TOP | Graphics.LEFT);
            } else if (step == i) {
                graphics.drawImage(images[kind30][0], 3 + i * iconSpacing, screenHeight - 18,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(images[kind30][1], 3 + i * iconSpacing, screenHeight - 17,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Title screen with the menu strip. With saved progress, or on any entry past 1, the label and
     * hint come from GameData. Without progress, entry 0 shows a fixed new-game label, and entry 1
     * is drawn in grey with a no-progress hint.
     */
    public void drawStartMenu() {
        drawTitleScreen();
        // The strip image is drawn at the bottom, then again at height - 46 through a 20-pixel
        // clip so only its top band appears above the label; the clip is restored right after.
        graphics.drawImage(images[kind29][16], 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setClip(0, screenHeight - 46, screenWidth, 20);
        graphics.drawImage(images[kind29][16], 0, screenHeight - 46, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (state.hasProgress || state.menuIndex > 1) {
            drawOutlinedText(GameData.menuLabels[state.menuIndex], centerX, screenHeight - 28, 16768373, 0,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else if (state.menuIndex == 0) {
            drawOutlinedText("新的开始", centerX, screenHeight - 28, 16768373, 0, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            drawOutlinedText(GameData.menuLabels[state.menuIndex], centerX, screenHeight - 28, 8947848, 3223086,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Offsets 1, 2, 3, 2 cycle with tick; the left arrow moves left as the right arrow moves
        // right, so the pair pulses in and out around the label.
        byte[] steps = new byte[]{1, 2, 3, 2};
        graphics.drawImage(images[kind20][35], centerX - 45 - steps[state.tick % steps.length],
                screenHeight - 39, kind20);
        graphics.drawImage(images[kind20][37], centerX + 37 + steps[state.tick % steps.length],
                screenHeight - 39, kind20);
        graphics.setColor(16379313);
        if (state.hasProgress || state.menuIndex > 1) {
            graphics.drawString(GameData.menuHints[state.menuIndex], centerX, screenHeight - 8,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else if (state.menuIndex == 0) {
            graphics.drawString("首次开始游戏", centerX, screenHeight - 8, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            graphics.setColor(3223086);
            graphics.drawString("目前没有进度", centerX, screenHeight - 8, Graphics.BOTTOM | Graphics.HCENTER);
        }
        drawButtons("ok", "cancel");
    }

    /**
     * Story page screen: the map of state.mapId is drawn with no camera culling, then the lines of
     * the current page, two scrolling border strips, the page counter and pulsing arrows.
     */
    public void drawBoard() {
        int offX = state.cameraX;
        int offY = state.cameraY;
        int stage = state.mapId;
        // The first tile's column 3 names the image set for the whole map. Tile columns are 1 = x,
        // 2 = y, 4 = frame, and 5 nonzero means the tile is mirrored.
        short imgSet = GameData.mapTiles[stage][0][0][3];
        // Layers whose mapLayers entry is 0 are skipped entirely.
        for (int i = 0; i < GameData.mapLayers[stage].length; ++i) {
            if (GameData.mapLayers[stage][i] != 0) {
                for (int j = 0; j < GameData.mapTiles[stage][i].length; ++j) {
                    if (GameData.mapTiles[stage][i][j][5] == 0) {
                        graphics.drawImage(images[imgSet][GameData.mapTiles[stage][i][j][4]],
                                GameData.mapTiles[stage][i][j][1] + offX, GameData.mapTiles[stage][i][j][2] + offY,
                                kind20);
                    } else {
                        directGraphics.drawImage(images[imgSet][GameData.mapTiles[stage][i][j][4]],
                                GameData.mapTiles[stage][i][j][1] + offX, GameData.mapTiles[stage][i][j][2] + offY,
                                kind20, flipModes[2]);
                    }
                }
            }
        }
        // pageSets[0][page] picks a row of textPages whose values index storyText; lines start at
        // y 35 and step 14 pixels.
        for (int i = 0; i < state.textPages[state.pageSets[0][state.page]].length; ++i) {
            drawOutlinedText(GameData.storyText[state.textPages[state.pageSets[0][state.page]][i]], 10, 35 + i * 14,
                    9691391, 0, kind20);
        }
        // tick % 16 runs 0 to 15 and -tick % 16 runs 0 to -15 in Java, so the top strip drifts
        // right and the bottom strip left, each jumping back after 16 ticks.
        drawStaticLayer(2, 0, state.tick % 16, -21);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        graphics.setColor(16379313);
        graphics.drawString(new StringBuffer().append(state.page + 1).append("/").append(state.lastPage + 1)
                .toString(), centerX, screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
        byte[] steps = new byte[]{1, 2, 3, 2};
        graphics.drawImage(images[kind20][35], centerX - 18 - steps[state.tick % steps.length],
                screenHeight - 17, kind20);
        graphics.drawImage(images[kind20][37], centerX + 10 + steps[state.tick % steps.length],
                screenHeight - 17, kind20);
        drawButtons("", "cancel");
    }

    /**
     * Mission briefing: missionTexts stores three strings per mission, title at id * 3,
     * description at + 1 and goal line at + 2.
     */
    public void drawBriefing() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, 0);
        drawStaticLayer(2, 0, -state.tick / 2 % 16, 160);
        // The description is drawn in black one pixel right and down, then in color at the true
        // position, giving a drop shadow.
        drawWrappedText(graphics, GameData.missionTexts[state.missionId * 3 + 1], 11, 61, screenWidth - 20,
                screenHeight, 0);
        drawWrappedText(graphics, GameData.missionTexts[state.missionId * 3 + 1], 10, 60, screenWidth - 20,
                screenHeight, 9691391);
        drawButtons("ok", "");
        drawOutlinedText(GameData.missionTexts[state.missionId * 3], centerX, 35, 11927318, 0, Graphics.BOTTOM | Graphics.HCENTER);
        drawOutlinedText(GameData.missionTexts[state.missionId * 3 + 2], centerX, screenHeight - 20, 16768373, 0,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Main play screen. Depending on the state it draws the intro scroll, a bare effect and player
     * overlay before the scene is ready, or the full map with actors, effects, markers and HUD.
     * The HUD steps that follow assume state.player is set.
     */
    public void drawField() {
        clearScreen();
        int offX = state.cameraX;
        int offY = state.cameraY;
        // Screen shake: odd shakeTimer moves the view one pixel left, even moves it one right and
        // one down. Example: 3 gives offX - 1 with offY unchanged, and 4 gives offX + 1, offY + 1.
        if (state.shakeTimer > 0) {
            offX = state.shakeTimer % 2 == 0 ? offX + 1 : offX - 1;
            offY = state.shakeTimer % 2 == 0 ? offY + 1 : offY;
        }
        // Set 11 holds the title-screen columns; it is freed on entering the field, and
        // drawTitleScreen loads it again when it finds the slot null.
        if (images[kind11] != null) {
            releaseImage(kind11);
        }

        int stage = state.mapId;
        short imgSet = GameData.mapTiles[stage][0][0][3];
        // Exactly one of three modes runs: intro scroll, overlay before the scene is ready, or the
        // normal layered map.
        if (state.introScrolling) {
            drawMovingField(offX, offY, stage);
        } else if (!state.sceneReady && state.overlayLevel > 0) {
            if (state.effects != null) {
                for (int i = 0; i < state.effects.length; ++i) {
                    if (state.effects[i].visible) {
                        drawEffectFrames(state.effects[i].type,
                                GameData.effectAnimations[state.effects[i].type][state.effects[i].action][state.effects[i].frame][0],
                                state.effects[i].x + offX, state.effects[i].y + offY, 0);
                    }
                }
            }
            if (state.player != null && state.overlayLevel > 1) {
                // Only indexes 1, 2, 3, 4, 5 and 7 of info are read: action, frame, weapon, x, y
                // and direction.
                int[] info = new int[]{state.player.typeId, state.player.action, state.player.frame, state.player.weapon,
                        state.player.x, state.player.y, 0, state.player.direction, -1, state.player.moveState,
                        state.player.hitState, state.player.attackState};
                drawFighterFrames(info[3], info[7], info[4] + offX, info[5] + offY,
                        GameData.fighterAnimations[info[3]][info[1]][info[2]][0]);
            }
        } else {
            // Tiles, sprites and effects are interleaved by layer: after layer 1 come effects,
            // escort actors and behind sprites; after layer 2 come markers, middle effects, the
            // draw queue, top effects and normal sprites; after layer 3 come front effects.
            for (int i = 0; i < GameData.mapLayers[stage].length; ++i) {
                if (GameData.mapLayers[stage][i] != 0) {
                    for (int j = 0; j < GameData.mapTiles[stage][i].length; ++j) {
                        int x = GameData.mapTiles[stage][i][j][1] + offX;
                        // Horizontal culling with the cached frame width, so the tile set must be
                        // one of sets 13 to 17. Example: a tile at x -30 that is 20 wide ends at
                        // -10 and is skipped, while one 40 wide ends at 10 and is drawn.
                        if (x + imageWidths[imgSet - 13][GameData.mapTiles[stage][i][j][4]] >= 0
                                && x <= screenWidth) {
                            if (GameData.mapTiles[stage][i][j][5] == 0) {
                                graphics.drawImage(images[imgSet][GameData.mapTiles[stage][i][j][4]], x,
                                        GameData.mapTiles[stage][i][j][2] + offY, kind20);
                            } else {
                                directGraphics.drawImage(images[imgSet][GameData.mapTiles[stage][i][j][4]],
                                        x, GameData.mapTiles[stage][i][j][2] + offY, kind20,
                                        flipModes[2]);
                            }
                        }
                    }
                }
                // Layer indices are compared one at a time, so each extra pass runs once, right
                // after its own layer's tiles.
                if (i == 1) {
                    drawEffects(state.effects, offX, offY);
                    if (state.escortVisible) {
                        drawActors(state.escortActors, offX - state.escortOffset, offY);
                    }
                    drawSpritesLayer(offX, offY, 0);
                }
                if (i == 3) {
                    drawEffects(state.frontEffects, offX, offY);
                }
                // Markers, queued fighters and actors, and mid sprites come after layer 2, which
                // places them above layers 0 to 2 and below layer 3.
                if (i == 2) {
                    if (state.showMarkers && state.sceneReady) {
                        for (int j = 0; j < GameData.markers[stage].length; ++j) {
                            // While markerBlink is set, the marker that missionTargets names for
                            // the next target step is hidden on ticks divisible by 4; every other
                            // marker is always drawn. Marker columns 8, 9 and 10 give the frame
                            // past 3 and the x and y.
                            if (!state.markerBlink
                                    || j != state.missionTargets[state.faction - 1][state.missionId][state.targetStep + 1]
                                    || state.tick % 4 != 0) {
                                graphics.drawImage(images[kind20][3 + GameData.markers[stage][j][8]],
                                        offX + GameData.markers[stage][j][9],
                                        offY + GameData.markers[stage][j][10], kind20);
                            }
                        }
                    }
                    drawEffects(state.middleEffects, offX, offY);
                    // Each queue row with column 0 at or above 0 is a fighter with action in 1,
                    // frame in 2, set in 3, x in 4, y in 5 and direction in 7; a negative column 0
                    // makes column 1 an actor index. topEffects are drawn only when a queue
                    // exists.
                    if (state.drawQueue != null) {
                        for (int j = 0; j < state.drawQueue.length; ++j) {
                            if (state.drawQueue[j][0] >= 0) {
                                drawFighterFrames(state.drawQueue[j][3], state.drawQueue[j][7],
                                        state.drawQueue[j][4] + offX, state.drawQueue[j][5] + offY,
                                        GameData.fighterAnimations[state.drawQueue[j][3]][state.drawQueue[j][1]][state.drawQueue[j][2]][0]);
                            } else {
                                drawActor(state.drawQueue[j][1], offX, offY);
                            }
                        }
                        drawEffects(state.topEffects, offX, offY);
                    }
                    drawSpritesLayer(offX, offY, 1);
                }
            }
            // Compass base, with its needle at one of two frames and positions chosen by
            // compassNorth.
            graphics.drawImage(images[kind20][41], 146, 24, kind20);
            if (state.compassNorth) {
                graphics.drawImage(images[kind20][42], 152, 18, kind20);
            } else {
                graphics.drawImage(images[kind20][43], 151, 30, kind20);
            }
            // Goal hint, not shown on missions whose id is a multiple of 7. The first active goal
            // in the order 1, 5, 8, 14 sets the text.
            if (state.missionActive && state.missionId % 7 != 0) {
                String hint = "";
                if (state.missionGoals[1]) {
                    // The timer value is divided by 16 before display; for example 480 shows as
                    // 30.
                    hint = new StringBuffer().append("还有").append(state.goalTargets[1] / 16).append("秒！")
                            .toString();
                } else if (state.missionGoals[5]) {
                    // Progress above the target is clamped in the state itself, not only on
                    // screen, so the counter never reads past, for example, 5/5.
                    if (state.goalProgress > state.goalTargets[5]) {
                        state.goalProgress = state.goalTargets[5];
                    }
                    hint = new StringBuffer().append(typeNames[state.goalTypes[5]]).append(":")
                            .append(state.goalProgress).append("/").append(state.goalTargets[5]).toString();
                } else if (state.missionGoals[8]) {
                    // goalTypes[8] equal to 11 selects the dodge label; any other value selects
                    // the finisher label.
                    hint = new StringBuffer().append(state.goalTypes[8] == 11 ? "闪避攻击:" : "终结技:")
                            .append(state.goalProgress).append("/").append(state.goalTargets[8]).toString();
                } else if (state.missionGoals[14]) {
                    hint = new StringBuffer().append("杀敌数:").append(state.goalProgress).append("/")
                            .append(state.goalTargets[14]).toString();
                }
                if (hint != "") {
                    drawOutlinedText(hint, 2, 50, 16768373, 0, kind20);
                }
            }
            // A sliding status panel takes precedence over the compact HUD, and neither appears
            // when both flags are false.
            if (state.sliding) {
                drawSidePanel(0, state.slideStep * 4);
            } else if (state.alertMode) {
                drawCompactHud();
            }

            // While bannerTimer is above 60 the strips slide: at 80 the top strip is at -40 and
            // the bottom at 208, and at 61 they are at -2 and 170. From 60 down to 1 they stay at
            // -8 and 188.
            if (state.missionActive && state.bannerTimer > 0) {
                if (state.bannerTimer > 60) {
                    drawStaticLayer(2, 0, state.tick % 16, -(state.bannerTimer - 60) * 2);
                    drawStaticLayer(2, 0, -state.tick % 16, 208 - (80 - state.bannerTimer) * 2);
                } else {
                    drawStaticLayer(2, 0, state.tick % 16, -8);
                    drawStaticLayer(2, 0, -state.tick % 16, 188);
                }
            }

            // The map name turns red in alert mode.
            graphics.setColor(state.alertMode ? 16711680 : 1048575);
            graphics.drawString(GameData.mapNames[stage], screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

            if (state.missionId >= 0) {
                graphics.drawImage(images[kind29][12], 120, 24, kind20);
            }

            // Overlay sprites use screen coordinates, so they are drawn here after the map and
            // ignore the camera.
            drawSpritesLayer(offX, offY, 2);
            // Tutorial actors are also placed in screen coordinates. The step text is left-aligned
            // at x 76 unless tutorialAlign holds 30, which centers it.
            if (state.tutorial) {
                if (state.tutorialActors != null) {
                    for (int i = 0; i < state.tutorialActors.length; ++i) {
                        if (!state.tutorialActors[i].hidden && state.tutorialActors[i].visible) {
                            drawSpriteFrames(GameData.spriteAnimations[state.tutorialActors[i].type][state.tutorialActors[i].action][0],
                                    state.tutorialActors[i].x, state.tutorialActors[i].y, 0);
                        }
                    }
                }
                graphics.setColor(16777215);
                if (GameData.tutorialAlign[state.trainingId][state.trainingStep] != 30) {
                    graphics.drawString(GameData.tutorialTexts[state.trainingId][state.trainingStep], 76, 72,
                            Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    graphics.drawString(GameData.tutorialTexts[state.trainingId][state.trainingStep], centerX, 72,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            graphics.setColor(16777215);

            // Over each quest giver a label chosen by column 5 of its missionGivers row is drawn
            // at the matching npcs entry, so the two arrays must line up. Label 0 is rewritten
            // every pass to read accept or accepted from missionId.
            if (state.showMissionBoard) {
                for (int i = 0; i < state.missionGivers.length; ++i) {
                    GameData.giverLabels[0] = state.missionId == -1 ? "接受任务" : "已接受任务";
                    drawOutlinedText(GameData.giverLabels[state.missionGivers[i][5]], state.npcs[i].x + offX,
                            state.npcs[i].y - 54, GameData.giverLabelColors[state.missionGivers[i][5]], 0,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                // On map 1 the first giver's label is drawn again in yellow during one of every
                // four 3-tick periods and in red otherwise, making it flash.
                if (state.mapId == 1) {
                    graphics.setColor(state.tick / 3 % 4 == 0 ? 16775065 : 16711680);
                    graphics.drawString(GameData.giverLabels[0], state.npcs[0].x + offX, state.npcs[0].y - 54,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                // On map 1, with the player left of x 100, two lines point the way to the tutorial
                // area.
                if (state.mapId == 1 && state.player.x < 100) {
                    drawOutlinedText("向左前往", 0, screenHeight - 49, 9370254, 7735976, Graphics.BOTTOM | Graphics.LEFT);
                    drawOutlinedText("新手教学区", 0, screenHeight - 32, 9370254, 7735976, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            // Area title timing, example with areaTitleLength 20: a white two-pixel line for timer
            // 0, 1, 18 and 19, nothing at 2 and 17, and the title banner with a shadowed name from
            // 3 to 16.
            if (state.areaTitleId >= 0) {
                if (state.areaTitleTimer >= 2 && state.areaTitleTimer <= state.areaTitleLength - 3) {
                    if (state.areaTitleTimer != 2 && state.areaTitleTimer != state.areaTitleLength - 3) {
                        graphics.drawImage(images[kind29][16], 0, 30, kind20);
                        graphics.setColor(11250857);
                        graphics.drawString(GameData.areaTitles[state.areaTitleId], centerX + 1, 41,
                                Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(1447444);
                        graphics.drawString(GameData.areaTitles[state.areaTitleId], centerX, 40, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 39, screenWidth, 2);
                }

                // Area titles 9, 34 and 35 also put a black bar with an item explanation over the
                // top 20 pixels.
                if (state.areaTitleId == 9 && state.potions > 0) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, 20);
                    graphics.setColor(16379313);
                    graphics.drawImage(images[kind29][3], 2, 4, kind20);
                    graphics.drawString("回血饮料：生命低下自动补血", 15, 0, kind20);
                }

                if (state.areaTitleId == 34 || state.areaTitleId == 35) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, 20);
                    graphics.setColor(16379313);
                    graphics.drawImage(images[kind29][19], 2, 4, kind20);
                    graphics.drawString("勋章：夜总会及专家强化必备", 15, 0, kind20);
                }
            }
            if (state.moneyNumbers[0] >= 0) {
                // moneyNumbers holds (age, value) pairs, and the loop stops at the first pair
                // whose age is not positive. Each age step places a number 3 pixels lower, while
                // moneyRise lifts all of them by 3 pixels per step.
                for (int i = 0; i < state.moneyNumbers.length && state.moneyNumbers[i] > 0; i += 2) {
                    int y = offY + state.player.y - 34 - state.moneyRise * 3 + state.moneyNumbers[i] * 3;
                    int x = offX + state.player.x - 6;
                    // The floating money icon is kept on screen: x below 10 becomes 10, and x past
                    // the right edge becomes width - 18.
                    if (x < 10) {
                        x = 10;
                    }

                    if (x > screenWidth) {
                        x = screenWidth - 18;
                    }

                    // Coin frame 15 ends at x, and the value starts 2 pixels to its right.
                    graphics.drawImage(images[kind9][15], x, y, Graphics.BOTTOM | Graphics.RIGHT);
                    drawNumber(state.moneyNumbers[i + 1], x + 2, y, Graphics.BOTTOM | Graphics.LEFT);
                }
            }

            if (state.potions > 0) {
                graphics.drawImage(images[kind29][3], 2, screenHeight - 16, kind20);
                drawNumber(state.potions, 12, screenHeight - 12, kind20);
            }

            // Countdown box flashes red on ticks divisible by 4; the value shifted right by 4 is
            // shown, so 160 displays as 10.
            if (state.countdown > 0) {
                graphics.setColor((state.tick & 3) == 0 ? 16711680 : 0);
                graphics.fillRect(2, 20, 32, 14);
                drawNumber(state.countdown >> 4, 4, 24, kind20);
            }

            graphics.setColor(16777215);
            graphics.drawString("０键购买", 2, screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Intro scroll. For the first 70 steps only the escort actors move, 8 pixels per step from
     * -(1227 - width): with width 176 they start at x -1051 and reach -1603 at step 69. After that
     * the map is drawn like the field, with culling and escorts after layer 1.
     */
    public void drawMovingField(int baseX, int baseY, int stage) {
        if (state.introStep < 70) {
            int offset = 1227 - screenWidth;
            drawActors(state.escortActors, -offset - state.introStep * 8, baseY);
            return;
        }
        short imgSet = GameData.mapTiles[stage][0][0][3];
        for (int i = 0; i < GameData.mapLayers[stage].length; ++i) {
            if (GameData.mapLayers[stage][i] != 0) {
                for (int j = 0; j < GameData.mapTiles[stage][i].length; ++j) {
                    int x = GameData.mapTiles[stage][i][j][1] + baseX;
                    if (x + imageWidths[imgSet - 13][GameData.mapTiles[stage][i][j][4]] >= 0
                            && x <= screenWidth) {
                        if (GameData.mapTiles[stage][i][j][5] == 0) {
                            graphics.drawImage(images[imgSet][GameData.mapTiles[stage][i][j][4]], x,
                                    GameData.mapTiles[stage][i][j][2] + baseY, kind20);
                        } else {
                            directGraphics.drawImage(images[imgSet][GameData.mapTiles[stage][i][j][4]], x,
                                    GameData.mapTiles[stage][i][j][2] + baseY, kind20, flipModes[2]);
                        }
                    }
                }
            }
            if (i == 1 && state.escortVisible) {
                drawActors(state.escortActors, baseX - state.escortOffset, baseY);
            }
        }
    }

    /**
     * Full status panel; baseY moves the player part down and the target part up by the same
     * amount, so drawField's slideStep * 4 slides them off opposite edges.
     */
    public void drawSidePanel(int baseX, int baseY) {
        graphics.drawImage(images[kind9][state.playerPortrait], 2, 1 + baseY, kind20);
        drawNumber(state.money, 84, 22 + baseY, Graphics.TOP | Graphics.RIGHT);
        drawStaticLayer(7, 0, 0, 0 + baseY);
        for (int i = 0; i < state.wantedLevel; ++i) {
            graphics.drawImage(images[kind9][state.faction], 34 + i * 16, 35 + baseY, kind20);
        }
        for (int i = 0; i < state.buffs.length; ++i) {
            if (state.buffs[i] >= 0) {
                graphics.drawImage(images[kind29][13 + i], 3 + i * 10, 34 + baseY, kind20);
            }
        }
        // Health bar of at most 66 pixels: hp 50 of 100 gives 33, and integer division truncates.
        fillRectColor(36, 2 + baseY, 66 * state.player.hp / state.player.maxHp, 13, 9817162);
        if (state.targetNpc != -1) {
            graphics.drawImage(images[kind9][state.npcs[state.targetNpc].portrait], 143, 173 - baseY, kind20);
            graphics.drawImage(images[kind9][33], 74, 190 - baseY, kind20);
            // The target's bar is right-aligned so it always ends at x 141; a bar 20 pixels wide
            // starts at 121.
            fillRectColor(141 - 66 * state.npcs[state.targetNpc].hp / state.npcs[state.targetNpc].maxHp, 191 - baseY,
                    66 * state.npcs[state.targetNpc].hp / state.npcs[state.targetNpc].maxHp, 13, 9817162);
        }
        // Weapon icons come in pairs from frame 17: the main weapon uses 17 + weapon * 2 and the
        // sub weapon the next frame, so weapon 1 shows frame 19 and sub weapon 0 frame 18.
        graphics.drawImage(images[kind9][17 + state.player.subWeapon * 2 + 1], 94, 20 + baseY, kind20);
        graphics.drawImage(images[kind9][17 + state.player.weapon * 2], 87, 17 + baseY, kind20);
        // The ammo count appears only for weapon 1, not with infinite ammo, and not while goal 10
        // of an active mission is set.
        if (state.player.weapon == 1 && (!state.missionActive || !state.missionGoals[10]) && !state.infiniteAmmo) {
            drawNumber(state.ammo, 115, 25 + baseY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Fixed-position status HUD without the slide offset; unlike drawSidePanel it also names the
     * targeted enemy under its bar.
     */
    public void drawCompactHud() {
        graphics.drawImage(images[kind9][state.playerPortrait], 2, 1, kind20);
        for (int i = 0; i < state.buffs.length; ++i) {
            if (state.buffs[i] >= 0) {
                graphics.drawImage(images[kind29][13 + i], 3 + i * 10, 34, kind20);
            }
        }
        drawStaticLayer(7, 0, 0, 0);
        fillRectColor(36, 2, 66 * state.player.hp / state.player.maxHp, 13, 9817162);
        if (state.targetNpc != -1) {
            graphics.drawImage(images[kind9][state.npcs[state.targetNpc].portrait], 143, 173, kind20);
            graphics.drawImage(images[kind9][33], 74, 190, kind20);
            fillRectColor(141 - 66 * state.npcs[state.targetNpc].hp / state.npcs[state.targetNpc].maxHp, 191,
                    66 * state.npcs[state.targetNpc].hp / state.npcs[state.targetNpc].maxHp, 13, 9817162);
            graphics.setColor(16711680);
            // The alternate name table is used only when the identity is revealed on a mission
            // whose id is a multiple of 7.
            if (!state.identityRevealed || state.missionId % 7 != 0) {
                graphics.drawString(typeNames[state.npcs[state.targetNpc].typeId], screenWidth - 35, 190,
                        Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                graphics.drawString(typeNamesAlt[state.npcs[state.targetNpc].typeId], screenWidth - 35, 190,
                        Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        drawNumber(state.money, 84, 22, Graphics.TOP | Graphics.RIGHT);
        for (int i = 0; i < state.wantedLevel; ++i) {
            graphics.drawImage(images[kind9][state.faction], 34 + i * 16, 35, kind20);
        }
        graphics.drawImage(images[kind9][17 + state.player.subWeapon * 2 + 1], 94, 20, kind20);
        graphics.drawImage(images[kind9][17 + state.player.weapon * 2], 87, 17, kind20);
        if (state.player.weapon == 1 && (!state.missionActive || !state.missionGoals[10]) && !state.infiniteAmmo) {
            drawNumber(state.ammo, 115, 25, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Field screen overlaid with a request box at the top, a tip box at the bottom and a black
     * band 40 pixels tall around footerY explaining the recovery drink; the band is drawn last so
     * it sits over the middle of the scene.
     */
    public void drawRecoveryHelp() {
        drawField();
        drawStaticLayer(2, 0, state.tick % 16, -8);
        drawStaticLayer(2, 0, -state.tick % 16, screenHeight - 40);
        drawTitleBox(48, 18, 124, 34, 10);
        drawWrappedText(graphics,
                new StringBuffer().append("我要：|   ").append(GameData.requestTexts[state.requestIndex]).toString(),
                50, 20, 124, 34, 2494223);
        byte[] steps = new byte[]{1, 2, 3, 2};
        graphics.drawImage(images[kind20][35], 78 - steps[state.tick % steps.length], 33, kind20);
        graphics.drawImage(images[kind20][37], 140 + steps[state.tick % steps.length], 33, kind20);
        drawSlantedTitleBox(4, 156, 124, 34, 20);
        graphics.drawImage(images[kind9][43], screenWidth - 12, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        drawWrappedText(graphics,
                new StringBuffer().append("提示：").append(GameData.tipTexts[state.tipIndex]).toString(), 6, 158,
                124, 34, 2494223);
        graphics.drawImage(images[kind9][state.playerPortrait], 12, 1, kind20);
        fillRectColor(0, footerY - 20, screenWidth, 40, 0);
        graphics.setColor(16777215);
        graphics.drawString("回血饮料：", 5, footerY - 18, kind20);
        graphics.drawString("当生命低于25%以下时自动补血", centerX, footerY, Graphics.TOP | Graphics.HCENTER);
        drawButtons("ok", "cancel");
    }

    /**
     * Black screen with a single centered prompt in the highlight color.
     */
    public void drawAnyKeyPrompt() {
        clearScreen();
        graphics.setColor(highlightColor);
        graphics.drawString("按任意键返回", centerX, footerY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Ending page: the faction portrait layout slides in by 10 pixels per tick, and the text
     * appears only once it stops.
     */
    public void drawEnding() {
        drawStaticLayer(0, 0, 0, 0);

        graphics.setColor(15456704);
        // shift reaches its limit at tick 11, so tick 5 places the portrait layout at x 5 and tick
        // 11 onward at -55.
        int shift = state.tick * -10;
        if (shift < -110) {
            shift = -110;
        }
        if (state.playerPortrait == 40) {
            drawStaticLayer(16, 0, shift + 55, 0);
        } else if (state.playerPortrait == 41) {
            drawStaticLayer(17, 0, shift + 55, 0);
        }

        drawStaticLayer(2, 0, state.tick % 16, -21);
        drawStaticLayer(2, 0, -state.tick % 16, 181);

        if (shift == -110) {
            // endingPageSets has one row per faction, reached with faction - 1, and its entry
            // picks the row of endingPages that indexes endingText.
            for (int i = 0; i < state.endingPages[state.endingPageSets[state.faction - 1][state.page]].length; ++i) {
                drawOutlinedText(GameData.endingText[state.endingPages[state.endingPageSets[state.faction - 1][state.page]][i]], 68,
                        35 + i * 14, 9691391, 0, kind20);
            }
            graphics.setColor(16379313);
            graphics.drawString(new StringBuffer().append(state.page + 1).append("/")
                    .append(state.lastPage + 1).toString(), centerX, screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
            byte[] steps = new byte[]{1, 2, 3, 2};
            graphics.drawImage(images[kind20][35], centerX - 18 - steps[state.tick % steps.length],
                    screenHeight - 17, kind20);
            graphics.drawImage(images[kind20][37], centerX + 10 + steps[state.tick % steps.length],
                    screenHeight - 17, kind20);
        }

        drawButtons("", "cancel");
    }

    /**
     * Shows frame 3 of set 0 on black for ticks up to 30, then frame 4 on white; drawSoundPrompt
     * keeps these two frames loaded for this screen.
     */
    public void drawEndingImage() {
        if (graphics == null) {
            return;
        }
        clearScreen();
        if (state.tick <= 30) {
            graphics.drawImage(images[kind0][3], centerX, footerY, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            fillBackground(16777215);
            graphics.drawImage(images[kind0][4], centerX, footerY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Penalty screen: penaltyType 5 shows layout 14 alone; otherwise portrait 40 gets four barred
     * columns at x 47, 79, 111 and 143 drawn around layout 14, and portrait 41 gets layout 15. The
     * closing line depends on whether any money is left.
     */
    public void drawPenalty() {
        drawStaticLayer(0, 0, 0, 0);
        fillRectColor(36, 150, 112, 1, 15456704);
        if (state.penaltyType == 5) {
            drawStaticLayer(14, 0, 0, 0);
        } else if (state.playerPortrait == 40) {
            for (int i = 0; i < 4; ++i) {
                fillRectColor(47 + i * 32, 73, 5, 78, 15456704);
            }
            drawStaticLayer(14, 0, 0, 0);
            for (int i = 0; i < 4; ++i) {
                fillRectColor(48 + i * 32, 74, 3, 76, 7893361);
            }
            for (int i = 0; i < 4; ++i) {
                fillRectColor(49 + i * 32, 74, 2, 76, 9803157);
            }
        } else if (state.playerPortrait == 41) {
            drawStaticLayer(15, 0, 0, 0);
        }
        drawStaticLayer(2, 0, state.tick % 16, -9);
        drawStaticLayer(2, 0, -state.tick % 16, 181);

        if (state.money > 0) {
            drawOutlinedText("你损失了一些金钱！", centerX, screenHeight - 25, 16768373, 0,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            drawOutlinedText("……你这个穷鬼！", centerX, screenHeight - 25, 16768373, 0,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        drawButtons("", "cancel");
    }

    /**
     * Mission result table from missionResult: index 0 is the difficulty label, 1 to 5 the per-row
     * reputation and money amounts, 6 and 7 the two totals, and 8 the medal count.
     */
    public void drawMissionResult() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, 0);
        drawStaticLayer(2, 0, -state.tick / 2 % 16, 160);
        drawButtons("ok", "");
        drawOutlinedText("任务结算：完成", centerX, 30, 11927318, 0, Graphics.BOTTOM | Graphics.HCENTER);
        String[] difficulties = new String[]{"(简单)", "(普通)", "(困难)"};
        drawOutlinedText(difficulties[state.missionResult[0]], 58, 72, 16768373, 0, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("难度：", 9, 58, kind20);
        graphics.drawString("声望", 92, 58, kind20);
        graphics.drawString("金钱", 136, 58, kind20);
        graphics.drawString("任务奖励", 15, 77, kind20);
        graphics.drawString("追加奖励", 15, 95, kind20);
        graphics.drawString("退保证金", 15, 113, kind20);
        // Three divider lines at y 93, 111 and 129 separate the reward rows.
        for (int i = 0; i < 3; ++i) {
            graphics.fillRect(10, 93 + i * 18, screenWidth - 20, 1);
        }
        graphics.drawString("合计", 27, 132, kind20);
        graphics.drawString(new StringBuffer().append(state.missionResult[1]).append("").toString(), 114, 79,
                Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(new StringBuffer().append(state.missionResult[2]).append("").toString(), 157, 79,
                Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(new StringBuffer().append(state.missionResult[3]).append("").toString(), 114, 97,
                Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(new StringBuffer().append(state.missionResult[4]).append("").toString(), 157, 97,
                Graphics.TOP | Graphics.RIGHT);
        graphics.drawString("-", 114, 115, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(new StringBuffer().append(state.missionResult[5]).append("").toString(), 157, 115,
                Graphics.TOP | Graphics.RIGHT);
        drawOutlinedText(new StringBuffer().append(state.missionResult[6]).append("").toString(), 102, 150,
                16768373, 0, Graphics.BOTTOM | Graphics.HCENTER);
        drawOutlinedText(new StringBuffer().append(state.missionResult[7]).append("").toString(), 145, 150,
                16768373, 0, Graphics.BOTTOM | Graphics.HCENTER);
        if (state.missionResult[8] > 0) {
            drawOutlinedText("获得勋章：", 16, 168, 9691391, 0, kind20);
            for (int i = 0; i < state.missionResult[8]; ++i) {
                graphics.drawImage(images[kind29][19], 80 + i * 12, 170, kind20);
            }
        }
        // Return target text depends on faction: 1 names one base, any other value the other.
        drawOutlinedText(new StringBuffer().append("返回").append(state.faction == 1 ? "佣兵基地" : "匪巢区").toString(),
                centerX, screenHeight - 4, 11927318, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Sound prompt. On its first frame it drops frames 0 to 2 of set 0, keeping frames 3 and 4 for
     * the splash and the ending image, and asks for a collection; the check on frame 0 makes this
     * happen only once.
     */
    public void drawSoundPrompt() {
        clearScreen();
        if (images[kind0][0] != null) {
            images[kind0][0] = null;
            images[kind0][1] = null;
            images[kind0][2] = null;
            collectGarbage();
        }
        graphics.setColor(16379313);
        graphics.drawString("是否开启声音?", centerX, 90, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("是", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("否", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Yes/no reset prompt; the cursor sits at centerX - 45 + sel * 60, left of yes at centerX - 30
     * for 0 and left of no at centerX + 30 for 1.
     */
    public void drawResetPrompt() {
        int sel = state.confirmChoice;
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, -9);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        drawStaticLayer(13, 0, 0, 70);
        drawStaticLayer(13, 0, 0, 111);
        graphics.setColor(15455415);
        graphics.drawString("重新开始，存档清空?", centerX, 90, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("是", centerX - 30, 131, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("否", centerX + 30, 131, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawImage(images[kind9][16], centerX - 45 + sel * 60, 131, Graphics.BOTTOM | Graphics.HCENTER);
        drawButtons("ok", "cancel");
    }

    /**
     * City map screen: the whole map image scrolled by mapScrollX and mapScrollY, with blinking
     * outlines on the current area and on the active mission's start area, map icons, the base
     * icon, markers, compass, a minimap, an optional legend and scroll arrows.
     */
    public void drawCityMap() {
        short selB = -1;
        fillBackground(9600865);
        graphics.drawImage(images[kind1][0], state.mapScrollX, state.mapScrollY, kind20);
        // Column 8 of mapInfo is the region index in set 1's imageRegions; a negative value means
        // the map has no outline.
        short cur = GameData.mapInfo[state.mapId][8];
        // The second outline marks the mission's start map, found at missionMaps[missionId * 2];
        // mission 36 has none.
        if (state.missionId >= 0 && state.missionId != 36) {
            selB = GameData.mapInfo[state.missionMaps[state.missionId * 2]][8];
        }
        // Both outlines swap between two colors every 2 ticks so they blink.
        graphics.setColor(state.tick / 2 % 2 != 0 ? 16776960 : 13479952);
        if (cur >= 0) {
            graphics.drawRect(GameData.imageRegions[kind1][cur][0] + state.mapScrollX,
                    GameData.imageRegions[kind1][cur][1] + state.mapScrollY, GameData.imageRegions[kind1][cur][2],
                    GameData.imageRegions[kind1][cur][3]);
        }
        graphics.setColor(state.tick / 2 % 2 != 0 ? 8251964 : 8031269);
        if (selB >= 0) {
            graphics.drawRect(GameData.imageRegions[kind1][selB][0] + state.mapScrollX,
                    GameData.imageRegions[kind1][selB][1] + state.mapScrollY, GameData.imageRegions[kind1][selB][2],
                    GameData.imageRegions[kind1][selB][3]);
        }
        for (int i = 0; i < GameData.mapIcons.length; ++i) {
            graphics.drawImage(images[kind29][GameData.mapIcons[i][0]], GameData.mapIcons[i][1] + state.mapScrollX,
                    GameData.mapIcons[i][2] + state.mapScrollY, kind20);
        }
        // The base icon sits at one of two fixed map positions chosen by faction.
        if (state.faction == 1) {
            graphics.drawImage(images[kind29][12], 177 + state.mapScrollX, 220 + state.mapScrollY, kind20);
        } else {
            graphics.drawImage(images[kind29][12], 176 + state.mapScrollX, 49 + state.mapScrollY, kind20);
        }
        drawPlayerSprites();
        graphics.drawImage(images[kind20][41], 146, 11, kind20);
        graphics.drawImage(images[kind20][42], 152, 5, kind20);
        graphics.setColor(0);
        graphics.fillRect(0, screenHeight - 32, screenWidth, 32);
        graphics.setColor(state.tick / 4 % 2 == 0 ? 16777215 : 8947848);
        graphics.drawString("按住5键提示", screenWidth, screenHeight - 12, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setColor(state.tick / 4 % 2 != 0 ? 16777215 : 8947848);
        // Minimap rectangle moves against the scroll at one sixth of its amount; scrollX -60 gives
        // x 12.
        int arrowX = 2 - state.mapScrollX / 6;
        int arrowY = screenHeight - 31 - state.mapScrollY / 6;
        graphics.drawRect(arrowX, arrowY, 14, 14);
        graphics.setColor(16777215);
        graphics.drawRect(2, screenHeight - 31, 24, 30);
        graphics.setColor(0);
        // Legend panel over the right 70 pixels; ids holds one (set, frame) pair per label.
        if (state.showLegend) {
            graphics.fillRect(screenWidth - 70, 0, 70, screenHeight);
            graphics.setColor(16777215);
            byte[] ids = new byte[]{20, 42, 29, 18, 20, 35, 20, 30, 29, 12, 29, 11, 29, 17};
            String[] labels = new String[]{"指北", "主角位置", "面朝方向", "目标区域", "基地", "消费区域",
                    "任务区域"};
            for (int i = 0; i < labels.length; ++i) {
                graphics.drawImage(images[ids[i * 2]][ids[i * 2 + 1]], screenWidth - 60,
                        18 + i * 24, Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawString(labels[i], screenWidth - 51, 10 + i * 24, kind20);
            }
        }
        graphics.setColor(16379313);
        graphics.fillRect(56, 188, 10, 10);
        // Arrows bob by 1, 2, 1 pixels every 2 ticks.
        byte[] bs = new byte[]{1, 2, 1};
        // Each arrow appears while the minimap rectangle is away from that side of the 24 by 30
        // frame. With scrollX -60, arrowX is 12, so the left arrow shows and the right one does
        // not, because 12 + 14 = 26 is not below 26.
        if (arrowX > 2) {
            graphics.drawImage(images[kind20][35], 48 - bs[state.tick / 2 % bs.length], 187, kind20);
        }
        if (arrowY > screenHeight - 31) {
            graphics.drawImage(images[kind20][36], 55, 180 - bs[state.tick / 2 % bs.length], kind20);
        }
        if (arrowX + 14 < 26) {
            graphics.drawImage(images[kind20][37], 67 + bs[state.tick / 2 % bs.length], 187, kind20);
        }
        if (arrowY + 14 < screenHeight - 1) {
            graphics.drawImage(images[kind20][38], 55, 199 + bs[state.tick / 2 % bs.length], kind20);
        }
        drawButtons("", "cancel");
    }

    /**
     * Animated title: three columns of seven frames from set 11, scrolling at different speeds
     * between layered frames, plus a cycling logo layout and a blinking prompt.
     */
    public void drawTitleScreen() {
        byte[][] order = new byte[][]{{0, 1, 3, 4, 5, 6, 2}, {0, 3, 4, 6, 2, 1, 5},
                {0, 6, 5, 1, 2, 3, 4}};
        // Set 11 is loaded here if drawField freed it.
        if (images[kind11] == null) {
            loadImageSet(kind11);
        }
        clearScreen();
        graphics.setColor(highlightColor);
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(1, 0, 52, state.tick % 16);
        for (int i = 0; i < order[0].length; ++i) {
            // Frames sit 192 pixels apart, and 7 * 192 = 1344, so a column repeats every 1344
            // ticks. At tick 200 frame order[0][1] is at y 8.
            graphics.drawImage(images[kind11][order[0][i]], 60, state.tick % 1344 - i * 192,
                    kind20);
        }
        drawStaticLayer(2, 0, state.tick % 16, 100);
        drawStaticLayer(1, 0, 2, -state.tick % 16);
        for (int i = 0; i < order[1].length; ++i) {
            // -tick % 1344 runs from 0 down to -1343, so this column scrolls up while the first
            // scrolls down.
            graphics.drawImage(images[kind11][order[1][i]], 10, -state.tick % 1344 + i * 192,
                    kind20);
        }
        drawStaticLayer(1, 0, 126, -state.tick * 2 % 16);
        for (int i = 0; i < order[2].length; ++i) {
            graphics.drawImage(images[kind11][order[2][i]], 134, -state.tick * 2 % 1344 + i * 192,
                    kind20);
        }
        drawStaticLayer(3, 0, 0, 0);
        // tick % 3 cycles layouts 4, 5 and 6 for a three-frame loop.
        drawStaticLayer(4 + state.tick % 3, 0, 0, -22);
        graphics.setColor(state.tick / 2 % 2 == 0 ? 16775065 : 0);
        graphics.drawString("按5键进入", screenWidth - 5, footerY - 55, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Fixed three-line information page over the background with the usual border strips.
     */
    public void drawContact() {
        drawStaticLayer(0, 0, 0, 0);
        String[] lines = new String[]{"内容提供：星辰示例工作室", "客服电话：4000000000", "010-00000000"};

        for (int i = 0; i < lines.length; ++i) {
            drawOutlinedText(lines[i], 10, 50 + i * 25, 9691391, 0, kind20);
        }

        drawStaticLayer(2, 0, state.tick % 16, -9);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        drawButtons("", "cancel");
    }

    public void drawSettings() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, -9);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        // The strip image is drawn twice through half-screen clips, once left-anchored at 20 and
        // once right-anchored at width - 20, so its two ends frame the heading.
        graphics.setClip(0, 50, centerX, 40);
        graphics.drawImage(images[kind29][16], 20, 50, kind20);
        graphics.setClip(centerX, 50, screenWidth, 40);
        graphics.drawImage(images[kind29][16], screenWidth - 20, 50, Graphics.TOP | Graphics.RIGHT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawOutlinedText("游戏设置", centerX, 60, 16768373, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(highlightColor);
        graphics.drawString(new StringBuffer().append("音量：").append(state.volume).toString(), 8,
                footerY + 30, Graphics.BOTTOM | Graphics.LEFT);
        for (int i = 0; i < 10; ++i) {
            graphics.drawImage(images[kind10][4], 8 + i * 16, footerY + 30, kind20);
            // Boxes 0 through volume are lit, so volume 3 lights four boxes and volume 0 lights
            // one.
            if (i < state.volume + 1) {
                graphics.setColor(16379313);
                graphics.fillRect(8 + 16 * i + 1, footerY + 34, 14, 16);
                drawOutlinedText(new StringBuffer().append("").append(i).toString(), 16 + 16 * i,
                        footerY + 37, 16776960, -16777216, Graphics.TOP | Graphics.HCENTER);
            } else {
                drawOutlinedText(new StringBuffer().append("").append(i).toString(), 16 + 16 * i,
                        footerY + 37, 16777215, 143165576, Graphics.TOP | Graphics.HCENTER);
            }
        }
        graphics.setColor(16379313);
        graphics.drawString("左右设置音量大小!", centerX, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        drawButtons("", "cancel");
    }

    /**
     * Character stats block; baseX and baseY shift the whole block so drawTabs can draw it five
     * times for an outline. The ammo line follows whichever slot holds weapon 1.
     */
    public void drawStatsPanel(int baseX, int baseY) {
        baseY += 12;
        graphics.drawString(new StringBuffer().append("生命值:").append(state.player.hp).append("/")
                .append(state.player.maxHp).toString(), baseX + 45, baseY + 50, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("通缉等级:", baseX + 45, baseY + 68, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(new StringBuffer().append("身份:").append(state.faction == 1 ? "佣兵" : "黑帮")
                .toString(), baseX + 45, baseY + 86, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(new StringBuffer().append("").append(state.medals).toString(), baseX + 140,
                baseY + 86, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(new StringBuffer().append("金钱:").append(state.money).toString(),
                baseX + 45, baseY + 106, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(new StringBuffer().append("声望:").append(state.reputation).toString(),
                baseX + 45, baseY + 124, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("主武器:", baseX + 45, baseY + 142, Graphics.BOTTOM | Graphics.LEFT);
        if (state.player.weapon == 1) {
            graphics.drawString(
                    new StringBuffer().append(state.ammo).append("/").append(state.ammoCapacity).toString(),
                    baseX + 120, baseY + 142, Graphics.BOTTOM | Graphics.LEFT);
        }
        graphics.drawString("副武器:", baseX + 45, baseY + 162, Graphics.BOTTOM | Graphics.LEFT);
        if (state.player.subWeapon == 1) {
            graphics.drawString(
                    new StringBuffer().append(state.ammo).append("/").append(state.ammoCapacity).toString(),
                    baseX + 120, baseY + 162, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Status screen with three tabs: 0 stats, 1 skill proficiency, 2 the current mission or
     * training. The frame, strips, tab labels and arrows are drawn after the tab content so they
     * sit above it.
     */
    public void drawTabs() {
        drawStaticLayer(0, 0, 0, 0);
        graphics.setColor(0);
        switch (state.statusTab) {
            case 0:
                graphics.drawImage(images[kind9][state.playerPortrait], 6, 46, kind20);
                for (int i = 0; i < state.buffs.length; ++i) {
                    if (state.buffs[i] >= 0) {
                        graphics.drawImage(images[kind29][13 + i], 7 + i * 10, 79, kind20);
                    }
                }
                // Four empty icons are drawn first and wantedLevel faction icons over them, so the
                // filled count reads against a fixed four.
                for (int i = 0; i < 4; ++i) {
                    graphics.drawImage(images[kind9][3], 100 + i * 16, 70, kind20);
                }
                for (int i = 0; i < state.wantedLevel; ++i) {
                    graphics.drawImage(images[kind9][state.faction], 100 + i * 16, 70, kind20);
                }
                graphics.drawImage(images[kind29][19], 125, 87, kind20);
                // The stats are drawn four times offset by one pixel in black (set before the
                // switch) and once in place in color, giving outlined text.
                drawStatsPanel(1, 0);
                drawStatsPanel(0, 1);
                drawStatsPanel(-1, 0);
                drawStatsPanel(0, -1);
                graphics.setColor(11927318);
                drawStatsPanel(0, 0);
                graphics.drawImage(images[kind9][17 + state.player.weapon * 2], 96, 142, kind20);
                graphics.drawImage(images[kind9][17 + state.player.subWeapon * 2], 96, 162, kind20);
                break;
            case 1:
                byte[] icons = new byte[]{17, 19, 21, 23, 25, 27, 29};
                graphics.drawImage(images[kind9][state.playerPortrait], 6, 46, kind20);
                for (int i = 0; i < state.buffs.length; ++i) {
                    if (state.buffs[i] >= 0) {
                        graphics.drawImage(images[kind29][13 + i], 7 + i * 10, 79, kind20);
                    }
                }
                for (int i = 0; i < icons.length; ++i) {
                    graphics.drawImage(images[kind9][icons[i]], 41, 46 + i * 20, kind20);
                    graphics.drawImage(images[kind9][33], 59, 47 + i * 20, kind20);
                    // skillLevels stores a pair per skill: tier at 2 * i and proficiency at 2 * i
                    // + 1.
                    int cur = state.skillLevels[2 * i + 1];
                    int tier = state.skillLevels[2 * i];
                    short maxVal;
                    // Below tier 4 the bar target comes from skillRequirements[i * 5 + tier + 1];
                    // at tier 4 or above both values are forced to 1 so the bar is full.
                    if (tier < 4) {
                        maxVal = GameData.skillRequirements[i * 5 + state.skillLevels[2 * i] + 1];
                    } else {
                        maxVal = 1;
                        cur = 1;
                    }
                    // Proficiency 30 of 60 gives 33 pixels, and anything past the target is capped
                    // at 66.
                    int barW = 66 * cur / maxVal;
                    fillRectColor(60, 48 + i * 20, barW > 66 ? 66 : barW, 13, 9817162);
                    graphics.setColor(0);
                    // The level label is drawn four times in black around its spot and once in
                    // color for an outline; it shows tier + 1, so tier 0 reads as level 1.
                    graphics.drawString(new StringBuffer().append(state.skillLevels[i * 2] + 1).append("级")
                            .toString(), 131, 48 + i * 20, kind20);
                    graphics.drawString(new StringBuffer().append(state.skillLevels[i * 2] + 1).append("级")
                            .toString(), 130, 49 + i * 20, kind20);
                    graphics.drawString(new StringBuffer().append(state.skillLevels[i * 2] + 1).append("级")
                            .toString(), 130, 47 + i * 20, kind20);
                    graphics.drawString(new StringBuffer().append(state.skillLevels[i * 2] + 1).append("级")
                            .toString(), 129, 48 + i * 20, kind20);
                    graphics.setColor(11927318);
                    graphics.drawString(new StringBuffer().append(state.skillLevels[i * 2] + 1).append("级")
                            .toString(), 130, 48 + i * 20, kind20);
                    graphics.setColor(16777215);
                    if (tier < 4) {
                        // Proficiency past the target is shown as target/target, for example 75 of
                        // 60 reads 60/60.
                        if (cur > maxVal) {
                            graphics.drawString(new StringBuffer().append(maxVal).append("/")
                                    .append(maxVal).toString(), 65, 50 + i * 20, kind20);
                        } else {
                            graphics.drawString(
                                    new StringBuffer().append(cur).append("/").append(maxVal)
                                            .toString(), 65, 50 + i * 20, kind20);
                        }
                    } else {
                        // Expert slots: one empty icon per level in expertData[i][0], then faction
                        // icons until the loop reaches expertLevels[i]. With 3 slots and level 2,
                        // three empty and two filled appear.
                        for (int k = 0; k < GameData.expertData[i][0]; ++k) {
                            graphics.drawImage(images[kind9][3], 62 + k * 16, 48 + i * 20, kind20);
                        }
                        for (int k = 0; k < GameData.expertData[i][0] && state.expertLevels[i] != k; ++k) {
                            graphics.drawImage(images[kind9][state.faction], 62 + k * 16, 48 + i * 20,
                                    kind20);
                        }
                    }
                }
                break;
            case 2:
                // Tab 2 shows the training card on map 0 in tutorial mode, a no-mission notice
                // when missionId is negative, or the mission card headed by its place.
                if (state.mapId == 0 && state.tutorial) {
                    drawOutlinedText(new StringBuffer().append("训练地点：")
                            .append(GameData.mapNames[0]).toString(), centerX, 65, 11927318, 0,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    drawTrainingCard(state.trainingId * 3, 4, 0);
                } else if (state.missionId < 0) {
                    drawOutlinedText("没有任务委托!", centerX, footerY, 11927318, 0, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    // An accepted mission names its second map, missionMaps[id * 2 + 1], and one
                    // not yet started names the first; mission 36 always names the whole city.
                    String place = new StringBuffer().append("任务地点：")
                            .append(state.missionActive ? GameData.mapNames[state.missionMaps[state.missionId * 2 + 1]]
                                    : GameData.mapNames[state.missionMaps[state.missionId * 2]]).toString();
                    if (state.missionId == 36) {
                        place = "任务地点：自由城全区域";
                    }
                    drawOutlinedText(place, centerX, 65, 11927318, 0, Graphics.BOTTOM | Graphics.HCENTER);
                    drawMissionCard(state.missionId * 3, 4, 0);
                }
                break;
        }
        drawStaticLayer(18, 0, -19, 0);
        drawStaticLayer(18, 0, 172, 0);
        drawStaticLayer(2, 0, state.tick % 16, -28);
        drawStaticLayer(2, 0, -state.tick / 2 % 16, 184);
        drawStaticLayer(13, 0, 0, 21);
        for (int i = 0; i < GameData.tabNames.length; ++i) {
            // In tutorial mode the third tab label reads as teaching.
            if (i == 2 && state.tutorial) {
                drawOutlinedText("教学", GameData.tabX[i], 40,
                        i == state.statusTab ? highlightColor : 16777215,
                        i == state.statusTab ? 4665392 : 8947848, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                drawOutlinedText(GameData.tabNames[i], GameData.tabX[i], 40,
                        i == state.statusTab ? highlightColor : 16777215,
                        i == state.statusTab ? 4665392 : 8947848, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (state.statusTab == 1) {
            graphics.drawString("技能熟练度", centerX, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (state.statusTab == 2) {
            // The abandon label names the mission outside the tutorial and the training inside it;
            // training 6 makes it flash off on ticks divisible by 4.
            if (state.missionId >= 0 && !state.tutorial) {
                graphics.drawString("放弃任务", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            } else if (state.trainingId >= 0 && state.tutorial && (state.trainingId != 6 || state.tick % 4 != 0)) {
                graphics.drawString("放弃训练", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        // Tab arrows are hidden when arrowBlink is a multiple of 4, making them flash.
        if (state.arrowBlink % 4 != 0) {
            graphics.drawImage(images[kind10][8], centerX - 70, 37, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(images[kind10][7], centerX + 70, 37, Graphics.BOTTOM | Graphics.LEFT);
        }
        graphics.setColor(16777215);
        drawButtons("", "cancel");
    }

    /**
     * Skill detail text drawn at an offset; drawSkillShop calls it five times for an outline.
     * Below tier 4 it shows the next level as tier + 2, the effect and the cost from
     * skillCosts[skill * 5 + tier + 1]; at tier 4 it announces expert training.
     */
    public void drawSkillDetail(int baseX, int baseY) {
        int lvl = state.skillLevels[state.selectedSkill * 2 + 1];
        short max = state.skillExpCaps[state.selectedSkill];
        // Proficiency above its cap is shown as cap/cap.
        if (lvl > max) {
            graphics.drawString(
                    new StringBuffer().append(max).append("/").append(max).toString(), baseX + 48,
                    baseY + 64, kind20);
        } else {
            graphics.drawString(new StringBuffer().append(lvl).append("/").append(max).toString(),
                    baseX + 48, baseY + 64, kind20);
        }
        int tier = state.skillLevels[state.selectedSkill * 2];
        graphics.drawString("等级：", baseX + 45, baseY + 66, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawString("熟练：", baseX + 45, baseY + 82, Graphics.BOTTOM | Graphics.RIGHT);
        if (tier < 4) {
            graphics.drawString(
                    new StringBuffer().append("下一等级：").append(tier + 2).toString(), baseX + 10,
                    baseY + 90, kind20);
            String[] names = new String[]{
                    "徒手",
                    "手枪",
                    "酒瓶",
                    "木板",
                    "水管",
                    "消防斧",
                    "终结技"
            };
            String effect = new StringBuffer().append("效果：增加").append(names[state.selectedSkill])
                    .append("攻击力！").toString();
            // Skill 1 describes more ammo capacity instead of more attack.
            if (state.selectedSkill == 1) {
                effect = new StringBuffer().append("效果：增加").append(names[state.selectedSkill])
                        .append("装填数！").toString();
            }
            graphics.drawString(effect, baseX + 10, baseY + 110, kind20);
            graphics.drawString(
                    new StringBuffer().append("花费：").append(GameData.skillCosts[state.selectedSkill * 5 + tier + 1])
                            .toString(), baseX + 10, baseY + 130, kind20);
        } else {
            graphics.drawString("可以进行专家强化！", baseX + 10, baseY + 90, kind20);
        }
    }

    /**
     * Skill trainer: a scrolling list of skill icons, the selected skill's bar and details, tier
     * stars, the clerk's line, money and ammo, and a left soft-key label that depends on unlock,
     * upgrade and money state.
     */
    public void drawSkillShop() {
        drawStaticLayer(0, 0, 0, 0);
        graphics.drawImage(images[kind10][13], 3, 41, kind20);
        // slideStep % 8 * 2 shifts these two layouts by 0 to 14 pixels for a sliding effect.
        drawStaticLayer(13, 0, 0 + state.slideStep % 8 * 2, 153);
        drawStaticLayer(18, 0, 149, 0 + state.slideStep % 8 * 2);
        // Skill icons stack 22 pixels apart relative to the selected one, and the selected skill
        // uses the frame just before its normal one.
        for (int i = 0; i <= state.lastSkill; ++i) {
            int bob = state.slideStep % 6 * 4;
            if (bob > 22) {
                bob = 22;
            }
            graphics.drawImage(images[kind9][18 + i * 2 - (state.selectedSkill == i ? 1 : 0)], 153,
                    62 + (i - state.selectedSkill) * 22 + bob, kind20);
        }
        drawStaticLayer(2, 0, state.tick % 16, -6);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        fillRectColor(46, 62, 70, 17, 9138264);
        fillRectColor(47, 63, 68, 15, 15196895);
        drawStaticLayer(19, 0, 0, 0);
        graphics.drawImage(images[kind9][33], 47, 63, kind20);
        // Fill width comes straight from skillBarWidths, not from the proficiency ratio.
        fillRectColor(48, 64, state.skillBarWidths[state.selectedSkill], 13, 15387426);
        graphics.setColor(0);
        drawSkillDetail(1, 0);
        drawSkillDetail(0, 1);
        drawSkillDetail(0, -1);
        drawSkillDetail(-1, 0);
        graphics.setColor(11927318);
        drawSkillDetail(0, 0);
        fillRectColor(35, 150, 66 * state.player.hp / state.player.maxHp, 13, 9817162);
        // Faction icons are drawn for positions 0 through the tier, at most five: tier 2 gives
        // three icons.
        int i = 0;
        while (i < 5) {
            graphics.drawImage(images[kind9][state.faction], 66 + i * 16, 47, kind20);
            if (i != state.skillLevels[state.selectedSkill * 2]) {
                ++i;
                continue;
            }
            break;
        }

        graphics.setColor(0);
        String[] talk = new String[]{
                "作为佣兵，要努力啊！",
                "小子！在这儿混要学聪明点。",
                "看来你有点天分。继续提高熟练度吧！",
                "人们开始讨论你了，有点本事。",
                "勇敢的佣兵不知道畏惧，提高技能是必要的！",
                "无恶不作是我们的原则！你的技能扎实吗？",
                "你让黑帮闻风丧胆！每种技能都很重要啊。",
                "城市是属于我们的！感受到武器的妙处了吗？",
                "请接受我的敬意！",
                "难道您就是教父先生吗？",
                "熟练度不足，无法升级。",
                "你的钱不够。",
                "可以升级，你又变强了。",
                "已达到最高等级,可以进行专家强化！"
        };
        drawNumber(state.money, 84, 170, Graphics.TOP | Graphics.RIGHT);
        drawPanel(40, 4, 130, 28, 20);
        // clerkLine indexes the talk list, so it must stay within its 14 entries.
        drawWrappedText(graphics, talk[state.clerkLine], 40, 5, 130, 28, 0);
        graphics.drawImage(images[kind10][1], 146, 59, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[kind9][18 + state.selectedSkill * 2 - (state.canUpgrade[state.selectedSkill] ? 1 : 0)], 48, 42,
                kind20);
        graphics.drawImage(images[kind9][state.playerPortrait], 1, 149, kind20);
        graphics.drawImage(images[kind9][state.faction == 1 ? 37 : 39], 1, 2, kind20);
        drawButtons("", "cancel");
        graphics.setColor(16777215);
        graphics.drawImage(images[kind9][19], 103, 149, kind20);
        graphics.drawString(
                new StringBuffer().append(state.ammo).append("/").append(state.ammoCapacity).toString(), 120,
                152, kind20);
        // Left soft key, first match wins: an unlock label when the skill has a tier but is not
        // unlocked; a blinking upgrade icon when it can upgrade and the money covers upgradeCosts;
        // a forced-upgrade hint for an unlocked skill below tier 4.
        if (state.skillLevels[state.selectedSkill * 2] > 0 && !state.skillUnlocked[state.selectedSkill]) {
            graphics.drawString("开启", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else if (state.canUpgrade[state.selectedSkill] && state.money >= state.upgradeCosts[state.selectedSkill] && state.tick / 2 % 4 != 0) {
            graphics.drawImage(images[kind9][0], 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else if (state.skillLevels[state.selectedSkill * 2] > 0 && state.skillLevels[state.selectedSkill * 2] < 4 && state.skillUnlocked[state.selectedSkill] &&
                !state.canUpgrade[state.upgradeSkill]) {
            graphics.drawString("按０键强制升级", screenWidth - 20, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Expert upgrade text at an offset, drawn five times by drawExpertShop. Skills 3 to 5 describe
     * speed, skill 1 capacity and the rest attack; only the cost label is drawn here, the amounts
     * come from drawExpertShop.
     */
    public void drawExpertDetail(int baseX, int baseY) {
        int lvl = state.expertLevels[state.selectedSkill];
        String[] names = new String[]{
                "徒手",
                "手枪",
                "酒瓶",
                "木板",
                "水管",
                "消防斧",
                "终结技"
        };
        graphics.drawString(new StringBuffer().append(names[state.selectedSkill]).append("专家").toString(),
                baseX + 30, baseY + 62, Graphics.BOTTOM | Graphics.LEFT);
        if (lvl < GameData.expertData[state.selectedSkill][0]) {
            if (state.selectedSkill >= 3 && state.selectedSkill <= 5) {
                graphics.drawString("效果：永久地提高", baseX + 10, baseY + 90, kind20);
                graphics.drawString(
                        new StringBuffer().append("　　　").append(names[state.selectedSkill]).append("移动速度！")
                                .toString(), baseX + 10, baseY + 110, kind20);
            } else {
                graphics.drawString("效果：大幅度增加", baseX + 10, baseY + 90, kind20);
                if (state.selectedSkill == 1) {
                    graphics.drawString(new StringBuffer().append("　　　").append(names[state.selectedSkill])
                            .append("装埴数！").toString(), baseX + 10, baseY + 110, kind20);
                } else {
                    graphics.drawString(new StringBuffer().append("　　　").append(names[state.selectedSkill])
                            .append("攻击力！").toString(), baseX + 10, baseY + 110, kind20);
                }
            }
            graphics.drawString("花费：", baseX + 10, baseY + 130, kind20);
        } else {
            graphics.drawString("已达到最高级！", baseX + 10, baseY + 90, kind20);
        }
    }

    /**
     * Expert trainer: the same list and outline pattern as the skill shop, with expert slots,
     * money and medal costs, and its own soft-key rules.
     */
    public void drawExpertShop() {
        drawStaticLayer(0, 0, 0, 0);
        graphics.drawImage(images[kind10][13], 3, 41, kind20);
        drawStaticLayer(13, 0, 0 + state.slideStep % 8 * 2, 153);
        drawStaticLayer(18, 0, 149, 0 + state.slideStep % 8 * 2);
        for (int i = 0; i <= state.lastSkill; ++i) {
            int bob = state.slideStep % 6 * 4;
            if (bob > 22) {
                bob = 22;
            }
            graphics.drawImage(images[kind9][18 + i * 2 - (state.selectedSkill == i ? 1 : 0)], 153,
                    62 + (i - state.selectedSkill) * 22 + bob, kind20);
        }
        drawStaticLayer(2, 0, state.tick % 16, -6);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        graphics.setColor(0);
        drawExpertDetail(1, 0);
        drawExpertDetail(0, 1);
        drawExpertDetail(0, -1);
        drawExpertDetail(-1, 0);
        graphics.setColor(11927318);
        drawExpertDetail(0, 0);
        for (int i = 0; i < GameData.expertData[state.selectedSkill][0]; ++i) {
            graphics.drawImage(images[kind9][3], 20 + i * 16, 66, kind20);
        }
        for (int i = 0; i < GameData.expertData[state.selectedSkill][0] && i != state.expertLevels[state.selectedSkill]; ++i) {
            graphics.drawImage(images[kind9][state.faction], 20 + i * 16, 66, kind20);
        }
        graphics.setColor(0);
        String[] talk = new String[]{
                "这是专家的强化，你还没资格和我说话。",
                "小子！在这儿混要学聪明点。",
                "专家强化，只有我们的精英才可以。",
                "专家强化，只给为我们立过功的人。",
                "将技能升满，才能进行专家强化。",
                "将技能升满，我就给你专家强化。",
                "专家强化的威力惊人，不想来试试么",
                "专家强化的魅力真是太大了，不想试试么",
                "我想您应该有足够资格了！快成为技能专家吧！",
                "难道您就是教父先生吗？我时刻为您效劳！",
                "在技能升级处未升至最高级，在本处无法强化。",
                "你的钱或勋章不够。",
                "可以强化，你会变得更恐怖！",
                "已完成终极强化！这是我的荣幸！"
        };
        // Layout 19 is clipped to y 100 through 199 so only its lower part shows here.
        graphics.setClip(0, 100, screenWidth, 100);
        drawStaticLayer(19, 0, 0, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawNumber(state.money, 84, 170, Graphics.TOP | Graphics.RIGHT);
        fillRectColor(35, 150, 66 * state.player.hp / state.player.maxHp, 13, 9817162);
        // Costs for the next expert level are read at level * 3 + 1 for money, multiplied by 1000,
        // and level * 3 + 2 for medals; level 0 reads columns 1 and 2 and level 1 columns 4 and 5.
        if (state.expertLevels[state.selectedSkill] < GameData.expertData[state.selectedSkill][0]) {
            graphics.drawImage(images[kind9][15], 45, 130, kind20);
            drawNumber(GameData.expertData[state.selectedSkill][state.expertLevels[state.selectedSkill] * 3 + 1] * 1000, 55, 133, kind20);
            graphics.drawImage(images[kind29][19], 95, 130, kind20);
            drawNumber(GameData.expertData[state.selectedSkill][state.expertLevels[state.selectedSkill] * 3 + 2], 105, 133, kind20);
        }
        graphics.drawImage(images[kind29][19], 90, 168, kind20);
        drawNumber(state.medals, 100, 171, kind20);
        drawPanel(40, 4, 130, 28, 20);
        drawWrappedText(graphics, talk[state.clerkLine], 40, 5, 130, 28, 0);
        graphics.drawImage(images[kind10][1], 146, 59, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(images[kind9][18 + state.selectedSkill * 2 - (state.canUpgrade[state.selectedSkill] ? 1 : 0)], 8, 45,
                kind20);
        graphics.drawImage(images[kind9][state.playerPortrait], 1, 149, kind20);
        graphics.drawImage(images[kind9][state.faction == 1 ? 37 : 39], 1, 2, kind20);
        graphics.setColor(16777215);
        graphics.drawImage(images[kind9][19], 103, 149, kind20);
        graphics.drawString(
                new StringBuffer().append(state.ammo).append("/").append(state.ammoCapacity).toString(), 120,
                152, kind20);
        drawButtons("", "cancel");
        // Left soft key, first match wins: unlock once tier 4 is reached and expert mode is not
        // unlocked; a blinking icon when canUpgrade holds; otherwise a forced-upgrade hint while
        // levels remain.
        if (state.expertLevels[state.selectedSkill] >= 0 && state.skillLevels[state.selectedSkill * 2] >= 4 && !state.expertUnlocked[state.selectedSkill]) {
            graphics.drawString("开启", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else if (state.canUpgrade[state.selectedSkill] && state.tick / 2 % 4 != 0) {
            graphics.drawImage(images[kind9][0], 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else if (state.skillLevels[state.selectedSkill * 2] >= 4 && state.expertLevels[state.selectedSkill] < GameData.expertData[state.selectedSkill][0] &&
                state.expertUnlocked[state.selectedSkill] && !state.canUpgrade[state.upgradeSkill]) {
            graphics.drawString("按０键强制升级", screenWidth - 20, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Life upgrade text at an offset. Life uses skill pair 7, so its tier is skillLevels[14] and
     * its table rows start at 35 = 7 * 5, matching the i * 5 layout of the other skills; expert
     * index 7 covers its expert stage.
     */
    public void drawLifeDetail(int baseX, int baseY) {
        graphics.drawString("等级：", baseX + 45, baseY + 66, Graphics.BOTTOM | Graphics.RIGHT);
        // Reputation is shown only in normal mode.
        if (!state.lifeExpertMode) {
            graphics.drawString(new StringBuffer().append("声望：").append(state.reputation).toString(),
                    baseX + 90, baseY + 182, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (state.skillLevels[14] < 4) {
            graphics.drawString(
                    new StringBuffer().append("下一等级：").append(state.skillLevels[14] + 2).toString(),
                    baseX + 10, baseY + 80, kind20);
            graphics.drawString(
                    new StringBuffer().append("所需声望：").append(GameData.skillRequirements[35 + state.skillLevels[14] + 1])
                            .toString(), baseX + 10, baseY + 98, kind20);
            graphics.drawString("效果：提高生命上限！", baseX + 10, baseY + 116, kind20);
            graphics.drawString(
                    new StringBuffer().append("花费：").append(GameData.skillCosts[35 + state.skillLevels[14] + 1])
                            .toString(), baseX + 10, baseY + 134, kind20);
        } else if (state.expertLevels[7] < GameData.expertData[7][0]) {
            graphics.drawString("强化效果：", baseX + 10, baseY + 80, kind20);
            graphics.drawString("　　　提高生命上限！", baseX + 10, baseY + 98, kind20);
            graphics.drawString("花费：", baseX + 10, baseY + 134, kind20);
        } else {
            graphics.drawString("已达到最高级！", baseX + 10, baseY + 90, kind20);
        }
    }

    public void drawLifeShop() {
        drawStaticLayer(0, 0, 0, 0);
        graphics.drawImage(images[kind10][13], 3, 41, kind20);
        drawStaticLayer(2, 0, state.tick % 16, -6);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        drawStaticLayer(19, 0, 0, 0);
        fillRectColor(35, 150, 66 * state.player.hp / state.player.maxHp, 13, 9817162);
        // Faction icons for positions 0 through the life tier, at most five.
        int i = 0;
        while (i < 5) {
            graphics.drawImage(images[kind9][state.faction], 66 + i * 16, 47, kind20);
            if (i != state.skillLevels[14]) {
                ++i;
                continue;
            }
            break;
        }

        // In expert mode a second row shows five empty slots and faction icons up to
        // expertLevels[7].
        if (state.lifeExpertMode) {
            for (i = 0; i < 5; ++i) {
                graphics.drawImage(images[kind9][3], 66 + i * 16, 60, kind20);
            }

            for (i = 0; i < 5 && i != state.expertLevels[7]; ++i) {
                graphics.drawImage(images[kind9][state.faction], 66 + i * 16, 60, kind20);
            }
        }

        // The two failure lines change with lifeExpertMode so the refusal matches the resource
        // being checked.
        String[] talk = new String[]{
                "作为佣兵，你的体力很差啊。",
                "小子！你还没资格同我讲话。",
                "名声提高了，才能提高生命啊。",
                "不想被打死，就提高生命值吧。",
                "你好像很出色啊，发现高生命值的好处了吗？",
                "留得青山在，不怕没柴烧，保命要紧！",
                "你太了不起了！一口起将生命等级升满吧！",
                "城市是属于我们的！全靠你的命硬！",
                "请接受我的敬意！",
                "难道您就是教父先生吗？",
                state.lifeExpertMode ? "你的钱或勋章不够。" : "声望不足，无法升级。",
                state.lifeExpertMode ? "你的钱或勋章不够。" : "你的钱不够。",
                "可以升级，你又变强了。",
                "已达到最高等级！以后不用来了！"
        };
        drawPanel(40, 4, 130, 28, 20);
        drawWrappedText(graphics, talk[state.clerkLine], 40, 5, 130, 28, 0);
        graphics.drawImage(images[kind9][state.playerPortrait], 1, 149, kind20);
        drawNumber(state.money, 84, 170, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0);
        drawLifeDetail(1, 0);
        drawLifeDetail(0, 1);
        drawLifeDetail(-1, 0);
        drawLifeDetail(0, -1);
        graphics.setColor(16768373);
        drawLifeDetail(0, 0);
        graphics.drawImage(images[kind9][44], 48, 42, kind20);
        graphics.setColor(16777215);
        graphics.drawString(
                new StringBuffer().append(state.player.hp).append("/").append(state.player.maxHp).toString(),
                105, 152, kind20);
        graphics.drawImage(images[kind9][state.faction == 1 ? 35 : 38], 1, 2, kind20);
        // Expert costs use the same level * 3 + 1 and level * 3 + 2 columns as drawExpertShop.
        if (state.expertLevels[7] < GameData.expertData[7][0] && state.lifeExpertMode) {
            graphics.drawImage(images[kind9][15], 45, 135, kind20);
            drawNumber(GameData.expertData[7][state.expertLevels[7] * 3 + 1] * 1000, 55, 138, kind20);
            graphics.drawImage(images[kind29][19], 95, 135, kind20);
            drawNumber(GameData.expertData[7][state.expertLevels[7] * 3 + 2], 105, 138, kind20);
            graphics.drawImage(images[kind29][19], 90, 168, kind20);
            drawNumber(state.medals, 100, 171, kind20);
        }
        drawButtons("", "cancel");
        // Soft-key rules follow the skill shop but read canUpgrade[0] and upgradeCosts[0].
        if (state.skillLevels[14] > 0 && !state.skillUnlocked[7]) {
            graphics.drawString("开启", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else if (state.canUpgrade[0] && state.money >= state.upgradeCosts[0] && state.tick / 2 % 4 != 0) {
            graphics.drawImage(images[kind9][0], 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else if (state.skillLevels[14] > 0 && state.skillLevels[14] < 4 && state.skillUnlocked[7] && !state.canUpgrade[0]) {
            graphics.drawString("按０键强制升级", screenWidth - 20, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (state.skillLevels[14] >= 4 && state.expertLevels[7] < GameData.expertData[7][0] && state.skillUnlocked[7] &&
                !state.canUpgrade[0]) {
            graphics.drawString("按０键强制升级", screenWidth - 20, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Mission board: the selected area's mission card, a clerk bubble with the mission's status,
     * the area name row, a row marker, and when open a two-page detail panel with goals, rewards
     * and per-difficulty deposits.
     */
    public void drawMissionList() {
        int dy = 0;
        int dx = 0;
        // row indexes missionTexts, where each mission owns three strings, so row / 3 is the
        // mission number used by the state arrays.
        byte row = GameData.missionIndex[state.missionArea][state.missionRow];
        // During a slide, the card offset moves 16 pixels per step of slideStep % 8, and the area
        // row 12 pixels per step of slideStep % 4.
        if (state.sliding) {
            if (state.slideHorizontal) {
                dx = state.slideStep % 8;
            } else {
                dy = state.slideStep % 4;
            }
        }
        drawStaticLayer(0, 0, 0, 0);
        graphics.setColor(16711680);
        drawMissionCard(GameData.missionIndex[state.missionArea][state.shownMissionRow], 0, dx * 16);
        // A horizontal slide also draws the incoming card 128 pixels below or above, depending on
        // whether slideStep is past slideTarget.
        if (state.sliding && state.slideHorizontal) {
            drawMissionCard(row, 0, (state.slideStep > state.slideTarget ? 128 : -128) + dx * 16);
        }
        drawStaticLayer(2, 0, state.tick % 16, -9);
        drawStaticLayer(2, 0, -state.tick / 2 % 16, 181);
        graphics.drawImage(images[kind9][42], 1, 1, kind20);
        drawPanel(40, 4, 130, 28, kind20);
        graphics.setColor(0);
        String text = "按5键查看详情。";
        switch (state.missionStates[row / 3]) {
            case 0:
                text = "任务尚未开启，|请先完成低等级任务。";
                break;
            case 1:
                text = "上下键切换任务卡片！";
                break;
            case 2:
                text = "任务正在进行中。";
                break;
            case 3:
                text = "任务已完成。";
                break;
            case 4:
                text = "需要特定条件开启。";
                break;
        }
        drawWrappedText(graphics, text, 45, 4, 130, kind20, 0);
        if (state.missionStates[row / 3] == 1) {
            graphics.drawString("左右键切换任务区域！", 45, 16, kind20);
        }

        drawStaticLayer(13, 0, dy * 2, 42);
        graphics.setColor(highlightColor);
        graphics.setClip(20, 40, 135, 40);
        // Area names sit 47 pixels apart centered on the selected one, clipped to x 20 through
        // 155.
        for (int i = 0; i < GameData.areaNames.length; ++i) {
            drawOutlinedText(GameData.areaNames[i], centerX + (i - state.missionArea) * 47 + dy * 12, 60,
                    i == state.missionArea ? 12184385 : 16777215, i == state.missionArea ? 0 : 8947848,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (state.missionArea != 0 && state.arrowBlink % 4 != 0) {
            graphics.drawImage(images[kind10][8], centerX - 70, 49, Graphics.TOP | Graphics.RIGHT);
        }
        if (state.missionArea != GameData.areaNames.length - 1 && state.arrowBlink % 4 != 0) {
            graphics.drawImage(images[kind10][7], centerX + 70, 49, kind20);
        }

        graphics.drawImage(images[kind10][11], 168, 74, kind20);
        graphics.setColor(16379313);
        // Row marker at y 75 + 14 * row (one pixel lower on row 0), hidden one tick period in
        // three.
        if (state.tick / 3 % 3 != 0) {
            graphics.fillRect(168, 75 + 14 * state.missionRow + (state.missionRow == 0 ? 1 : 0), 3, 14);
        }
        String[] weapons = new String[]{"徒手", "手枪", "酒瓶", "木板", "水管", "消防斧"};
        if (state.missionDetail) {
            if (state.detailPage == 0) {
                drawPanel(40, 4, 130, 180, kind20);
                // With limit type 2 the description plus a weapon note is drawn in red, then the
                // plain description in black over the same spot, leaving only the appended note
                // red.
                if (state.missionLimits[row / 3][0] == 2) {
                    drawWrappedText(graphics,
                            new StringBuffer().append(GameData.missionTexts[row + 1]).append("|注意：只能使用")
                                    .append(weapons[state.missionLimits[row / 3][2]]).append("消灭敌人！")
                                    .toString(), 42, 24, 125, 160, 16711680);
                }
                graphics.setColor(0);
                graphics.drawString("任务简介：", 42, 8, kind20);
                drawWrappedText(graphics, GameData.missionTexts[row + 1], 42, 24, 125, 160, 0);
            } else if (state.detailPage == 1) {
                drawPanel(40, 4, 130, 110, kind20);
                drawPanel(40, 117, 130, 63, 2000);
                String[] levels = new String[]{"(简单", "(正常", "(困难"};
                // The same overdraw trick: the red heading includes the weapon name and the black
                // heading covers its first part.
                if (state.missionLimits[row / 3][0] == 2) {
                    graphics.setColor(16711680);
                    graphics.drawString(
                            new StringBuffer().append("任务目标：限")
                                    .append(weapons[state.missionLimits[row / 3][2]]).toString(), 42, 8,
                            kind20);
                }
                graphics.setColor(0);
                graphics.drawString("任务目标：", 42, 8, kind20);
                drawWrappedText(graphics, GameData.missionTexts[row + 2], 42, 24, 125, 32, 0);
                // Clears are stored per difficulty at row, row + 1 and row + 2; the total comes
                // first, then the count for the chosen difficulty.
                graphics.drawString(new StringBuffer().append("完成次数：")
                                .append(state.missionClears[row] + state.missionClears[row + 1] + state.missionClears[row + 2])
                                .append(levels[state.difficulty]).append(" ")
                                .append(state.missionClears[row + state.difficulty]).append(")").toString(), 42, 50,
                        kind20);
                graphics.drawString("任务奖励：", 42, 66, kind20);
                // Medals are listed only on difficulty 2.
                if (GameData.missionMedals[row / 3] > 0 && state.difficulty == 2) {
                    for (int i = 0; i < GameData.missionMedals[row / 3]; ++i) {
                        graphics.drawImage(images[kind29][19], 100 + i * 12, 66, kind20);
                    }
                }
                // Rewards are scaled by a percentage: reputation 200 at a rate of 150 shows 300.
                graphics.drawString(
                        new StringBuffer().append("声望+")
                                .append(GameData.missionRewards[row / 3 * 4 + 2] * GameData.rewardRates[state.difficulty] / 100)
                                .toString(), 66, 82, kind20);
                graphics.drawString(
                        new StringBuffer().append("金钱+")
                                .append(GameData.missionRewards[row / 3 * 4 + 3] * GameData.rewardRates[state.difficulty] / 100)
                                .toString(), 66, 98, kind20);
                // bail is 10% of the money reward, truncated: a reward of 500 gives 50, and
                // difficulties 0 to 2 ask 50, 100 and 150.
                int bail = GameData.missionRewards[row / 3 * 4 + 3] * 110 / 100 -
                        GameData.missionRewards[row / 3 * 4 + 3];
                int[] barColors = new int[]{8234969, 6315176, 14486026};
                for (int i = 0; i < 3; ++i) {
                    graphics.setColor(barColors[i]);
                    // The selected difficulty's line flashes, and any line the current money
                    // cannot cover is grey.
                    if (i != state.difficulty || state.tick / 2 % 4 != 0) {
                        if (state.money < bail * (i + 1)) {
                            graphics.setColor(8947848);
                        }
                        graphics.drawString(
                                new StringBuffer().append("保证金：")
                                        .append(bail * (i + 1)).append(levels[i]).append(")")
                                        .toString(), 60, 119 + i * 16, kind20);
                    }
                }
                graphics.setColor(0);
                graphics.drawImage(images[kind9][16], 43, 120 + state.difficulty * 16, kind20);
            }
            if (state.tick / 3 % 3 != 2) {
                graphics.drawImage(images[kind20][35], 81, 167, kind20);
                graphics.drawImage(images[kind20][37], 120, 167, kind20);
            }
            graphics.drawString(new StringBuffer().append(state.detailPage + 1).append("/2").toString(),
                    104, 180, Graphics.BOTTOM | Graphics.HCENTER);
        }
        graphics.setColor(16379313);
        if (state.missionDetail) {
            if (state.detailPage == 1) {
                // The accept label checks money against the reward times depositRates for the
                // chosen difficulty.
                int reward = GameData.missionRewards[row / 3 * 4 + 3] * GameData.depositRates[state.difficulty] / 100;
                graphics.drawString(state.money >= reward ? "接受任务" : "金钱不足", 0, screenHeight - 2,
                        Graphics.BOTTOM | Graphics.LEFT);
            } else {
                graphics.drawString("5键继续", centerX, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
            drawButtons("", "cancel");
        } else {
            graphics.drawString("2,8键翻页5键查看", centerX, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
            if (!state.sliding && !state.missionDetail) {
                drawButtons("", "cancel");
            }
        }
    }

    /**
     * Restaurant screen: item names sit at even indexes of shopItems[0] with descriptions in the
     * next slot, so shopCursor is always even and shopCursor / 2 picks the item picture.
     */
    public void drawRestaurant() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, -6);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        drawBorderedPanel(4, 44, 108, 104, 4336150, 2494223, 0);
        drawBorderedPanel(116, 44, 56, 104, 4336150, 2494223, 0);
        graphics.drawImage(images[kind9][state.playerPortrait], 2, 149, kind20);
        drawStaticLayer(7, 0, 0, 148);
        fillRectColor(36, 150, 66 * state.player.hp / state.player.maxHp, 13, 9817162);
        drawNumber(state.money, 84, 170, Graphics.TOP | Graphics.RIGHT);
        for (int i = 0; i < GameData.shopItems[0].length; i += 2) {
            // Names are 20 pixels apart because i advances by 2 and is scaled by 10.
            drawOutlinedText(GameData.shopItems[0][i], 145, 60 + i * 10,
                    i == state.shopCursor ? 16631808 : 16777215, i == state.shopCursor ? 0 : 8947848,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        drawWrappedText(graphics, GameData.shopItems[0][state.shopCursor + 1], 8, 53, 102, 98, 0);
        drawWrappedText(graphics, GameData.shopItems[0][state.shopCursor + 1], 7, 52, 102, 98, 16631808);
        String[] talk = new String[]{
                "想吃点什么？你带够钱了吗？",
                "越高级的菜越值得哦",
                "各种美味，请慢慢挑选。",
                "您一定有独到的见解。",
                "能够接待您是我的荣幸！",
                "你的钱不够。",
                "请点餐。"
        };
        drawPanel(40, 4, 130, 28, kind20);
        drawWrappedText(graphics, talk[state.shopkeeperLine], 40, 5, 130, 28, 0);
        graphics.drawImage(images[kind9][38], 1, 2, kind20);
        byte[] icons = new byte[]{49, 50, 47, 48, 46};
        graphics.drawImage(images[kind9][icons[state.shopCursor / 2]], 6, 48, kind20);
        graphics.setColor(16777215);
        graphics.drawString(
                new StringBuffer().append(state.player.hp).append("/").append(state.player.maxHp).toString(),
                105, 152, kind20);
        drawButtons("ok", "cancel");
    }

    /**
     * Weapon shop with the same pair layout in shopItems[1]; with infinite ammo the last
     * name/description pair is not listed, and the ammo line shows dashes.
     */
    public void drawWeaponShop() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, -6);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        drawBorderedPanel(4, 44, 108, 104, 4336150, 2494223, 0);
        drawBorderedPanel(116, 44, 56, 104, 4336150, 2494223, 0);
        graphics.drawImage(images[kind9][state.playerPortrait], 2, 149, kind20);
        drawStaticLayer(7, 0, 0, 148);
        fillRectColor(36, 150, 66 * state.player.hp / state.player.maxHp, 13, 9817162);
        drawNumber(state.money, 84, 170, Graphics.TOP | Graphics.RIGHT);
        if (state.infiniteAmmo) {
            for (int i = 0; i < GameData.shopItems[1].length - 2; i += 2) {
                drawOutlinedText(GameData.shopItems[1][i], 145, 65 + i * 10,
                        i == state.shopCursor ? 16631808 : 16777215, i == state.shopCursor ? 0 : 8947848,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else {
            for (int i = 0; i < GameData.shopItems[1].length; i += 2) {
                drawOutlinedText(GameData.shopItems[1][i], 145, 65 + i * 10,
                        i == state.shopCursor ? 16631808 : 16777215, i == state.shopCursor ? 0 : 8947848,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        drawWrappedText(graphics, GameData.shopItems[1][state.shopCursor + 1], 8, 48, 102, 98, 0);
        drawWrappedText(graphics, GameData.shopItems[1][state.shopCursor + 1], 7, 47, 102, 98, 16631808);
        String[] talk = new String[]{
                "你要买我的东西吗？",
                "子弹虽然贵，但是很值。",
                "我可是货真价实，童叟无欺。",
                "您竟然会到我的店里来！",
                "见到您我真是太荣幸了！",
                "你带够钱了吗？",
                "选好了吗？"
        };
        drawPanel(40, 4, 130, 28, kind20);
        drawWrappedText(graphics, talk[state.shopkeeperLine], 40, 5, 130, 28, 0);
        graphics.drawImage(images[kind9][42], 1, 2, kind20);
        byte[] icons = new byte[]{21, 23, 25, 27, 45};
        graphics.drawImage(images[kind9][icons[state.shopCursor / 2]], 6, 48, kind20);
        graphics.setColor(16777215);
        if (state.infiniteAmmo) {
            graphics.drawString("现有子弹: -/-", 88, 165, kind20);
        } else {
            graphics.drawString(
                    new StringBuffer().append("现有子弹:").append(state.ammo).append("/")
                            .append(state.ammoCapacity).toString(), 88, 165, kind20);
        }
        drawButtons("ok", "cancel");
    }

    /**
     * Draws the sprite layer requested by drawField: 0 draws sprites flagged behind, 1 those that
     * are neither behind nor overlay, and 2 overlay sprites in screen coordinates. A sprite
     * flagged both behind and overlay appears in layers 0 and 2.
     */
    public void drawSpritesLayer(int offX, int offY, int layer) {
        if (state.sprites == null) {
            return;
        }
        if (layer == 0) {
            for (int i = 0; i < state.sprites.length; ++i) {
                if (!state.sprites[i].hidden && state.sprites[i].behind) {
                    drawSpriteFrames(GameData.spriteAnimations[state.sprites[i].type][state.sprites[i].action][0],
                            state.sprites[i].x + offX, state.sprites[i].y + offY, 0);
                }
            }
        }
        if (layer == 1) {
            for (int i = 0; i < state.sprites.length; ++i) {
                if (!state.sprites[i].hidden && !state.sprites[i].overlay && !state.sprites[i].behind) {
                    drawSpriteFrames(GameData.spriteAnimations[state.sprites[i].type][state.sprites[i].action][0],
                            state.sprites[i].x + offX, state.sprites[i].y + offY, 0);
                }
            }
        }
        if (layer == 2) {
            for (int i = 0; i < state.sprites.length; ++i) {
                if (!state.sprites[i].hidden && state.sprites[i].overlay) {
                    drawSpriteFrames(GameData.spriteAnimations[state.sprites[i].type][state.sprites[i].action][0], state.sprites[i].x,
                            state.sprites[i].y, 0);
                }
            }
        }
    }

    /**
     * Nightclub screen: the status group is moved 40 pixels right and clipped to x 70 through 169,
     * followed by the hostess list, the selected portrait, the effect text, prices, the clerk's
     * line and active buffs.
     */
    public void drawNightclub() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, -6);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        drawBorderedPanel(4, 44, 108, 104, 4336150, 2494223, 0);
        drawBorderedPanel(116, 44, 56, 104, 4336150, 2494223, 0);
        graphics.setClip(70, 149, 100, 34);
        int shift = 40;
        drawStaticLayer(7, 0, 0 + shift, 148);
        fillRectColor(36 + shift, 150, 66 * state.player.hp / state.player.maxHp, 13, 9817162);
        drawNumber(state.money, 84 + shift, 170, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(images[kind29][19], 90 + shift, 168, kind20);
        drawNumber(state.medals, 100 + shift, 171, kind20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < GameData.shopItems[2].length; i += 2) {
            drawOutlinedText(GameData.shopItems[2][i], 145, 62 + i * 10, 16777215,
                    i == state.shopCursor ? 0 : 8947848, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Each item has a portrait in set 12 starting at frame 35.
        graphics.drawImage(images[kind12][35 + state.shopCursor / 2], 7, 47, kind20);
        graphics.setColor(0);
        // Items 0 and 1 append a percentage from clubData[item][clubLevel]; later items
        // (shopCursor above 3) append a speed word chosen by clubLevel instead.
        String desc = new StringBuffer().append(GameData.shopItems[2][state.shopCursor + 1])
                .append(GameData.clubData[state.shopCursor / 2][state.clubLevel]).append("%").toString();
        String[] options = new String[]{"与持木板时相同", "较快", "最快"};
        if (state.shopCursor > 3) {
            desc = new StringBuffer().append(GameData.shopItems[2][state.shopCursor + 1])
                    .append(options[state.clubLevel]).toString();
        }
        drawWrappedText(graphics, desc, 8, 118, 102, 98, 0);
        drawWrappedText(graphics, desc, 7, 117, 102, 98, 16631808);
        drawPanel(5, 150, 60, 30, 1000);
        graphics.drawImage(images[kind29][13 + state.shopCursor / 2], 6, 152, kind20);
        graphics.drawImage(images[kind9][15], 23, 150, kind20);
        // Prices for each club level sit at 3 + level for money and 6 + level for medals.
        drawNumber(GameData.clubData[state.shopCursor / 2][3 + state.clubLevel], 35, 153, kind20);
        graphics.drawImage(images[kind29][19], 23, 165, kind20);
        drawNumber(GameData.clubData[state.shopCursor / 2][6 + state.clubLevel], 35, 168, kind20);
        String[] talk = new String[]{
                "穷小子来这里做什么？",
                "不同的小姐，效果也会不同。",
                "想和哪位小姐聊天？我帮你安排哟。",
                "欢迎您的到来，请您尽兴。",
                "啊，您来了，我真是受宠若惊。",
                "你的钱或勋章不够？",
                "您不想看看别人吗？ "
        };
        drawPanel(40, 4, 130, 28, 20);
        drawWrappedText(graphics, talk[state.shopkeeperLine], 40, 5, 130, 28, 0);
        for (int i = 0; i < state.buffs.length; ++i) {
            if (state.buffs[i] >= 0) {
                graphics.drawImage(images[kind29][13 + i], 2 + i * 10, 182, kind20);
            }
        }
        // The pulsing arrows bracket the selected row, 20 pixels per item.
        byte[] arrows = new byte[]{1, 2, 3, 2};
        graphics.drawImage(images[kind20][35], 124 - arrows[state.tick % arrows.length],
                50 + state.shopCursor / 2 * 20, kind20);
        graphics.drawImage(images[kind20][37], 158 + arrows[state.tick % arrows.length],
                50 + state.shopCursor / 2 * 20, kind20);
        graphics.setColor(16777215);
        graphics.drawString("左右键选择消费等级", centerX, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawImage(images[kind9][38], 1, 2, kind20);
        drawButtons("ok", "cancel");
    }

    public void drawHelp() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, -9);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        graphics.drawImage(images[kind9][43], 1, 2, kind20);
        drawPanel(40, 4, 130, 28, kind20);
        String text = GameData.chapterText[GameData.chapterPages[state.chapterPage][0]].substring(0, 4);
        drawWrappedText(graphics, text, 40, 5, 130, 28, 0);
        graphics.drawString(
                new StringBuffer().append(state.chapterPage + 1).append("/").append(GameData.chapterPages.length)
                        .toString(), 150, 30, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(images[kind20][35], 120, 15, kind20);
        graphics.drawImage(images[kind20][37], 155, 15, kind20);
        for (int i = 1; i < GameData.chapterPages[state.chapterPage].length; ++i) {
            drawOutlinedText(GameData.chapterText[GameData.chapterPages[state.chapterPage][i]], 10, 26 + i * 14, 9691391, 0,
                    kind20);
        }
        drawButtons("", "cancel");
    }

    /**
     * Reads /data/pic/<id>.png as an image pack. A pack holding a single image is cut into frames
     * by imageRegions, except set 1, which stays whole because drawCityMap draws it as one map and
     * uses its regions only as rectangles. Sets 13 to 17 also record each frame's width for tile
     * culling.
     */
    public void loadImageSet(int id) {
        // The old array is dropped before the new pack is decoded, so its frames are no longer
        // referenced during loading.
        images[id] = null;
        Image[] frames = readImageSet(
                new StringBuffer().append("/data/pic/").append(id).append(".png").toString(), 7);
        if (frames.length <= 1 && id != kind1) {
            sliceImages(id, frames[0]);
        } else {
            images[id] = frames;
            if (id >= kind13 && id <= kind17) {
                // id becomes the imageWidths row: set 15 maps to row 2.
                id -= kind13;
                imageWidths[id] = new short[images[id + kind13].length];
                for (int i = 0; i < imageWidths[id].length; ++i) {
                    imageWidths[id][i] = (short) images[id + kind13][i].getWidth();
                }
            }
        }
    }

    /**
     * Cuts one source image into frames using imageRegions rows of x, y, width and height, with no
     * transform; the frame count equals the number of region rows.
     */
    void sliceImages(int id, Image source) {
        int length = GameData.imageRegions[id].length;
        images[id] = new Image[length];
        for (int i = 0; i < length; ++i) {
            // For set 21, the first region's height in the GameData table is set to 9 before
            // cutting.
            if (id == 21) {
                GameData.imageRegions[id][0][3] = 9;
            }
            images[id][i] = Image.createImage(source, GameData.imageRegions[id][i][0],
                    GameData.imageRegions[id][i][1], GameData.imageRegions[id][i][2], GameData.imageRegions[id][i][3], 0);
        }
    }

    /**
     * Frees one set; the next draw of that set needs loadImageSet first.
     */
    public void releaseImage(int id) {
        images[id] = null;
        collectGarbage();
    }

    /**
     * Frees several sets and runs one collection for all of them.
     */
    public void releaseImages(int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            images[ids[i]] = null;
        }
        collectGarbage();
    }

    /**
     * Drops single frames of a loaded set without a collection; isFrameMissing reports them.
     */
    public void releaseImageSubset(int id, int[] indexes) {
        for (int i = 0; i < indexes.length; ++i) {
            images[id][indexes[i]] = null;
        }
    }

    public boolean isImageMissing(int id) {
        return images[id] == null;
    }

    /**
     * The set itself must be loaded, since only the frame slot is checked for null.
     */
    public boolean isFrameMissing(int id, int index) {
        return images[id][index] == null;
    }

    public void stop() {
        stopped = true;
    }

    // Pack layout: image count, each image's byte size, then all image bytes shifted up by key.
    private Image[] readImageSet(String path, int key) {
        byte[] header = new byte[4];
        int[] sizes = null;
        byte[] pixels = null;
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(path);
            for (int i = 0; i < 4; ++i) {
                header[i] = (byte) resourceAsStream.read();
            }
            int count = bytesToInt(header[0], header[1], header[2], header[3]);
            byte[] sizeBytes = new byte[count * 4];
            sizes = new int[count];
            for (int i = 0; i < count * 4; ++i) {
                sizeBytes[i] = (byte) resourceAsStream.read();
            }
            int sum = 0;
            for (int i = 0; i < sizes.length; ++i) {
                sizes[i] = bytesToInt(sizeBytes[i * 4], sizeBytes[i * 4 + 1], sizeBytes[i * 4 + 2],
                        sizeBytes[i * 4 + 3]);
                sum += sizes[i];
            }
            pixels = new byte[sum];
            for (int i = 0; i < sum; ++i) {
                // Subtracting the key undoes the shift, and the cast keeps the low 8 bits.
                pixels[i] = (byte) (resourceAsStream.read() - key);
            }
            resourceAsStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        Image[] images = new Image[sizes.length];
        int offset = 0;
        try {
            for (int i = 0; i < sizes.length; ++i) {
                // Each image is decoded from its own slice of the shared buffer, and offset
                // advances past it.
                images[i] = Image.createImage(pixels, offset, sizes[i]);
                offset += sizes[i];
            }
        } catch (Exception ex) {
            images = null;
            ex.printStackTrace();
            return null;
        }
        return images;
    }

    /**
     * Joins four bytes big-endian, first byte highest. Negative bytes are raised by 256, so -56
     * becomes 200, and bytes 0, 1, 0, -56 give 65536 + 200 = 65736.
     */
    public int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        int i1 = b1;
        if (i1 < 0) {
            i1 += 256;
        }
        int i2 = b2;
        if (i2 < 0) {
            i2 += 256;
        }
        int i3 = b3;
        if (i3 < 0) {
            i3 += 256;
        }
        int i4 = b4;
        if (i4 < 0) {
            i4 += 256;
        }
        return (i1 << 24) + (i2 << 16) + (i3 << 8) + i4;
    }

    /**
     * Soft-key icons: the left icon is drawn only for "ok", as frame 10 of set 10; the right one
     * uses frame 9 for "cancel" and frame 10 for any other text. Empty or null hides a side.
     */
    public void drawButtons(String left, String right) {
        if (left != "" && left != null) {
            if (left == "ok") {
                graphics.drawImage(images[kind10][left == "ok" ? 10 : 9], 0, screenHeight,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        if (right != "" && right != null) {
            graphics.drawImage(images[kind10][right == "cancel" ? 9 : 10], screenWidth,
                    screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Outlined text: four copies one pixel left, up, right and down in the shadow color, then the
     * text in the fill color on top.
     */
    public void drawOutlinedText(String text, int x, int y, int fillColor, int shadowColor,
                                 int anchor) {
        graphics.setColor(shadowColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws text one character at a time on a 12 by 14 grid, centering the leftover width: width
     * 130 leaves 10, so lines start 5 pixels in. '|' forces a new line, and a line wraps when the
     * next cell would pass x + width - 12, which allows ten characters for width 130. Text must
     * hold at least one character, since chars[0] is read.
     */
    void drawWrappedText(Graphics graphics, String text, int x, int y, int width, int height,
                         int color) {
        int charW = 12;
        int lineH = 14;
        int startOff = width % charW / 2;
        int cx = x + startOff;
        int cy = y;
        graphics.setColor(color);
        char[] chars = text.toCharArray();
        char first = chars[0];
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c == '|') {
                cx = x + startOff;
                cy += lineH;
            } else {
                graphics.drawChar(c, cx, cy, kind20);
                cx += charW;
                if (cx > x + width - charW) {
                    cx = x + startOff;
                    cy += lineH;
                }
            }
        }
    }

    /**
     * Same grid and wrapping as drawWrappedText, but each character is drawn five times for an
     * outline.
     */
    void drawWrappedOutlinedText(Graphics graphics, String text, int x, int y, int width, int height,
                                 int shadowColor, int fillColor) {
        int charW = 12;
        int lineH = 14;
        int startOff = width % charW / 2;
        int cx = x + startOff;
        int cy = y;
        char[] chars = text.toCharArray();
        char first = chars[0];
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c == '|') {
                cx = x + startOff;
                cy += lineH;
            } else {
                graphics.setColor(shadowColor);
                graphics.drawChar(c, cx - 1, cy, kind20);
                graphics.drawChar(c, cx, cy - 1, kind20);
                graphics.drawChar(c, cx + 1, cy, kind20);
                graphics.drawChar(c, cx, cy + 1, kind20);
                graphics.setColor(fillColor);
                graphics.drawChar(c, cx, cy, kind20);
                cx += charW;
                if (cx > x + width - charW) {
                    cx = x + startOff;
                    cy += lineH;
                }
            }
        }
    }

    /**
     * Curtain: each skyStep row holds the y where the top cover ends and the y where the bottom
     * cover starts. Both are filled 200 pixels deep and edged with a row of 16-pixel images. At
     * step 5 both values are 96, so the covers meet and hide the screen; steps from 17 on draw
     * nothing.
     */
    public void drawSky() {
        int[][] bands = new int[][]{{0, screenHeight}, {0, screenHeight}, {0, screenHeight},
                {0, screenHeight}, {32, 160}, {96, 96}, {98, 98}, {95, 95}, {98, 98}, {95, 95},
                {96, 96}, {96, 96}, {96, 96}, {80, 128}, {64, 142}, {32, 160}, {16, 196}};
        if (state.skyStep < bands.length) {
            graphics.setColor(2494223);
            graphics.fillRect(0, bands[state.skyStep][0] - 200, screenWidth, 200);
            graphics.fillRect(0, bands[state.skyStep][1], screenWidth, 200);
            for (int i = 0; i < screenWidth / 16 + 1; ++i) {
                graphics.drawImage(bannerImage, i * 16, bands[state.skyStep][0], Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(backgroundImage, i * 16, bands[state.skyStep][1], kind20);
            }
        }
    }

    /**
     * Advances and draws the curtain while skyPhase is positive. Step 10 sets phase 2, and past
     * step 30 the curtain resets to phase 0 and step -1 without drawing.
     */
    public void updateCurtain() {
        if (state.skyPhase > 0 && graphics != null) {
            ++state.skyStep;
            if (state.skyStep == 10) {
                state.skyPhase = 2;
            }
            if (state.skyStep > 30) {
                state.skyPhase = 0;
                state.skyStep = -1;
                return;
            }
            drawSky();
        }
    }

    /**
     * Blackjack table, or its help pages when showHelp is set. The table shows dealer art, streak
     * icons, the question bubble with two choices, both hands, the bet, money, card totals from
     * phase 2 on, and the streak count.
     */
    public void drawBlackjack() {
        drawStaticLayer(0, 0, 0, 0);
        if (state.showHelp) {
            drawStaticLayer(2, 0, state.tick % 16, -9);
            drawStaticLayer(2, 0, -state.tick % 16, 181);
            graphics.drawImage(images[kind9][43], 1, 2, kind20);
            drawPanel(40, 4, 130, 32, kind20);
            drawWrappedText(graphics, GameData.helpText[GameData.helpPages[state.helpPage][0]], 40, 5, 130, 28, 0);
            graphics.drawString(
                    new StringBuffer().append(state.helpPage + 1).append("/").append(GameData.helpPages.length)
                            .toString(), 150, 30, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(images[kind20][35], 120, 18, kind20);
            graphics.drawImage(images[kind20][37], 155, 18, kind20);
            for (int i = 1; i < GameData.helpPages[state.helpPage].length; ++i) {
                drawOutlinedText(GameData.helpText[GameData.helpPages[state.helpPage][i]], 10, 26 + i * 14, 9691391, 0,
                        kind20);
            }
            drawButtons("ok", "");
        } else {
            drawStaticLayer(2, 0, state.tick % 16, -24);
            drawStaticLayer(2, 0, -state.tick / 2 % 16, 27);
            drawStaticLayer(2, 0, state.tick / 2 % 16, 82);
            drawStaticLayer(2, 0, -state.tick % 16, 181);
            graphics.drawImage(images[kind12][state.dealerBackground], 1, 36, kind20);
            graphics.drawImage(images[kind12][state.dealerImage], 2, 37, kind20);
            drawStaticLayer(8, 0, 0, 0);
            graphics.drawImage(images[kind9][state.playerPortrait], 1, 132, kind20);
            // Faction icons fill streak slots until the count reaches winStreak, never past
            // streakSlots.
            for (int i = 0; i < state.streakSlots && i != state.winStreak; ++i) {
                graphics.drawImage(images[kind9][state.faction], 81 + i * 16, 129, kind20);
            }
            drawPanel(75, 41, 97, 32, kind20);
            String[] questions = new String[]{
                    "是否教学?",
                    "请选择筹码。",
                    "是否叫牌?",
                    "你赢了,要继续吗?",
                    "你输了,重来?",
                    "好强哦!陪陪我?"
            };
            String[][] choices = new String[][]{
                    {"是", "否"},
                    {"开局", "离开"},
                    {"叫牌", "开牌"},
                    {"继续", "放弃"},
                    {"嗯", "离开"},
                    {"好", "……"}
            };
            if (state.blackjackPhase == 1) {
                graphics.drawImage(images[kind9][16], 36, 132 + state.betCursor * 17, kind20);
            }

            for (int i = 0; i < 5; ++i) {
                // Cards are 0 to 51, with suit card / 13 and rank card % 13; -1 means no card,
                // shown face down for the player and not at all for the dealer.
                if (state.playerCards[i] == -1) {
                    graphics.drawImage(images[kind12][0], 85 + i * 17, 146, kind20);
                } else {
                    drawCard(state.playerCards[i] / 13, state.playerCards[i] % 13, 84 + i * 17, 145);
                }
            }

            for (int i = 0; i < 5; ++i) {
                if (state.dealerCards[i] != -1) {
                    drawCard(state.dealerCards[i] / 13, state.dealerCards[i] % 13, 86 + i * 17, 74);
                }
            }

            graphics.setColor(0);
            // The question and its two choices appear only while choice is 0 or higher; the
            // pointer moves 50 pixels per choice.
            if (state.choice >= 0) {
                graphics.drawString(questions[state.questionId], 77, 42, kind20);
                graphics.drawString(choices[state.questionId][0], 95, 70, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(choices[state.questionId][1], 145, 70, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(images[kind9][16], 94 + state.choice * 50, 74, Graphics.BOTTOM | Graphics.RIGHT);
            }
            if (state.bet > 0) {
                graphics.drawImage(images[kind9][33], 100, 110, kind20);
                drawNumber(state.bet, 166, 114, Graphics.TOP | Graphics.RIGHT);
            }
            drawNumber(state.money, 170, 178, Graphics.TOP | Graphics.RIGHT);

            graphics.setColor(16777215);
            graphics.drawRect(53, 132 + state.betCursor * 17, 22, 13);

            graphics.setColor(16379313);
            if (state.blackjackPhase > 1) {
                graphics.drawString(new StringBuffer().append("我方点数：").append(state.handValue(state.playerCards))
                        .append("  庄家点数：").append(state.handValue(state.dealerCards)).toString(), centerX, 0,
                        Graphics.TOP | Graphics.HCENTER);
            }
            if (state.blackjackPhase > 0) {
                // Phase 7 shows the full-win line; other phases show winStreak - 1 as the streak.
                if (state.blackjackPhase == 7) {
                    graphics.drawString("全胜！", 5, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    graphics.drawString(
                            new StringBuffer().append("连胜次数：").append(state.winStreak - 1).toString(), 5,
                            screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            graphics.drawString("帮助", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Draws digits from image set 9 at the character code minus 43, so '0' (48) is frame 5 and a
     * minus sign (45) is frame 2. Digits are 5 pixels apart, with one extra pixel for every three
     * digits further right. Right-anchored, 12345 puts '1' at x - 21. Only the TOP or BOTTOM anchors
     * with LEFT or RIGHT draw anything; any other anchor draws nothing.
     */
    private void drawNumber(int value, int x, int y, int anchor) {
        String s = Integer.toString(value);
        int last = s.length() - 1;
        switch (anchor) {
            case Graphics.TOP | Graphics.LEFT:
            case Graphics.BOTTOM | Graphics.LEFT:
                for (int i = 0; i <= last; ++i) {
                    graphics.drawImage(images[kind9][s.charAt(i) - 43],
                            x + i * 5 - (last - i) / 3, y, anchor);
                }
                break;

            case Graphics.TOP | Graphics.RIGHT:
            case Graphics.BOTTOM | Graphics.RIGHT:
                for (int i = last; i >= 0; --i) {
                    graphics.drawImage(images[kind9][s.charAt(i) - 43],
                            x - (last - i) * 5 - (last - i) / 3, y, anchor);
                }
                break;
        }
    }

    /**
     * Speech bubble: white rounded border, dark frame, light fill, plus a stepped tail on the left
     * edge ending at y + shift. With y 4 and shift 20 the tail covers rows 19 to 23; callers pass
     * 1000 or 2000 to push the tail far below the 208-pixel screen.
     */
    private void drawPanel(int x, int y, int w, int h, int shift) {
        graphics.setColor(16777215);
        int bottom = y + shift;
        graphics.fillRect(x - 2, y - 1, w + 4, h + 2);
        graphics.fillRect(x - 1, y - 2, w + 2, h + 4);
        graphics.fillRect(x - 3, bottom - 5, 1, 5);
        graphics.fillRect(x - 4, bottom - 4, 1, 4);
        graphics.fillRect(x - 5, bottom - 3, 1, 3);
        graphics.fillRect(x - 6, bottom - 2, 1, 2);
        graphics.fillRect(x - 7, bottom - 1, 1, 1);
        graphics.setColor(2494223);
        graphics.fillRect(x - 1, y, w + 2, h);
        graphics.fillRect(x, y - 1, w, h + 2);
        graphics.fillRect(x - 2, bottom - 5, 1, 4);
        graphics.fillRect(x - 3, bottom - 4, 1, 3);
        graphics.fillRect(x - 4, bottom - 3, 1, 2);
        graphics.fillRect(x - 5, bottom - 2, 1, 1);
        graphics.setColor(16379313);
        graphics.fillRect(x, y + 1, w, h - 2);
        graphics.fillRect(x + 1, y, w - 2, h);
        graphics.fillRect(x - 1, bottom - 5, 1, 3);
        graphics.fillRect(x - 2, bottom - 4, 1, 2);
        graphics.fillRect(x - 3, bottom - 3, 1, 1);
    }

    /**
     * Bubble with a triangular tail drawn left of the box in three layered sizes, 5, 4 and 3, so
     * each color shows as an edge of the one before.
     */
    private void drawTitleBox(int x, int y, int w, int h, int shift) {
        graphics.setColor(16777215);
        int bottom = y + shift;
        graphics.fillRect(x - 2, y - 1, w + 4, h + 2);
        graphics.fillRect(x - 1, y - 2, w + 2, h + 4);
        fillSlantedRect(x - 7, bottom, 5, 16777215, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(2494223);
        graphics.fillRect(x - 1, y, w + 2, h);
        graphics.fillRect(x, y - 1, w, h + 2);
        fillSlantedRect(x - 5, bottom + 1, 4, 2494223, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(16379313);
        graphics.fillRect(x, y + 1, w, h - 2);
        graphics.fillRect(x + 1, y, w - 2, h);
        fillSlantedRect(x - 3, bottom + 2, 3, 16379313, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Same box with the tail right of it, anchored at its bottom.
     */
    private void drawSlantedTitleBox(int x, int y, int w, int h, int shift) {
        graphics.setColor(16777215);
        int bottom = y + shift;
        graphics.fillRect(x - 2, y - 1, w + 4, h + 2);
        graphics.fillRect(x - 1, y - 2, w + 2, h + 4);
        fillSlantedRect(x + w + 2, bottom, 5, 16777215, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setColor(2494223);
        graphics.fillRect(x - 1, y, w + 2, h);
        graphics.fillRect(x, y - 1, w, h + 2);
        fillSlantedRect(x + w + 1, bottom, 4, 2494223, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setColor(16379313);
        graphics.fillRect(x, y + 1, w, h - 2);
        graphics.fillRect(x + 1, y, w - 2, h);
        fillSlantedRect(x + w, bottom, 3, 16379313, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Stepped right triangle of the given size, with the right angle at the named corner. TOP|LEFT
     * with size 3 draws rows of width 3, 2 and 1 from y down, all starting at x.
     */
    private void fillSlantedRect(int x, int y, int size, int color, int mode) {
        graphics.setColor(color);
        switch (mode) {
            case Graphics.TOP | Graphics.LEFT:
                for (int i = size - 1; i >= 0; --i) {
                    graphics.fillRect(x, y + i, size - i, 1);
                }
                break;
            case Graphics.TOP | Graphics.RIGHT:
                for (int i = size - 1; i >= 0; --i) {
                    graphics.fillRect(x + i, y + i, size - i, 1);
                }
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                for (int i = size - 1; i >= 0; --i) {
                    graphics.fillRect(x, y + size - i - 1, size - i, 1);
                }
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                for (int i = size - 1; i >= 0; --i) {
                    graphics.fillRect(x + i, y + size - i - 1, size - i, 1);
                }
                break;
        }
    }

    /**
     * Draws every part of one fighter frame. Part columns: 0 frame, 1 transform code, 2 x offset,
     * 3 y offset, 4 image set. Facing flips the x offset and XORs the horizontal flip: an offset
     * of 10 lands at x + 10 for dir 0 and x - 10 for dir 1.
     */
    private void drawFighterFrames(int stage, int dir, int x, int y, int frameSet) {
        for (int i = 0; i < GameData.fighterFrames[stage][frameSet].length; ++i) {
            directGraphics.drawImage(images[GameData.fighterFrames[stage][frameSet][i][4]]
                    [GameData.fighterFrames[stage][frameSet][i][0]],
                    x - GameData.fighterFrames[stage][frameSet][i][2] * transforms[dir][2],
                    y + GameData.fighterFrames[stage][frameSet][i][3],
                    flipTable[dir][GameData.fighterFrames[stage][frameSet][i][1]],
                    flipModes[GameData.fighterFrames[stage][frameSet][i][1]] ^ transforms[dir][0]);
        }
    }

    /**
     * Actor frames use the same part columns and direction handling as fighters, reading
     * actorFrames.
     */
    private void drawActorFrames(int dir, int x, int y, int set) {
        for (int i = 0; i < GameData.actorFrames[set].length; ++i) {
            directGraphics.drawImage(images[GameData.actorFrames[set][i][4]][GameData.actorFrames[set][i][0]],
                    x - GameData.actorFrames[set][i][2] * transforms[dir][2],
                    y + GameData.actorFrames[set][i][3],
                    flipTable[dir][GameData.actorFrames[set][i][1]],
                    flipModes[GameData.actorFrames[set][i][1]] ^ transforms[dir][0]);
        }
    }

    /**
     * Sprite parts add their offsets directly without the direction sign; callers here always pass
     * dir 0.
     */
    private void drawSpriteFrames(int stage, int x, int y, int dir) {
        for (int i = 0; i < GameData.spriteFrames[stage].length; ++i) {
            directGraphics.drawImage(images[GameData.spriteFrames[stage][i][4]][GameData.spriteFrames[stage][i][0]],
                    x + GameData.spriteFrames[stage][i][2],
                    y + GameData.spriteFrames[stage][i][3],
                    flipTable[dir][GameData.spriteFrames[stage][i][1]],
                    flipModes[GameData.spriteFrames[stage][i][1]] ^ transforms[dir][0]);
        }
    }

    /**
     * Effect parts are drawn without any transform, TOP|LEFT at the offset position.
     */
    private void drawEffectFrames(int stage, int frame, int x, int y, int unused) {
        for (int i = 0; i < GameData.effectFrames[stage][frame].length; ++i) {
            graphics.drawImage(images[GameData.effectFrames[stage][frame][i][4]]
                    [GameData.effectFrames[stage][frame][i][0]],
                    x + GameData.effectFrames[stage][frame][i][2],
                    y + GameData.effectFrames[stage][frame][i][3], kind20);
        }
    }

    /**
     * Draws every effect in the array at its current animation frame, without checking visible.
     */
    private void drawEffects(Effect[] effects, int x, int y) {
        if (effects != null) {
            for (int i = 0; i < effects.length; ++i) {
                drawEffectFrames(effects[i].type,
                        GameData.effectAnimations[effects[i].type][effects[i].action][effects[i].frame][0],
                        effects[i].x + x, effects[i].y + y, 0);
            }
        }
    }

    private void drawActors(byte[] actors, int x, int y) {
        if (actors != null) {
            for (int i = 0; i < actors.length; ++i) {
                drawActor(actors[i], x, y);
            }
        }
    }

    /**
     * Actors come from the state's vector by index; an invisible actor is skipped.
     */
    private void drawActor(int index, int x, int y) {
        Actor actor = (Actor) state.actors.elementAt(index);
        if (actor.visible) {
            drawActorFrames(actor.direction, actor.x + x, actor.y + y, GameData.actorAnimations[actor.type][actor.action][0]);
        }
    }

    /**
     * Draws each part of a fixed layout at its offset; callers pass dir 0, so the x offset is
     * added.
     */
    private void drawStaticLayer(int stage, int dir, int x, int y) {
        for (int i = 0; i < GameData.layouts[stage].length; ++i) {
            graphics.drawImage(images[GameData.layouts[stage][i][4]][GameData.layouts[stage][i][0]],
                    x - GameData.layouts[stage][i][2] * transforms[dir][2], y + GameData.layouts[stage][i][3],
                    kind20);
        }
    }

    // Card layouts start at 9 (one per suit); part 2 picks the rank frame.
    private void drawCard(int cardIdx, int value, int x, int y) {
        cardIdx += kind9;
        for (int i = 0; i < GameData.layouts[cardIdx].length; ++i) {
            // Frame 12 - value counts back from the rank base, so rank 0 uses base + 12 and rank
            // 12 uses the base frame.
            int frame = (i == 2) ? (12 - value + GameData.layouts[cardIdx][i][0]) : GameData.layouts[cardIdx][i][0];
            graphics.drawImage(images[GameData.layouts[cardIdx][i][4]][frame],
                    x - GameData.layouts[cardIdx][i][2] * transforms[0][2],
                    y + GameData.layouts[cardIdx][i][3], kind20);
        }
    }

    private void fillRectColor(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    /**
     * Map markers move with the map scroll, unlike the fixed HUD.
     */
    private void drawPlayerSprites() {
        if (state.mapMarkers != null) {
            for (int i = 0; i < state.mapMarkers.length; ++i) {
                if (!state.mapMarkers[i].hidden) {
                    drawSpriteFrames(GameData.spriteAnimations[state.mapMarkers[i].type][state.mapMarkers[i].action][0],
                            state.mapMarkers[i].x + state.mapScrollX, state.mapMarkers[i].y + state.mapScrollY, 0);
                }
            }
        }
    }

    /**
     * Panel with rounded corners from two overlapping rectangles per color. Mode 0 or 1 draws set
     * 10 frame 13 at y 41 or 68 inside a clip three pixels in, and mode 2 draws layout 0. The clip
     * is then reset to the full screen, which is why drawMissionCard sets its own clip again after
     * calling it.
     */
    private void drawBorderedPanel(int x, int y, int w, int h, int outer, int inner, int mode) {
        graphics.setColor(outer);
        graphics.fillRect(x + 1, y, w - 2, h);
        graphics.fillRect(x, y + 1, w, h - 2);
        graphics.setColor(inner);
        graphics.fillRect(x + 2, y + 1, w - 4, h - 2);
        graphics.fillRect(x + 1, y + 2, w - 2, h - 4);
        graphics.setClip(x + 3, y + 3, w - 6, h - 6);
        if (mode == 0) {
            graphics.drawImage(images[kind10][13], 3, 41, kind20);
        } else if (mode == 1) {
            graphics.drawImage(images[kind10][13], 3, 68, kind20);
        } else if (mode == 2) {
            drawStaticLayer(0, 0, 0, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * One mission card at an offset, clipped to y 67 through 182: number and title, goal or unlock
     * conditions, rewards, difficulty icons and status text colored by mission state.
     */
    public void drawMissionCard(int row, int baseX, int baseY) {
        int cat = row / 3;
        graphics.setClip(0, 67, screenWidth, 116);
        drawBorderedPanel(4 + baseX, 74 + baseY, 160, 100, 4336150, 2494223, 1);
        graphics.setClip(0, 67, screenWidth, 116);
        graphics.setColor(0);
        // State 4 missions hide their title until missionCompletions[35] is positive.
        if (state.missionCompletions[35] > 0 || state.missionStates[cat] != 4) {
            // Numbers below 10 get a leading zero: mission 7 reads as №07.
            graphics.drawString(new StringBuffer().append("№").append(cat < 10 ? "0" : "").append(cat)
                    .append("").append(GameData.missionTexts[row]).toString(), 9 + baseX, 80 + baseY, kind20);
        }
        // Open, running or finished missions show goals and rewards; states 0 and 4 show unlock
        // conditions instead.
        if (state.missionStates[cat] != 0 && state.missionStates[cat] != 4) {
            // The red heading with the weapon icon is partly covered by the black heading drawn
            // next, leaving the limit marked in red.
            if (state.missionLimits[cat][0] == 2) {
                graphics.setColor(16711680);
                graphics.drawString("任务目标：限", 9 + baseX, 96 + baseY, kind20);
                graphics.drawImage(images[kind9][17 + state.missionLimits[cat][2] * 2], 80 + baseX, 96 + baseY,
                        kind20);
            }
            graphics.setColor(0);
            graphics.drawString("任务目标：", 9 + baseX, 96 + baseY, kind20);
            drawWrappedText(graphics, GameData.missionTexts[row + 2], baseX + 9, baseY + 112, 150, 32, 0);
            // With no mission active rewards are shown unscaled; otherwise they are scaled by the
            // active difficulty's rate.
            if (state.missionId < 0) {
                graphics.drawString(new StringBuffer().append("声望+").append(GameData.missionRewards[cat * 4 + 2])
                        .toString(), 12 + baseX, 138 + baseY, kind20);
                graphics.drawString(new StringBuffer().append("金钱+").append(GameData.missionRewards[cat * 4 + 3])
                        .toString(), 80 + baseX, 138 + baseY, kind20);
            } else {
                graphics.drawString(
                        new StringBuffer().append("声望+")
                                .append(GameData.missionRewards[cat * 4 + 2] * GameData.rewardRates[state.activeDifficulty] / 100)
                                .toString(), 12 + baseX, 138 + baseY, kind20);
                graphics.drawString(
                        new StringBuffer().append("金钱+")
                                .append(GameData.missionRewards[cat * 4 + 3] * GameData.rewardRates[state.activeDifficulty] / 100)
                                .toString(), 80 + baseX, 138 + baseY, kind20);
            }
        } else {
            graphics.drawString("开启条件：", 9 + baseX, 96 + baseY, kind20);
            // unlockRules 1 asks for the previous main mission (except mission 0), all side
            // missions and a reputation; 4 asks for all main missions; any other value asks only
            // for reputation.
            if (GameData.unlockRules[cat] == 1 && cat != 0) {
                graphics.drawString("完成上个主线任务！", baseX + 15, baseY + 110, kind20);
                graphics.drawString("完成本区全部支线任务！", baseX + 15, baseY + 124, kind20);
                graphics.drawString(
                        new StringBuffer().append("声望达到").append(GameData.missionRewards[cat * 4]).toString(),
                        baseX + 15, baseY + 138, kind20);
            } else if (GameData.unlockRules[cat] == 1 && cat == 0) {
                graphics.drawString("完成本区全部支线任务！", baseX + 15, baseY + 112, kind20);
                graphics.drawString(
                        new StringBuffer().append("声望达到").append(GameData.missionRewards[cat * 4]).toString(),
                        baseX + 15, baseY + 130, kind20);
            } else if (GameData.unlockRules[cat] == 4) {
                graphics.drawString("完成所有主线任务！", baseX + 15, baseY + 112, kind20);
            } else {
                graphics.drawString(
                        new StringBuffer().append("声望达到").append(GameData.missionRewards[cat * 4]).toString(),
                        baseX + 15, baseY + 112, kind20);
            }
        }
        graphics.drawString("任务难度：", 9 + baseX, 152 + baseY, kind20);
        // Difficulty is shown as missionRewards[cat * 4 + 1] faction icons.
        for (int i = 0; i < GameData.missionRewards[cat * 4 + 1]; ++i) {
            graphics.drawImage(images[kind9][state.faction], 66 + i * 16, 155 + baseY, kind20);
        }
        graphics.setColor(colors[state.missionStates[cat]]);
        // A completion count appears only for open missions already cleared at least once.
        if (state.missionStates[cat] == 1 && state.missionCompletions[cat] > 0) {
            graphics.drawString(
                    new StringBuffer().append("完成").append(state.missionCompletions[cat]).append("次").toString(),
                    120 + baseX, 80 + baseY, kind20);
        }
        if (state.missionStates[cat] == 2 && !state.missionActive) {
            graphics.drawString("准备中", 120 + baseX, 80 + baseY, kind20);
        } else {
            graphics.drawString(statusNames[state.missionStates[cat]], 120 + baseX, 80 + baseY, kind20);
        }
        if (state.missionId >= 0) {
            String[] difficulties = new String[]{"(简单)", "(正常)", "(困难)"};
            drawOutlinedText(difficulties[state.activeDifficulty], 120 + baseX, 95 + baseY, 11927318, 0, kind20);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Epilogue pages: bubble text plus body lines. The counter shows the page over length - 2,
     * with pages 0 and 1 both shown as 1; for six pages that means 1/4 through 4/4, and the last
     * page shows a clear label instead.
     */
    public void drawEpilogue() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, -9);
        drawStaticLayer(2, 0, -state.tick % 16, 181);
        graphics.drawImage(images[kind9][state.faction == 1 ? 35 : 38], 1, 2, kind20);
        drawPanel(40, 4, 130, 28, kind20);
        drawWrappedText(graphics, GameData.epilogueText[GameData.epiloguePages[state.epiloguePage][0]], 40, 5, 130, 28, 0);
        for (int i = 1; i < GameData.epiloguePages[state.epiloguePage].length; ++i) {
            drawOutlinedText(GameData.epilogueText[GameData.epiloguePages[state.epiloguePage][i]], 10, 26 + i * 14, 9691391, 0,
                    kind20);
        }
        graphics.setColor(16379313);
        if (state.epiloguePage == GameData.epiloguePages.length - 1) {
            graphics.drawString("通关", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            int shown = state.epiloguePage;
            if (state.epiloguePage < 2) {
                shown = 1;
            }
            graphics.drawString(new StringBuffer().append("/").append(GameData.epiloguePages.length - 2).toString(),
                    centerX, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(new StringBuffer().append(shown).append("").toString(), centerX,
                    screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
            byte[] steps = new byte[]{1, 2, 3, 2};
            graphics.drawImage(images[kind20][35],
                    centerX - 23 - steps[state.tick % steps.length], screenHeight - 18, kind20);
            graphics.drawImage(images[kind20][37],
                    centerX + 20 + steps[state.tick % steps.length], screenHeight - 18, kind20);
        }
        drawButtons("", "cancel");
    }

    /**
     * Story dialog over the battle or field, except scripts 86 and 87, which draw no scene. Script
     * columns: 3 is the speaker (-2 a fixed letter scene, positive a name and portrait index), 4
     * equal to 0 shows the player, and storyLine indexes a dialog id from column 5 on.
     */
    public void drawStoryScene() {
        byte storyId = state.storyId;
        if (storyId >= 0) {
            if (storyId < GameData.storyScripts.length) {
                byte phase = state.storyLine;
                if (state.storyInBattle) {
                    drawBattle();
                } else if (storyId != 86 && storyId != 87) {
                    drawField();
                }
                drawStaticLayer(2, 0, state.tick % 16, -8);
                drawStaticLayer(2, 0, -state.tick % 16, screenHeight - 40);
                graphics.setColor(16777215);
                String[] names = new String[]{
                        "杰克",
                        "",
                        "",
                        "佣兵",
                        "女教官",
                        "火炮",
                        "萨姆",
                        "萨姆",
                        "小头目"
                };
                if (GameData.storyScripts[storyId][4] == 0) {
                    graphics.drawImage(images[kind9][state.playerPortrait], 12, 1, kind20);
                    graphics.drawString(names[0], 46, 0, kind20);
                }
                if (GameData.storyScripts[storyId][3] == -2) {
                    graphics.drawString("妻子的忠告", centerX, 5, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("奥黛丽", screenWidth - 44, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawImage(images[kind9][43], screenWidth - 12, screenHeight - 1,
                            Graphics.BOTTOM | Graphics.RIGHT);
                } else if (GameData.storyScripts[storyId][3] > 0) {
                    if (GameData.storyScripts[storyId][3] == 5 && !state.identityRevealed) {
                        graphics.drawString("特种兵", screenWidth - 44, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        graphics.drawString(names[GameData.storyScripts[storyId][3]], screenWidth - 44,
                                screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    graphics.drawImage(images[kind9][GameData.speakerPortraits[GameData.storyScripts[storyId][3]]],
                            screenWidth - 12, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                }
                drawDialogLine(GameData.storyScripts[storyId][phase]);
                // The previous line is also shown when it and the current one differ in sign or
                // either is zero, so a top and a bottom box appear together: 120 then -121 gives a
                // negative product and both are drawn.
                if (phase - 5 > 0 && GameData.storyScripts[storyId][phase - 1] * GameData.storyScripts[storyId][phase] <= 0) {
                    drawDialogLine(GameData.storyScripts[storyId][phase - 1]);
                }
                // These script and line pairs ask a question, so the choice pointer is drawn 48
                // pixels per choice.
                if (state.storyId == 21 && GameData.storyScripts[storyId][phase] == 124 || state.storyId == 34 &&
                        GameData.storyScripts[storyId][phase] == 165 || state.storyId == 82 &&
                        GameData.storyScripts[storyId][phase] == 214 || state.storyId == 83 &&
                        GameData.storyScripts[storyId][phase] == 215 || state.storyId == 84 &&
                        GameData.storyScripts[storyId][phase] == 216 || state.storyId == 85 &&
                        GameData.storyScripts[storyId][phase] == 218 || state.storyId == 86 &&
                        GameData.storyScripts[storyId][phase] == 220 || state.storyId == 87 &&
                        GameData.storyScripts[storyId][phase] == 222) {
                    graphics.drawImage(images[kind9][16], 85 + state.storyChoice * 48, 35, Graphics.TOP | Graphics.RIGHT);
                }
                // The ok icon flashes off on ticks divisible by 4.
                drawButtons(state.tick % 4 == 0 ? "" : "ok", "cancel");
                return;
            }
        }
    }

    /**
     * Positive ids go in the top box and negative ids in the bottom box, both reading dialogTexts
     * at the absolute id.
     */
    private void drawDialogLine(short dialogId) {
        if (dialogId > 0) {
            drawTitleBox(48, 18, 124, 34, 10);
            drawWrappedText(graphics, GameData.dialogTexts[dialogId], 50, 20, 124, 34, 2494223);
        } else {
            drawSlantedTitleBox(4, 156, 124, 34, 20);
            drawWrappedText(graphics, GameData.dialogTexts[-dialogId], 6, 158, 124, 34, 2494223);
        }
    }

    /**
     * Battle scene on its own map and camera. Mode 1 draws the battle fighters right after layer
     * 2; mode 0 adds the current story page with strips, a counter and arrows.
     */
    public void drawBattle() {
        clearScreen();
        int camX = state.battleCameraX;
        int camY = state.battleCameraY;
        byte map = state.battleMap;
        short imgSet = GameData.mapTiles[map][0][0][3];
        for (int i = 0; i < GameData.mapLayers[map].length; ++i) {
            if (GameData.mapLayers[map][i] != 0) {
                for (int j = 0; j < GameData.mapTiles[map][i].length; ++j) {
                    if (GameData.mapTiles[map][i][j][5] == 0) {
                        graphics.drawImage(images[imgSet][GameData.mapTiles[map][i][j][4]],
                                GameData.mapTiles[map][i][j][1] + camX, GameData.mapTiles[map][i][j][2] + camY, kind20);
                    } else {
                        directGraphics.drawImage(images[imgSet][GameData.mapTiles[map][i][j][4]],
                                GameData.mapTiles[map][i][j][1] + camX, GameData.mapTiles[map][i][j][2] + camY, kind20,
                                flipModes[2]);
                    }
                }
            }
            if (state.battleMode == 1 && i == 2) {
                for (int j = 0; j < state.battleActors.length; ++j) {
                    drawFighterFrames(state.battleActors[j].spriteSet, state.battleActors[j].direction, state.battleActors[j].x + camX,
                            state.battleActors[j].y + camY,
                            GameData.fighterAnimations[state.battleActors[j].spriteSet][state.battleActors[j].action][state.battleActors[j].frame][0]);
                }
            }
        }
        if (state.battleMode == 0) {
            for (int i = 0; i < state.textPages[state.pageSets[state.battlePageSet][state.page]].length; ++i) {
                drawOutlinedText(GameData.storyText[state.textPages[state.pageSets[state.battlePageSet][state.page]][i]], 10,
                        35 + i * 14, 9691391, 0, kind20);
            }
            drawStaticLayer(2, 0, state.tick % 16, -21);
            drawStaticLayer(2, 0, -state.tick % 16, 181);
            graphics.setColor(16379313);
            graphics.drawString(new StringBuffer().append(state.page + 1).append("/")
                    .append(state.lastPage + 1).toString(), centerX, screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
            byte[] steps = new byte[]{1, 2, 3, 2};
            graphics.drawImage(images[kind20][35], centerX - 18 - steps[state.tick % steps.length],
                    screenHeight - 17, kind20);
            graphics.drawImage(images[kind20][37], centerX + 10 + steps[state.tick % steps.length],
                    screenHeight - 17, kind20);
        } else if (state.battleMode == 1) {
            drawStaticLayer(2, 0, state.tick % 16, -28);
            drawStaticLayer(2, 0, -state.tick % 16, screenHeight - 20);
        }
        drawButtons("", "cancel");
    }

    /**
     * Training board, laid out like the mission board with a single area, a two-page detail panel
     * and slide offsets.
     */
    public void drawTraining() {
        int dy = 0;
        int dx = 0;
        int base = state.trainingRow * 3;
        if (state.sliding) {
            if (state.slideHorizontal) {
                dx = state.slideStep % 8;
            } else {
                dy = state.slideStep % 4;
            }
        }
        drawStaticLayer(0, 0, 0, 0);
        graphics.setColor(16711680);
        drawTrainingCard(base, 0, dx * 16);
        if (state.sliding && state.slideHorizontal) {
            drawTrainingCard(state.trainingCursor * 3, 0, (state.slideStep > state.slideTarget ? 128 : -128) + dx * 16);
        }
        drawStaticLayer(2, 0, state.tick % 16, -9);
        drawStaticLayer(2, 0, -state.tick / 2 % 16, 181);
        graphics.drawImage(images[kind9][42], 1, 1, kind20);
        drawPanel(40, 4, 130, 28, kind20);
        graphics.setColor(0);
        String text = "按5键查看详情。";
        // Once the selected training has been cleared, the hint says every training must be
        // cleared before leaving.
        if (state.trainingClears[state.trainingCursor] > 0) {
            text = "完成全部训练才可离开。";
        }
        graphics.drawString(text, 45, 6, kind20);
        drawStaticLayer(13, 0, dy * 2, 42);
        graphics.setColor(highlightColor);
        graphics.setClip(20, 40, 135, 40);
        drawOutlinedText("教学训练", centerX, 60, 12184385, 0, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(images[kind10][11], 168, 74, kind20);
        graphics.setColor(16379313);
        // The marker row uses 12-pixel steps, one pixel higher for row 7.
        if (state.trainingCursor == 7) {
            graphics.fillRect(168, 76 + 12 * state.trainingCursor, 3, 12);
        } else {
            graphics.fillRect(168, 77 + 12 * state.trainingCursor, 3, 12);
        }
        if (state.trainingDetail) {
            drawPanel(40, 4, 130, 180, kind20);
            if (state.trainingPage == 0) {
                graphics.setColor(0);
                graphics.drawString("教学简介：", 42, 8, kind20);
                drawWrappedText(graphics, GameData.trainingTexts[base + 1], 42, 24, 125, 160, 0);
            } else if (state.trainingPage == 1) {
                graphics.setColor(0);
                graphics.drawString("教学目标：", 42, 8, kind20);
                drawWrappedText(graphics, GameData.trainingTexts[base + 2], 42, 24, 125, 32, 0);
                graphics.drawString(
                        new StringBuffer().append("完成次数：").append(state.trainingClears[base / 3]).toString(),
                        42, 50, kind20);
                graphics.drawString("训练奖励：", 42, 66, kind20);
                graphics.drawString("声望+10", 66, 82, kind20);
                graphics.drawString("金钱+10", 66, 98, kind20);
                graphics.drawString("保证金：0", 60, 120, kind20);
                graphics.drawString(state.trainingAccepted ? "接受训练" : "放弃训练", 60, 136, kind20);
                graphics.drawImage(images[kind9][16], 43, 137, kind20);
            }
            graphics.drawImage(images[kind20][35], 81, 167, kind20);
            graphics.drawImage(images[kind20][37], 120, 167, kind20);
            graphics.drawString(new StringBuffer().append(state.trainingPage + 1).append("/2").toString(), 104,
                    180, Graphics.BOTTOM | Graphics.HCENTER);
        }
        graphics.drawImage(images[kind9][37], 1, 2, kind20);
        graphics.setColor(16777215);
        graphics.drawString(state.trainingDetail ? "按5键继续 右软键返回" : "上下键切换训练！", 20, 208,
                Graphics.BOTTOM | Graphics.LEFT);
        if (!state.sliding && !state.trainingDetail) {
            drawButtons("", "cancel");
        }
    }

    /**
     * Training card with triplets in trainingTexts like missions: name at row, intro at row + 1
     * and goal at row + 2, and fixed rewards.
     */
    public void drawTrainingCard(int row, int baseX, int baseY) {
        int cat = row / 3;
        graphics.setClip(0, 67, screenWidth, 116);
        drawBorderedPanel(4 + baseX, 74 + baseY, 160, 100, 4336150, 2494223, 1);
        graphics.setClip(0, 67, screenWidth, 116);
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("№ ").append(cat < 10 ? "0" : "").append(cat)
                .append(" ").append(GameData.trainingTexts[row]).toString(), 9 + baseX, 80 + baseY, kind20);
        graphics.drawString("训练目标：", 9 + baseX, 96 + baseY, kind20);
        drawWrappedText(graphics, GameData.trainingTexts[row + 2], baseX + 9, baseY + 112, 150, 32, 0);
        graphics.drawString("声望+10", 12 + baseX, 138 + baseY, kind20);
        graphics.drawString("金钱+10", 80 + baseX, 138 + baseY, kind20);
        graphics.drawString("训练等级：", 9 + baseX, 152 + baseY, kind20);
        graphics.drawImage(images[kind9][state.faction], 82, 155 + baseY, kind20);
        if (state.trainingClears[cat] > 0) {
            graphics.setColor(255);
            graphics.drawString(new StringBuffer().append("完成").append(state.trainingClears[cat]).append("次")
                    .toString(), 120 + baseX, 80 + baseY, kind20);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Purchase menu of five entries 30 pixels apart; the selected entry is drawn again in its
     * highlight color over the normal one.
     */
    public void drawShop() {
        drawStaticLayer(0, 0, 0, 0);
        drawStaticLayer(2, 0, state.tick % 16, -20);
        drawStaticLayer(2, 0, -state.tick % 16, screenHeight - 30);
        graphics.drawImage(images[kind9][43], 1, 2, kind20);
        drawPanel(40, 4, 130, 20, kind20);
        String[] items = new String[]{"购买回血饮料", "购买金钱", "购买勋章", "购买无限子弹", "返回基地"};
        graphics.setColor(0);
        graphics.drawString("购买菜单", centerX, 6, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16379313);
        for (int i = 0; i < items.length; ++i) {
            drawStaticLayer(13, 0, 0, 35 + 30 * i);
            graphics.drawString(items[i], centerX - 40, 40 + 30 * i, kind20);
        }
        // The product is positive only when all eight trainings have a positive clear count;
        // return-to-base is greyed unless that holds, no mission is taken and the map is not 1.
        if (state.trainingClears[0] * state.trainingClears[1] * state.trainingClears[2] * state.trainingClears[3] * state.trainingClears[4] * state.trainingClears[5] * state.trainingClears[6] * state.trainingClears[7] <= 0 ||
                state.missionId >= 0 || state.mapId == 1) {
            graphics.setColor(8947848);
            graphics.drawString(items[4], centerX - 40, 160, kind20);
        }
        if (state.infiniteAmmo) {
            graphics.setColor(8947848);
            graphics.drawString(items[3], centerX - 40, 130, kind20);
        }
        graphics.setColor(11927318);
        graphics.drawString(items[state.shopMenuIndex], centerX - 40, 40 + 30 * state.shopMenuIndex, kind20);
        graphics.setColor(11184891);
        String[] descs = new String[]{"生命25%以下自动补血", "游戏内通用货币", "夜总会及专家强化必备用品",
                "永久获得无限子弹", "返回佣兵基地"};
        if (state.faction == 1) {
            descs[4] = "返回佣兵基地";
        } else {
            descs[4] = "返回黑帮基地";
        }
        graphics.drawString(descs[state.shopMenuIndex], centerX, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        drawButtons("ok", "cancel");
    }

    /**
     * Paid item sheet: description, extra rewards and price by item. Item 11 shows only its text
     * lower down, and the left soft key reads send or return-to-base.
     */
    public void drawSmsMenu() {
        clearScreen();
        String[] ss = new String[]{
                "立即让角色满血复活！",
                "永久开启当前区域和区域内全部任务。",
                "立即开启本能力全部升级上限！",
                "立即开启本强化能力全部升级上限！",
                "正版激活！永久开启监狱区和区域内全部任务。开放自由城，特许在城中自由行动！",
                "立即使本能力提升一级!",
                "立即开启生命等级全部升级上限！",
                "立即获得相当于30条初级生命的回血饮料|（生命25%以下自动补血）",
                "立即获得金钱10000。",
                "立即获得10枚勋章，勋章是夜总会和专家强化的必备道具。",
                "永久获得无限子弹！从此纵横自由城！",
                "立即传送回基地,收取金钱100。"
        };
        drawPanel(5, 4, screenWidth - 10, 178, 2000);
        byte row = 0;
        // smsRewards holds two values per item, money (multiplied by 1000) and medals; the medal
        // row moves up when there is no money row.
        if (GameData.smsRewards[state.smsItem * 2 + 0] > 0) {
            graphics.drawImage(images[kind9][15], 12, 95 + row * 18, kind20);
            drawNumber(GameData.smsRewards[state.smsItem * 2 + 0] * 1000, 30, 95 + row * 18 + 4, kind20);
            ++row;
        }
        if (GameData.smsRewards[state.smsItem * 2 + 1] > 0) {
            graphics.drawImage(images[kind29][19], 12, 95 + row * 18, kind20);
            drawNumber(GameData.smsRewards[state.smsItem * 2 + 1], 30, 95 + row * 18 + 4, kind20);
        }
        if (state.smsItem != 11) {
            drawWrappedText(graphics, ss[state.smsItem], 5, 6, screenWidth - 10, 55, 0);
            graphics.fillRect(10, screenHeight - 138, screenWidth - 20, 1);
            graphics.fillRect(10, screenHeight - 60, screenWidth - 20, 1);
            graphics.drawString("额外获赠：", 8, screenHeight - 135, kind20);
            // Prices by item: 1, 2, 3, 6, 7, 8 and 9 need two messages, 4 and 10 need four, and
            // the others need one.
            if (state.smsItem == 1 || state.smsItem == 2 || state.smsItem == 3 || state.smsItem == 6 || state.smsItem == 7 ||
                    state.smsItem == 8 || state.smsItem == 9) {
                graphics.drawString("资费2元（需发短信2条）", 8, screenHeight - 56, kind20);
            } else if (state.smsItem == 4 || state.smsItem == 10) {
                graphics.drawString("资费4元（需发短信4条）", 8, screenHeight - 56, kind20);
            } else {
                graphics.drawString("资费1元（需发短信1条）", 8, screenHeight - 56, kind20);
            }
            graphics.drawString("不含通信费", 8, screenHeight - 41, kind20);
        } else {
            drawWrappedText(graphics, ss[state.smsItem], 5, 100, screenWidth - 10, 55, 0);
        }
        graphics.setColor(16379313);
        if (state.smsItem != 11) {
            graphics.drawString("发送", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString("回基地", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        graphics.drawString("返回", screenWidth, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Message status screen: 1 sending, 2 failed, 3 succeeded. For multi-message items a success
     * that has not reached the required count (four for items 4 and 10, two for the others) asks
     * to send again with ok and cancel. The cancel key is drawn unless sending is in progress.
     */
    public void drawSmsConfirm() {
        clearScreen();
        graphics.setColor(16379313);
        String[] ss = new String[]{"", "", ""};
        if (state.smsStatus == 1) {
            ss[0] = "短信发送中！";
            ss[1] = "";
            ss[2] = "";
        }
        if (state.smsStatus == 2) {
            ss[0] = "短信发送失败！";
            ss[1] = "";
            ss[2] = "";
        }
        if (state.smsItem == 0 || state.smsItem == 5) {
            if (state.smsStatus == 3) {
                ss[0] = "短信发送成功！";
                ss[1] = "";
                ss[2] = "";
            }
            drawButtons("", "cancel");
        }
        if (state.smsItem == 4 || state.smsItem == 10) {
            if (state.smsStatus == 3 && state.smsSent[state.smsItem] != 4) {
                ss[0] = new StringBuffer().append("您已经花费了").append(state.smsSent[state.smsItem]).append("元，只需").toString();
                ss[1] = new StringBuffer().append("再发送").append(4 - state.smsSent[state.smsItem])
                        .append("条短信即可购买").toString();
                ss[2] = "成功，是否发送？";
            }
            if (state.smsStatus == 3 && state.smsSent[state.smsItem] == 4) {
                ss[0] = "短信发送成功！";
                ss[1] = "";
                ss[2] = "";
            }
            if (state.smsStatus == 3 && state.smsSent[state.smsItem] != 4) {
                drawButtons("ok", "cancel");
            }
        }
        if (state.smsItem == 6 || state.smsItem == 7 || state.smsItem == 8 || state.smsItem == 9) {
            if (state.smsStatus == 3 && state.smsSent[state.smsItem] != 2) {
                ss[0] = "您已经花费了1元，只需";
                ss[1] = "再发送1条短信即可购买";
                ss[2] = "成功，是否发送？";
            }
            if (state.smsStatus == 3 && state.smsSent[state.smsItem] == 2) {
                ss[0] = "短信发送成功！";
                ss[1] = "";
                ss[2] = "";
            }
            if (state.smsStatus == 3 && state.smsSent[state.smsItem] != 2) {
                drawButtons("ok", "cancel");
            }
        }
        if (state.smsItem == 1) {
            if (state.smsStatus == 3 && state.areaSmsSent[state.missionArea] != 2) {
                ss[0] = "您已经花费了1元，只需";
                ss[1] = "再发送1条短信即可购买";
                ss[2] = "成功，是否发送？";
            }
            if (state.smsStatus == 3 && state.areaSmsSent[state.missionArea] == 2) {
                ss[0] = "短信发送成功！";
                ss[1] = "";
                ss[2] = "";
            }
            if (state.smsStatus == 3 && state.areaSmsSent[state.missionArea] != 2) {
                drawButtons("ok", "cancel");
            }
        }
        if (state.smsItem == 2) {
            if (state.smsStatus == 3 && state.skillSmsSent[state.selectedSkill] != 2) {
                ss[0] = "您已经花费了1元，只需";
                ss[1] = "再发送1条短信即可购买";
                ss[2] = "成功，是否发送？";
            }
            if (state.smsStatus == 3 && state.skillSmsSent[state.selectedSkill] == 2) {
                ss[0] = "短信发送成功！";
                ss[1] = "";
                ss[2] = "";
            }
            if (state.smsStatus == 3 && state.skillSmsSent[state.selectedSkill] != 2) {
                drawButtons("ok", "cancel");
            }
        }
        if (state.smsItem == 3) {
            if (state.smsStatus == 3 && state.expertSmsSent[state.selectedSkill] != 2) {
                ss[0] = "您已经花费了1元，只需";
                ss[1] = "再发送1条短信即可购买";
                ss[2] = "成功，是否发送？";
            }
            if (state.smsStatus == 3 && state.expertSmsSent[state.selectedSkill] == 2) {
                ss[0] = "短信发送成功！";
                ss[1] = "";
                ss[2] = "";
            }
            if (state.smsStatus == 3 && state.expertSmsSent[state.selectedSkill] != 2) {
                drawButtons("ok", "cancel");
            }
        }
        for (int i = 0; i < ss.length; ++i) {
            graphics.drawString(ss[i], centerX, 40 + i * 18, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (state.smsStatus != 1) {
            drawButtons("", "cancel");
        }
    }
}
