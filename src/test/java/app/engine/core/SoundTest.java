/*
 * Checks that answering the sound prompt with OK starts a music player, and that shutdown both
 * drops state.music and closes that same player.
 */
package app.engine.core;

import game.GameTest;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SoundTest extends GameTest {

    @Test
    public void musicPlaysAfterYesAndClosesOnShutdown() throws Exception {
        press(OK);
        assertNotNull(state.music);
        // Kept in a local because shutdown clears state.music, yet the player's closed state must
        // still be read afterwards.
        Player music = state.music;
        assertEquals(Player.STARTED, music.getState());
        state.shutdown();
        assertNull(state.music);
        assertEquals(Player.CLOSED, music.getState());
    }
}
