/*
 * Walks the startup path from the sound prompt to the menu and the settings screen. It checks that
 * every stage's image set was loaded, that FIRE does not answer the prompt, that OK does not leave
 * the title, and that the volume stays within 0 to 9.
 */
package game;

import app.engine.core.GameState;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BootTest extends GameTest {

    @Test
    public void splashLoadingSoundPromptTitleAndMenu() throws Exception {
        // The base class waited through the splash and the loading: every stage's set is in.
        for (int i = 0; i < canvas.stageIds.length; ++i) {
            assertNotNull("set " + canvas.stageIds[i], canvas.images[canvas.stageIds[i]]);
        }
        press(FIRE);
        assertEquals(GameState.SOUND, state.screenState);
        press(OK);
        assertEquals(GameState.TITLE, state.screenState);
        press(OK);
        assertEquals(GameState.TITLE, state.screenState);
        press(FIRE);
        assertEquals(GameState.MENU, state.screenState);
        // Settings: the volume moves at once and is kept in its record.
        press(RIGHT, 2);
        press(FIRE);
        assertEquals(GameState.SETTINGS, state.screenState);
        int volume = state.volume;
        press(RIGHT);
        assertEquals(volume + 1, state.volume);
        // Ten more presses stop at 9 and twelve LEFT presses stop at 0, so the volume is clamped
        // at both ends.
        press(RIGHT, 10);
        assertEquals(9, state.volume);
        press(LEFT, 12);
        assertEquals(0, state.volume);
        press(RIGHT, 3);
        // A fresh GameState reads 3, so each change is written to the record store, which this JVM
        // keeps in memory.
        assertEquals(3, new GameState(canvas, 176, 208, GameMIDlet.instance).volume);
        press(CANCEL);
        assertEquals(GameState.MENU, state.screenState);
        waitFrames(3);
        assertTrue(state.tick > 0);
    }
}
