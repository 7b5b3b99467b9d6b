/*
 * Shares one started game, with its canvas and state, among all tests of a class through static
 * fields. press sends a press and a release at once, and tests read state straight after it. hold,
 * waitFrames and waitForScreen let the game loop run by polling every 10 ms. Frames are measured
 * from state.tick through frameCount, which must be polled often because tick restarts with each
 * screen. toMenu and newGameToField build on these helpers to reach the menu or the training
 * ground from any point after the sound prompt.
 */
package game;

import app.engine.core.GameState;

import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts GameMIDlet on MicroEmulator's headless device once per test class (each class runs in
 * its own JVM) and presses keys through MainCanvas as a user would.
 */
public abstract class GameTest {
    // Key codes of the MainCanvas key mapping.
    protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = 53, OK = -6, CANCEL = -7, KEY0 = 48,
            KEY1 = 49, KEY3 = 51, KEY7 = 55, KEY9 = 57;

    protected static MainCanvas canvas;
    protected static GameState state;

    @BeforeClass
    public static void startGame() throws Exception {
        // Later calls in the same JVM do nothing, so the game starts only once.
        if (canvas != null) {
            return;
        }
        // Records live only in memory, so each JVM starts with no save. The system class loader
        // lets the test read the same static GameMIDlet.instance that the emulator created.
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "game.GameMIDlet"});
        canvas = GameMIDlet.instance.screen;
        state = canvas.state;
        waitForScreen(GameState.SOUND);
    }

    protected static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    protected static void press(int key, int times) {
        for (int i = 0; i < times; ++i) {
            press(key);
        }
    }

    /** Holds a key down for some frames of the game loop. */
    protected static void hold(int key, int frames) throws InterruptedException {
        canvas.keyPressed(key);
        waitFrames(frames);
        canvas.keyReleased(key);
    }

    protected static void waitFrames(int frames) throws InterruptedException {
        int end = frameCount() + frames;
        while (frameCount() < end) {
            Thread.sleep(10);
        }
    }

    private static int lastTick;
    private static int frames;

    /** Frames seen so far, counted through tick, which restarts with every screen. */
    protected static int frameCount() {
        synchronized (state) {
            int t = state.tick;
            // When tick drops below the last read, the screen has changed and counting resumes
            // from the new tick: a last read of 40 followed by 3 adds 3, while 40 followed by 45
            // adds 5. Frames run between the last read and the restart are not counted.
            frames += t >= lastTick ? t - lastTick : t;
            lastTick = t;
            return frames;
        }
    }

    protected static void waitForScreen(int screen) throws InterruptedException {
        // Polls for about ten seconds before failing.
        for (int i = 0; i < 1000 && state.screenState != screen; ++i) {
            Thread.sleep(10);
        }
        assertEquals("screen", screen, state.screenState);
    }

    /** From the sound prompt or anywhere after it, to the start menu. */
    protected static void toMenu() throws InterruptedException {
        // From the sound prompt, CANCEL answers it and FIRE passes the title. From anywhere else,
        // the screen and menu index are set straight to the menu's first entry.
        if (state.screenState == GameState.SOUND) {
            press(CANCEL);
            press(FIRE);
        }
        synchronized (state) {
            state.screenState = GameState.MENU;
            state.menuIndex = 0;
        }
    }

    /** A new game from the menu, through the intro and the opening scenes, onto the training ground. */
    protected static void newGameToField(boolean gang) throws InterruptedException {
        toMenu();
        press(FIRE);
        // With a save, the reset prompt comes first, and LEFT then OK deletes the save.
        if (state.screenState == GameState.RESET) {
            press(LEFT);
            press(OK);
        }
        waitForScreen(GameState.BOARD);
        press(CANCEL);
        waitForScreen(GameState.STORY);
        press(OK);
        // RIGHT at the opening choice gives faction 2, as MenuTest shows; without it the faction
        // is 1.
        if (gang) {
            press(RIGHT);
        }
        press(OK);
        press(CANCEL);
        waitForScreen(GameState.FIELD);
        waitFrames(2);
        // Two frames after the field appears, the player must be on map 0.
        if (state.mapId != 0) {
            fail("not on the training ground");
        }
    }
}
