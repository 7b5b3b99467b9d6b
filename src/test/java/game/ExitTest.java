/*
 * Checks that the menu's exit entry, reached by LEFT wrapping from index 0 to 5, stops the canvas
 * loop and lets GameMIDlet clear its instance within about two seconds.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExitTest extends GameTest {

    @Test
    public void exitEntryEndsTheLoopAndTheMidlet() throws Exception {
        toMenu();
        press(LEFT);
        press(OK);
        assertTrue(canvas.stopped);
        for (int i = 0; i < 100 && GameMIDlet.instance != null; ++i) {
            Thread.sleep(20);
        }
        assertNull("exitApp ran", GameMIDlet.instance);
    }
}
