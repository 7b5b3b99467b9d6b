/*
 * Drives story scenes: it starts them directly through GameState, steps lines and answers two-way
 * prompts with key presses, then checks the flags, rewards and screens each answer leads to. All
 * tests share the one running game, so the setup begins a new game only when no player exists yet.
 * State is edited inside synchronized (state), so code that locks on it, as frameCount does, sees
 * each group of changes at once. Prompts are found with toLine by their dialogue id rather than by
 * counting presses.
 */
package app.engine.core;

import game.GameTest;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoryTest extends GameTest {

    @Before
    public void inAGame() throws Exception {
        if (state.player == null) {
            newGameToField(false);
        }
    }

    /** Presses ok until the scene's line is the given dialogue id. */
    static void toLine(int id) {
        // Presses OK at most ten times. The loop stops on the id in either sign, but the assertion
        // passes only when the stored entry is the positive id.
        for (int i = 0; i < 10 && Math.abs(GameData.storyScripts[state.storyId][state.storyLine]) != id; ++i) {
            press(OK);
        }
        assertEquals(id, GameData.storyScripts[state.storyId][state.storyLine]);
    }

    @Test
    public void unmaskingChoiceRevealsTheName() throws Exception {
        synchronized (state) {
            state.identityRevealed = false;
            state.startStory(21);
        }
        int line = state.storyLine;
        // Before the prompt, RIGHT must leave storyChoice at 0, and OK must move exactly one line
        // on.
        press(RIGHT);
        assertEquals("no choice before the prompt", 0, state.storyChoice);
        press(OK);
        assertEquals(line + 1, state.storyLine);
        toLine(124);
        // At prompt 124, RIGHT moves the cursor to choice 1 and LEFT brings it back, so OK takes
        // the left answer; that answer reveals the name and returns to the field.
        press(RIGHT);
        assertEquals(1, state.storyChoice);
        press(LEFT);
        press(OK);
        assertTrue(state.identityRevealed);
        assertEquals(GameState.FIELD, state.screenState);
    }

    @Test
    public void choicesLastAndSkippingTakesTheCursorsSide() {
        // Every step runs inside one lock and calls handleKeyPress directly, so no frame of the
        // loop falls between steps and no waiting is needed.
        synchronized (state) {
            int reputation = state.reputation;
            int medals = state.medals;
            state.startStory(34);
            // From the scene's first line no choice has been made, and the test expects the left
            // answer's 50 reputation.
            state.handleKeyPress(6);
            assertEquals("skipped: the left answer", reputation + 50, state.reputation);
            state.startStory(34);
            state.storyLine = 8;
            state.handleKeyPress(3);
            state.handleKeyPress(5);
            assertEquals(medals + 3, state.medals);
            state.startStory(21);
            state.storyLine = 8;
            state.handleKeyPress(3);
            state.handleKeyPress(6);
            assertFalse("let go: the name stays hidden", state.identityRevealed);
        }
    }

    @Test
    public void mainMissionHasItsNarrationAndStagedFight() throws Exception {
        synchronized (state) {
            // Mission 0 at difficulty 0, placed on map 8 at 100, 160, must open a battle in mode 0
            // with page set 1 on map 8; FIRE then shows its narration, story 0.
            state.missionId = 0;
            state.activeDifficulty = 0;
            state.placeOnMap(8, 100, 160);
        }
        assertEquals(GameState.BATTLE, state.screenState);
        assertEquals(0, state.battleMode);
        assertEquals(1, state.battlePageSet);
        assertEquals(8, state.battleMap);
        press(FIRE);
        assertEquals(GameState.STORY, state.screenState);
        assertEquals(0, state.storyId);
        press(CANCEL);
        synchronized (state) {
            // The test expects a countdown of 0, goal progress of 6 and boss state 3 to bring on
            // the staged fight, battle mode 1, without playing the mission out.
            state.countdown = 0;
            state.goalProgress = 6;
            state.bossState = 3;
        }
        waitForScreen(GameState.BATTLE);
        assertEquals(1, state.battleMode);
        // The gap between the first two actors is taken here and must shrink within ten frames.
        int gap = state.battleActors[1].x - state.battleActors[0].x;
        waitFrames(10);
        assertTrue("they close in", state.battleActors[1].x - state.battleActors[0].x < gap);
        waitForScreen(GameState.STORY);
        // The staged fight ends in story 37, shown inside the battle; leaving it goes to the
        // result screen and clears storyInBattle.
        assertEquals(4, state.battleActors[1].action);
        assertTrue(state.storyInBattle);
        assertEquals(37, state.storyId);
        press(CANCEL);
        assertEquals(GameState.RESULT, state.screenState);
        assertFalse(state.storyInBattle);
    }

    @Test
    public void lastMainMissionEndsInTheEndingThenTheTitle() throws Exception {
        synchronized (state) {
            // Faction 2 with result mission 35 on the result screen leads through scenes 82, 83
            // and 85, and each prompt is answered with the right-hand choice.
            state.faction = 2;
            state.resultMission = 35;
            state.setScreen(GameState.RESULT);
        }
        press(OK);
        assertEquals(82, state.storyId);
        toLine(214);
        press(RIGHT);
        press(OK);
        assertEquals(83, state.storyId);
        press(CANCEL);
        press(CANCEL);
        assertEquals(85, state.storyId);
        toLine(218);
        press(RIGHT);
        press(OK);
        assertEquals(GameState.ENDING, state.screenState);
        byte[] pages = state.endingPageSets[1];
        assertEquals(pages.length - 1, state.lastPage);
        byte[] answers = state.endingPages[pages[pages.length - 1]];
        // The answers page points into the last eight lines of endingText. With 20 lines, first is
        // 12, and entries 0, 1 and 3 must be 13, 14 and 19.
        int first = GameData.endingText.length - 8;
        assertEquals(first + 1, answers[0]);
        assertEquals(first + 2, answers[1]);
        assertEquals(first + 7, answers[3]);
        // After five RIGHT presses, FIRE opens the ending image; 32 frames later, FIRE moves on to
        // the epilogue.
        press(RIGHT, 5);
        press(FIRE);
        assertEquals(GameState.ENDING_IMAGE, state.screenState);
        waitFrames(32);
        press(FIRE);
        assertEquals(GameState.EPILOGUE, state.screenState);
        // OK leaves the epilogue only from its last page, which is reached by pressing RIGHT once
        // per page.
        press(OK);
        assertEquals("通关 only on the last page", GameState.EPILOGUE, state.screenState);
        press(RIGHT, GameData.epiloguePages.length);
        press(OK);
        assertEquals(GameState.TITLE, state.screenState);
    }
}
