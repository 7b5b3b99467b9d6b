/*
 * Plays the training ground through real key presses and direct GameState calls. The tests open
 * the instructor's menu, start a training, do or fail its steps, then check rewards, clears and
 * the return to the field. walkTo holds a direction key while polling the player's x, then waits
 * two frames so the release is handled before the next check. The test that marks every training
 * cleared zeroes them again afterwards, because the game and its state are shared by every test of
 * the class.
 */
package app.engine.core;

import game.GameTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TrainingTest extends GameTest {

    /** Walks until the player's x passes the given one. */
    static void walkTo(int x) throws InterruptedException {
        // The direction depends on where the player stands. The walk stops once x reaches or
        // passes the target, or after about two seconds of 5 ms polls, and it does not assert that
        // the target was reached.
        int key = state.player.x < x ? RIGHT : LEFT;
        canvas.keyPressed(key);
        for (int i = 0; i < 400 && (key == RIGHT ? state.player.x < x : state.player.x > x); ++i) {
            Thread.sleep(5);
        }
        canvas.keyReleased(key);
        waitFrames(2);
    }

    @Test
    public void walkingTrainingFromTheInstructorToItsReward() throws Exception {
        newGameToField(false);
        int reputation = state.reputation;
        int money = state.money;
        walkTo(190);
        // At x 190, FIRE opens the training menu; DOWN slides the list over some frames to row 1,
        // and UP slides it back to row 0.
        press(FIRE);
        assertEquals(GameState.TRAINING, state.screenState);
        press(DOWN);
        assertTrue(state.sliding);
        waitFrames(10);
        assertFalse(state.sliding);
        assertEquals(1, state.trainingRow);
        press(UP);
        waitFrames(10);
        assertEquals(0, state.trainingRow);
        // FIRE opens the detail of row 0, a second FIRE turns to its page 1, and a third starts
        // training 0 with its story 74.
        press(FIRE);
        assertTrue(state.trainingDetail);
        press(FIRE);
        assertEquals(1, state.trainingPage);
        press(FIRE);
        assertEquals(GameState.STORY, state.screenState);
        assertEquals(74, state.storyId);
        press(CANCEL);
        assertEquals(GameState.FIELD, state.screenState);
        assertTrue(state.tutorial);
        assertEquals(0, state.trainingId);
        // Walking past x 120 moves trainingStep to 1. Walking past 260 ends the training with 10
        // reputation, 10 money, a first clear of training 0 and area title 23.
        walkTo(120);
        assertEquals(1, state.trainingStep);
        walkTo(260);
        assertFalse(state.tutorial);
        assertNull(state.tutorialActors);
        assertEquals(reputation + 10, state.reputation);
        assertEquals(money + 10, state.money);
        assertEquals(1, state.trainingClears[0]);
        assertEquals(23, state.areaTitleId);
    }

    @Test
    public void aStepNotDoneDoesNotAdvanceAndGivingUpEndsTheTraining() throws Exception {
        if (state.player == null) {
            newGameToField(false);
        }
        synchronized (state) {
            state.startTraining(4);
            state.setScreen(GameState.FIELD);
        }
        // In training 4, KEY9 must leave the step at 0 and KEY7 must advance it.
        press(KEY9);
        waitFrames(8);
        assertEquals("a right dodge is not the left one", 0, state.trainingStep);
        press(KEY7);
        waitFrames(8);
        assertEquals(1, state.trainingStep);
        // OK, LEFT, OK gives up the training: no clear is counted and the field shows its markers
        // again.
        press(OK);
        press(LEFT);
        press(OK);
        assertFalse(state.tutorial);
        assertEquals(0, state.trainingClears[4]);
        assertEquals(GameState.FIELD, state.screenState);
        assertTrue("the doors show again", state.showMarkers);
    }

    @Test
    public void leavingTheTrainingGroundEndsTheTraining() throws Exception {
        if (state.player == null) {
            newGameToField(false);
        }
        synchronized (state) {
            // Every training is marked cleared before the walk from x 300 to 340 onto map 1, as
            // MenuTest's door test also does. The clears are zeroed afterwards so later tests in
            // this class start from none.
            state.trainingClears = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
            state.startTraining(2);
            state.setScreen(GameState.FIELD);
            state.player.x = 300;
        }
        walkTo(340);
        FieldTest.waitForMap(1);
        assertFalse(state.tutorial);
        assertEquals(-1, state.trainingId);
        synchronized (state) {
            state.trainingClears = new int[8];
        }
    }

    @Test
    public void theDummyCountsOnlyBlowsThatReachIt() throws Exception {
        if (state.player == null) {
            newGameToField(false);
        }
        synchronized (state) {
            state.startTraining(1);
            state.setScreen(GameState.FIELD);
            // Direction 0 is the one that walking right gives. From x 180 the blow falls short; at
            // 260 facing 1 it goes the wrong way; at 260 facing 0, two blows count.
            state.player.x = 180;
            state.player.direction = 0;
            state.strike(0);
            assertEquals("out of reach", 0, state.tutorialCount);
            state.player.x = 260;
            state.player.direction = 1;
            state.strike(0);
            assertEquals("facing away", 0, state.tutorialCount);
            state.player.direction = 0;
            state.strike(0);
            state.strike(0);
            assertEquals(2, state.tutorialCount);
            state.setScreen(GameState.FIELD);
        }
        // The third blow by key 5: beside the dummy it strikes, the instructor does not answer.
        press(FIRE);
        waitFrames(5);
        assertEquals(GameState.FIELD, state.screenState);
        // The third blow alone brings the first clear of training 1, and the screen stays on the
        // field.
        assertEquals(1, state.trainingClears[1]);
    }
}
