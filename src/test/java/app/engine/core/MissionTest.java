/*
 * Plays missions from the base's clerk to their end and checks the unlock and goal rules in
 * GameState. The @Before method gives every test the same start: trainings cleared, reputation 80,
 * 1000 money, no mission taken, fresh completion and SMS counters, standing by the clerk on map 1.
 * accept walks the clerk's menus to take a mission, toTheFight brings the player to the mission's
 * target so its opening scene plays, and fight wins the fight by capping enemy hp; tests call them
 * in that order. The last three tests call GameState methods directly under its lock instead of
 * pressing keys.
 */
package app.engine.core;

import game.GameTest;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MissionTest extends GameTest {

    @Before
    public void atTheBase() throws Exception {
        // Started once; later tests reuse the game and rely on the resets below.
        if (state.player == null) {
            newGameToField(false);
        }
        synchronized (state) {
            for (int i = 0; i < 8; ++i) {
                state.trainingClears[i] = 1;
            }
            state.reputation = 80;
            state.money = 1000;
            state.missionId = -1;
            state.missionActive = false;
            state.missionCompletions = new int[37];
            state.areaSmsSent = new int[6];
            state.smsSent = new int[12];
            state.player.hp = state.player.maxHp;
            state.player.weapon = 5;
            state.player.subWeapon = 1;
            state.difficulty = 0;
            // This spot on map 1 is where FIRE opens the clerk's mission list, as accept expects.
            state.placeOnMap(1, 100, 140);
            state.setScreen(GameState.FIELD);
        }
    }

    /** From the clerk: the mission at the given row of area 0, accepted at the difficulty. */
    static void accept(int row, int difficulty) throws Exception {
        press(FIRE);
        assertEquals(GameState.MISSIONS, state.screenState);
        // Each row step waits 10 frames before the next press; on the detail's page 1 the number
        // of DOWN presses picks the difficulty, and two OKs pass the briefing back to the field.
        for (int i = 0; i < row; ++i) {
            press(DOWN);
            waitFrames(10);
        }
        press(FIRE);
        assertTrue(state.missionDetail);
        press(RIGHT);
        assertEquals(1, state.detailPage);
        press(DOWN, difficulty);
        press(OK);
        assertEquals(GameState.BRIEFING, state.screenState);
        press(OK);
        assertEquals(GameState.FIELD, state.screenState);
    }

    /** To the target on the mission's street, into its fight, past the opening scene. */
    static void toTheFight() throws Exception {
        int m = state.missionId;
        // missionMaps holds two entries per mission and the first, at m * 2, is its street;
        // missionTargets[0][m][1] picks the target marker there, and the player is placed 30 left
        // of that marker's x in entry 9.
        short[] target = GameData.markers[state.missionMaps[m * 2]][state.missionTargets[0][m][1]];
        synchronized (state) {
            state.placeOnMap(state.missionMaps[m * 2], target[9] - 30, 160);
        }
        waitFrames(1);
        // On the mission's street the marker blinks from the first frame; holding right 12 frames
        // walks into the target and opens story m.
        assertTrue(state.markerBlink);
        hold(RIGHT, 12);
        waitForScreen(GameState.STORY);
        assertEquals(m, state.storyId);
        assertTrue(state.missionActive);
        assertTrue("the opening is spoken over its map", state.sceneReady);
        press(CANCEL);
        waitForScreen(GameState.FIELD);
    }

    /** Beats enemies with key 5 until the screen leaves the field. */
    static void fight() throws Exception {
        // Up to 400 rounds, each striking the first living enemy from 20 px to its left facing
        // direction 0; capping its hp at 20 and refilling the player's means a few blows finish it
        // and the player keeps full hp.
        for (int i = 0; i < 400 && state.screenState == GameState.FIELD; ++i) {
            synchronized (state) {
                for (int j = 0; j < state.npcs.length; ++j) {
                    Actor e = state.npcs[j];
                    if (e.hp > 0) {
                        e.hp = Math.min(e.hp, 20);
                        state.player.x = e.x - 20;
                        state.player.y = e.y;
                        state.player.direction = 0;
                        state.player.hp = state.player.maxHp;
                        break;
                    }
                }
            }
            press(FIRE);
            waitFrames(7);
        }
    }

    @Test
    public void acceptedMissionIsWonToTheResult() throws Exception {
        accept(1, 1);
        assertEquals(1, state.missionId);
        // Difficulty 1 takes a deposit of 20% of 140: 1000 - 28 = 972, and state 2 marks the
        // mission as taken.
        assertEquals(1000 - 140 * 20 / 100, state.money);
        assertEquals(2, state.missionStates[1]);
        toTheFight();
        fight();
        assertEquals(GameState.STORY, state.screenState);
        // Winning plays story 38 before the result screen.
        assertEquals(38, state.storyId);
        press(CANCEL);
        assertEquals(GameState.RESULT, state.screenState);
        int[] r = state.missionResult;
        // At difficulty 1 both rewards are scaled by 150%; r[5] is 28, the deposit taken at
        // accept, r[6] adds r[1] and r[3] and is what reputation gains, and r[7] adds r[2], r[4]
        // and the 28.
        assertEquals(1, r[0]);
        assertEquals(GameData.missionRewards[6] * 150 / 100, r[1]);
        assertEquals(GameData.missionRewards[7] * 150 / 100, r[2]);
        assertEquals(28, r[5]);
        assertEquals(r[1] + r[3], r[6]);
        assertEquals(r[2] + r[4] + 28, r[7]);
        assertEquals(80 + r[6], state.reputation);
        // The win counts one completion, sets missionClears[4], and returns the mission to state 1
        // so it can be taken again.
        assertEquals(1, state.missionCompletions[1]);
        assertEquals(1, state.missionClears[4]);
        assertEquals(1, state.missionStates[1]);
        press(OK);
        for (int i = 0; i < 300 && state.mapId != 1; ++i) {
            Thread.sleep(10);
        }
        assertEquals(1, state.mapId);
    }

    @Test
    public void givingUpOnTheStreetOrAtTheFightsStartClearsTheMission() throws Exception {
        accept(1, 0);
        synchronized (state) {
            state.placeOnMap(state.missionMaps[2], 200, 160);
        }
        waitFrames(1);
        assertTrue(state.markerBlink);
        // OK, LEFT, OK on the street gives up, leading to the penalty; after CANCEL the player is
        // back at the base and the marker no longer blinks.
        press(OK);
        press(LEFT);
        press(OK);
        assertEquals(GameState.PENALTY, state.screenState);
        press(CANCEL);
        FieldTest.waitForMap(1);
        assertFalse(state.markerBlink);
        synchronized (state) {
            state.placeOnMap(1, 100, 140);
        }
        accept(1, 0);
        // The second try gives up after the opening scene instead, which must also end the
        // banner's slowed frames.
        toTheFight();
        press(OK);
        press(LEFT);
        press(OK);
        assertEquals("the banner's slow frames end", 0, state.bannerTimer);
    }

    @Test
    public void aTakenMissionAndItsDepositSurviveQuitAndContinue() throws Exception {
        accept(1, 0);
        synchronized (state) {
            // Losing missionId and money in memory only, then continuing from the menu, shows both
            // come back from the save: 1000 - 14 at difficulty 0, with 14 held as deposit.
            state.missionId = -1;
            state.money = 0;
        }
        toMenu();
        press(RIGHT);
        press(OK);
        assertEquals(1, state.missionId);
        assertEquals(2, state.missionStates[1]);
        assertEquals(1000 - 14, state.money);
        assertEquals(14, state.deposit);
    }

    @Test
    public void timeRunningOutFailsToThePenalty() throws Exception {
        accept(3, 0);
        toTheFight();
        synchronized (state) {
            // A zero countdown with goalTargets[1] raised to 3 fails the mission as penalty type
            // 5; the deposit, 10% of missionRewards[15], is not returned and the mission is open
            // again.
            state.countdown = 0;
            state.goalTargets[1] = 3;
        }
        waitForScreen(GameState.PENALTY);
        assertEquals(5, state.penaltyType);
        assertEquals(-1, state.missionId);
        assertEquals("the deposit is lost", 1000 - GameData.missionRewards[15] * 10 / 100, state.money);
        assertEquals(1, state.missionStates[3]);
    }

    @Test
    public void unlockRules() {
        synchronized (state) {
            // Each step changes one input and recomputes: at reputation 0 side mission 1 stays
            // shut and main mission 0 waits for side missions 1 to 6; once those are done it
            // opens, and completing it gives it state 3 and opens mission 8 while mission 7 stays
            // shut.
            state.reputation = 0;
            state.updateMissionStates();
            assertEquals("reputation short", 0, state.missionStates[1]);
            assertEquals("main needs the side missions", 0, state.missionStates[0]);
            state.reputation = 100;
            for (int i = 1; i < 7; ++i) {
                state.missionCompletions[i] = 1;
            }
            state.updateMissionStates();
            assertEquals(1, state.missionStates[0]);
            assertEquals("area 1 closed before the main mission", 0, state.missionStates[8]);
            state.missionCompletions[0] = 1;
            state.updateMissionStates();
            assertEquals(3, state.missionStates[0]);
            assertEquals(1, state.missionStates[8]);
            assertEquals("its main mission waits for its side ones", 0, state.missionStates[7]);
            // areaSmsSent[2] = 2 buys area 2 and opens its main mission 14 without its side
            // missions.
            state.areaSmsSent[2] = 2;
            state.updateMissionStates();
            assertEquals("a bought area opens all", 1, state.missionStates[14]);
            // With main missions 0, 7, 14, 21 and 28 done, 35 still stays shut since only its item
            // opens it; completing 35 leaves 36 at state 4 until smsSent[4] reaches 4, then it is
            // 1.
            for (int i = 0; i < 35; i += 7) {
                state.missionCompletions[i] = 1;
            }
            state.updateMissionStates();
            assertEquals("the prison is bought only", 0, state.missionStates[35]);
            state.missionCompletions[35] = 1;
            state.updateMissionStates();
            assertEquals(4, state.missionStates[36]);
            state.smsSent[4] = 4;
            state.updateMissionStates();
            assertEquals(1, state.missionStates[36]);
        }
    }

    @Test
    public void goalsCountOnlyWhatTheyAsk() {
        synchronized (state) {
            // Each block sets missionId, calls beginMission on map 8 and feeds one kind of event:
            // mission 2 counts only type-1 kills, mission 11 only kills whose second argument to
            // beaten is 6.
            state.placeOnMap(8, 100, 160);
            state.missionId = 2;
            state.beginMission();
            state.setScreen(GameState.FIELD);
            state.beaten(state.spawn(2, 10, 160), 0);
            assertEquals("goal 5 counts its type only", 0, state.goalProgress);
            state.beaten(state.spawn(1, 10, 160), 0);
            assertEquals(1, state.goalProgress);

            state.missionId = 11;
            state.beginMission();
            state.beaten(state.spawn(1, 10, 160), 0);
            assertEquals("finisher kills only", 0, state.goalProgress);
            state.beaten(state.spawn(1, 10, 160), 6);
            assertEquals(1, state.goalProgress);

            state.missionId = 4;
            state.beginMission();
            // With moveState 3 during mission 4, an enemy's strike counts as goal progress and
            // takes no hp.
            state.player.moveState = 3;
            Actor e = state.spawn(1, state.player.x + 10, state.player.y);
            int hp = state.player.hp;
            state.enemyStrike(e);
            assertEquals(1, state.goalProgress);
            assertEquals(hp, state.player.hp);
            state.player.moveState = 0;

            state.missionId = 9;
            state.beginMission();
            assertEquals("one-weapon mission hands the plank", 3, state.player.weapon);
            // Emptying npcs leaves the new enemy as the only target, so strike(0) dealing nothing
            // and strike(3) dealing damage show mission 9 accepts only weapon 3.
            state.npcs = new Actor[0];
            e = state.spawn(2, state.player.x + 20, state.player.y);
            state.player.direction = 0;
            state.strike(0);
            assertEquals(e.maxHp, e.hp);
            state.strike(3);
            assertTrue(e.hp < e.maxHp);

            state.missionId = 5;
            state.beginMission();
            // Mission 5 hands weapon 1 and its strikes spend no ammo even at 0, so caption 20
            // never shows.
            assertEquals(1, state.player.weapon);
            state.ammo = 0;
            state.strike(1);
            assertEquals("free ammo", 0, state.ammo);
            assertTrue("no out-of-bullets caption", state.areaTitleId != 20);
        }
    }

    @Test
    public void mainMissionBringsItsBossAndAFallenEscortFails() throws Exception {
        synchronized (state) {
            state.placeOnMap(8, 100, 160);
            state.missionId = 0;
            state.beginMission();
            state.setScreen(GameState.FIELD);
            // A zero countdown with goalProgress 6 and no enemies makes updateMission bring the
            // boss, type 6, with bossState 2; the mission is won only after the boss is beaten,
            // going to BATTLE.
            state.countdown = 0;
            state.goalProgress = 6;
            state.npcs = new Actor[0];
            state.updateMission();
            assertEquals(2, state.bossState);
            assertEquals("area 0's boss", 6, state.npcs[0].typeId);
            state.updateMission();
            assertEquals("not won before the boss", GameState.FIELD, state.screenState);
            state.beaten(state.npcs[0], 0);
            state.updateMission();
            assertEquals("won: the staged fight", GameState.BATTLE, state.screenState);

            // An escort mission meets the escort at one target, then goes on from the other.
            state.missionId = 6;
            state.targetStep = 0;
            state.placeOnMap(2, 100, 160);
            state.updateMission();
            // steps[0] is the number of targets, 2 here, and steps[1] and steps[2] are their
            // marker indices on map 2; 8 past the first target advances targetStep without
            // leaving, 8 past the second queues map 8.
            byte[] steps = state.missionTargets[0][6];
            assertEquals(2, steps[0]);
            state.player.x = GameData.markers[2][steps[1]][9] + 8;
            state.checkExits();
            assertEquals(1, state.targetStep);
            assertEquals(-1, state.nextMap);
            state.player.x = GameData.markers[2][steps[2]][9] + 8;
            state.checkExits();
            assertEquals(8, state.nextMap);
            // The queued move and curtain are cleared because the player is placed on map 8
            // directly; arriving this way starts the intro scroll, which is over within 75 frames.
            state.nextMap = -1;
            state.skyPhase = 0;
            state.placeOnMap(8, 100, 160);
            assertTrue(state.introScrolling);
            state.setScreen(GameState.FIELD);
        }
        waitFrames(75);
        assertFalse(state.introScrolling);
        synchronized (state) {
            // Dropping the escort's hp to 0 fails the mission to the penalty with caption 24.
            state.escort().hp = 0;
        }
        waitForScreen(GameState.PENALTY);
        assertEquals(24, state.areaTitleId);
    }
}
