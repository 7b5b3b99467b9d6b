/*
 * Walks the start menu and its save handling: entry order and wrapping, a continue entry that does
 * nothing without a save, the help pages, both answers of the reset prompt, continuing from a
 * save, pausing on hideNotify, and a door that still leads on after a pause. The entries run 0 new
 * game, 1 continue, 2 settings, 3 help, 4 about and 5 exit.
 */
package game;

import app.engine.core.GameState;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameTest {

    @Test
    public void menuWalksItsEntriesAndGreysContinueWithoutSave() throws Exception {
        toMenu();
        assertFalse(state.hasProgress);
        press(RIGHT);
        assertEquals(1, state.menuIndex);
        press(OK);
        assertEquals("continue without a save does nothing", GameState.MENU, state.screenState);
        press(LEFT, 2);
        // From entry 1, two LEFT presses pass 0 and wrap to 5.
        assertEquals("left wraps to exit", 5, state.menuIndex);
        press(LEFT, 2);
        press(FIRE);
        assertEquals(GameState.HELP, state.screenState);
        // Five RIGHT presses stop at page 3, the last help page, and LEFT goes back to 2.
        press(RIGHT, 5);
        assertEquals(3, state.chapterPage);
        press(LEFT);
        assertEquals(2, state.chapterPage);
        press(CANCEL);
        press(RIGHT);
        press(OK);
        assertEquals(GameState.ABOUT, state.screenState);
        // FIRE does not leave the about screen; CANCEL returns to the menu, and CANCEL again goes
        // to the title.
        press(FIRE);
        assertEquals(GameState.ABOUT, state.screenState);
        press(CANCEL);
        assertEquals(GameState.MENU, state.screenState);
        press(CANCEL);
        assertEquals(GameState.TITLE, state.screenState);
    }

    @Test
    public void newGameSavesAndContinueLoadsOntoTheBase() throws Exception {
        newGameToField(true);
        assertEquals("gang side", 2, state.faction);
        assertEquals(41, state.playerPortrait);
        assertTrue(state.hasProgress);
        int x = state.player.x;
        hold(RIGHT, 5);
        assertTrue("walks right", state.player.x > x);
        assertEquals(0, state.player.direction);
        hold(LEFT, 3);
        assertEquals(1, state.player.direction);
        // Not saved: continue brings back what the end of the opening stored.
        synchronized (state) {
            state.money = 1234;
        }
        toMenu();
        // A new game with a save asks first; "no" keeps the save.
        press(FIRE);
        assertEquals(GameState.RESET, state.screenState);
        // Here OK answers no and keeps the save. Continue then loads map 1, faction 2 and the 500
        // money that the opening stored, not the 1234 set in memory.
        press(OK);
        assertEquals(GameState.MENU, state.screenState);
        assertTrue(state.hasProgress);
        press(RIGHT);
        press(OK);
        assertEquals(GameState.FIELD, state.screenState);
        assertEquals(1, state.mapId);
        assertEquals(2, state.faction);
        assertEquals(500, state.money);
    }

    @Test
    public void resetPromptYesDeletesTheSave() throws Exception {
        newGameToField(false);
        assertEquals(1, state.faction);
        assertEquals(500, state.money);
        toMenu();
        press(FIRE);
        press(LEFT);
        press(OK);
        // Yes wipes the save and the money and opens the board. Three RIGHT presses reach its last
        // page, where FIRE starts story 86.
        assertEquals(GameState.BOARD, state.screenState);
        assertFalse(state.hasProgress);
        assertEquals(0, state.money);
        press(RIGHT, 3);
        assertEquals(state.lastPage, state.page);
        press(FIRE);
        assertEquals(GameState.STORY, state.screenState);
        assertEquals(86, state.storyId);
    }

    @Test
    public void pauseSavesTheScreenAndAnyKeyReturns() throws Exception {
        toMenu();
        press(RIGHT, 2);
        press(OK);
        // hideNotify pauses the settings screen, and a second call keeps the pause. KEY7 then
        // returns to settings, not to the pause.
        canvas.hideNotify();
        assertEquals(GameState.PAUSE, state.screenState);
        canvas.hideNotify();
        assertEquals(GameState.PAUSE, state.screenState);
        press(KEY7);
        assertEquals(GameState.SETTINGS, state.screenState);
    }

    @Test
    public void aDoorLeadsOnAfterAPauseDuringItsCurtain() throws Exception {
        newGameToField(false);
        synchronized (state) {
            state.trainingClears = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
            state.player.x = 320;
        }
        canvas.keyPressed(RIGHT);
        // RIGHT is held from x 320 until skyPhase turns nonzero, and the game is paused while the
        // door's curtain runs.
        for (int i = 0; i < 300 && state.skyPhase == 0; ++i) {
            Thread.sleep(5);
        }
        canvas.keyReleased(RIGHT);
        canvas.hideNotify();
        // Waits up to three seconds for skyPhase to return to 0 before KEY7 resumes; map 1 must
        // then be reached within a second.
        for (int i = 0; i < 300 && state.skyPhase > 0; ++i) {
            Thread.sleep(10);
        }
        press(KEY7);
        for (int i = 0; i < 100 && state.mapId != 1; ++i) {
            Thread.sleep(10);
        }
        assertEquals("the door led on", 1, state.mapId);
        assertEquals(GameState.FIELD, state.screenState);
        // Leaves no save behind: yes at the reset prompt.
        toMenu();
        press(FIRE);
        press(LEFT);
        press(OK);
    }
}
