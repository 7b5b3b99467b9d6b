/*
 * Drives the running game through field play: each test arranges the shared state under its lock,
 * feeds keys or waits frames through the GameTest helpers, then checks the fields the game
 * changed. The @Before method starts one game for the whole class and restores the field screen
 * with full hp, weapon 0, no potions and no cleared trainings, so each test begins with the
 * training ground's exit shut unless it marks the clears itself. place and waitForMap arrange and
 * await map moves, ammoCountShown paints a frame to see what the HUD drew, and contains checks
 * that an actor has left the npc list.
 */
package app.engine.core;

import game.GameTest;

import java.awt.Graphics2D;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FieldTest extends GameTest {

    @Before
    public void toField() throws Exception {
        // state outlives a single test, so a new game is started only the first time; later tests
        // reuse it and rely on the resets below.
        if (state.player == null) {
            newGameToField(false);
        }
        // Changes are made while holding state's monitor, so they land as one step against any
        // other code that locks state.
        synchronized (state) {
            state.setScreen(GameState.FIELD);
            state.potions = 0;
            state.player.hp = state.player.maxHp;
            state.player.weapon = 0;
            // A fresh all-zero array marks every training uncleared, which keeps the exit of map 0
            // shut.
            state.trainingClears = new int[8];
        }
    }

    /** Puts the player on a map at once, as arranging for a test. */
    static void place(int map, int x) {
        synchronized (state) {
            // y is always 160 here; only the map and x vary.
            state.placeOnMap(map, x, 160);
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, until the map matches and nextMap holds
     * no queued move, then asserts the map so a timeout fails the test.
     */
    static void waitForMap(int map) throws InterruptedException {
        for (int i = 0; i < 500 && (state.mapId != map || state.nextMap >= 0); ++i) {
            Thread.sleep(10);
        }
        assertEquals(map, state.mapId);
    }

    @Test
    public void exitOfTheTrainingGroundOpensOnceTrainingsAreDone() throws Exception {
        place(0, 300);
        hold(RIGHT, 20);
        assertEquals("closed before the trainings", 0, state.mapId);
        assertEquals(21, state.areaTitleId);
        assertTrue("its caption shows", state.areaTitleTimer > 2);
        // With no training cleared, holding right into the exit shows caption 21 and pushes the
        // player back below x 340 instead of changing map.
        assertTrue("put back on the walkable side", state.player.x < 340);
        int x = state.player.x;
        hold(LEFT, 5);
        assertTrue("walks away", state.player.x < x);
        // Marking all eight trainings cleared is what lets the same walk to the right leave for
        // map 1.
        synchronized (state) {
            for (int i = 0; i < 8; ++i) {
                state.trainingClears[i] = 1;
            }
        }
        hold(RIGHT, 20);
        // A running curtain, a queued map or an arrival already made all pass, because the loop
        // may have reached any of these by the time this is checked.
        assertTrue("the curtain runs", state.skyPhase > 0 || state.nextMap >= 0 || state.mapId == 1);
        waitForMap(1);
        assertTrue("arrives at the base's left", state.player.x < 100);
        assertTrue(state.sceneReady);
        assertEquals("base's title", 1, state.areaTitleId);
        assertEquals(4, state.npcs.length);
        assertTrue(state.showMissionBoard);
    }

    @Test
    public void streetFightDropsMoneyAndRaisesProficiency() throws Exception {
        place(2, 300);
        int money = state.money;
        int proficiency = state.skillLevels[1];
        synchronized (state) {
            state.spawn(1, 320, 160);
        }
        Actor enemy = state.npcs[0];
        waitFrames(3);
        assertTrue(state.alertMode);
        // At most 40 rounds: each turns the player toward the enemy, lines up y, strikes and waits
        // 7 frames for the blow to land.
        for (int i = 0; i < 40 && enemy.hp > 0; ++i) {
            synchronized (state) {
                state.player.direction = enemy.x < state.player.x ? 1 : 0;
                state.player.y = enemy.y;
            }
            press(FIRE);
            waitFrames(7);
        }
        assertEquals(0, enemy.hp);
        assertEquals(money + 30, state.money);
        assertEquals(30, state.moneyNumbers[1]);
        // The enemy falls after six blows of 10, each adding one to skillLevels[1], the
        // proficiency weapon 0 raises here; the kill pays 30.
        assertEquals("six blows of 10", proficiency + 6, state.skillLevels[1]);
        // The beaten enemy stays in npcs for a while; 25 frames later it is gone and targetNpc is
        // back at -1.
        waitFrames(25);
        assertFalse(contains(state.npcs, enemy));
        assertEquals(-1, state.targetNpc);
    }

    @Test
    public void deathOpensRecoveryAndGivingUpCostsMoneyAndReturnsToBase() throws Exception {
        place(2, 300);
        synchronized (state) {
            state.money = 1000;
            state.player.hp = 1;
            state.spawn(2, 310, 160);
        }
        // hp 1 next to a spawned enemy ends in death, which opens the recovery screen without any
        // key.
        waitForScreen(GameState.RECOVERY);
        // Two steps right pick request 2; taking it costs 200 of the 1000, and CANCEL then carries
        // the player to the base with full hp.
        press(RIGHT, 2);
        assertEquals(2, state.requestIndex);
        press(OK);
        assertEquals(GameState.PENALTY, state.screenState);
        assertEquals(800, state.money);
        press(CANCEL);
        waitForMap(1);
        assertEquals(state.player.maxHp, state.player.hp);
        press(LEFT);
    }

    @Test
    public void recoveryOffersRevivalAndPotionsBySms() throws Exception {
        synchronized (state) {
            state.setScreen(GameState.RECOVERY);
            state.requestIndex = 0;
        }
        // Request 0 leads to SMS item 0 and, one step right, FIRE leads to item 7; backing out of
        // recovery itself ends at the penalty screen.
        press(OK);
        assertEquals(GameState.SMS_MENU, state.screenState);
        assertEquals(0, state.smsItem);
        press(CANCEL);
        press(RIGHT);
        press(FIRE);
        assertEquals(7, state.smsItem);
        press(CANCEL);
        assertEquals(GameState.RECOVERY, state.screenState);
        press(CANCEL);
        assertEquals(GameState.PENALTY, state.screenState);
    }

    @Test
    public void statusTabsAndCityMap() throws Exception {
        place(2, 600);
        press(OK);
        assertEquals(GameState.TABS, state.screenState);
        // The three tabs wrap both ways: two steps right reach 2, one more wraps to 0, and left
        // wraps back to 2.
        press(RIGHT, 2);
        assertEquals(2, state.statusTab);
        press(RIGHT);
        assertEquals(0, state.statusTab);
        press(LEFT);
        assertEquals(2, state.statusTab);
        press(CANCEL);
        assertEquals(GameState.FIELD, state.screenState);
        press(CANCEL);
        assertEquals(GameState.CITY_MAP, state.screenState);
        assertEquals("the player's marker in the area's region", 2, GameData.mapInfo[state.mapId][8]);
        short[] region = GameData.imageRegions[1][2];
        // The player's marker must sit in the right half of the area's image region on the city
        // map.
        assertTrue(state.mapMarkers[0].x > region[0] + region[2] / 2);
        // Scrolling is clamped: left stops at 0, right at -60 and down at -96, however many
        // presses follow.
        press(LEFT, 20);
        assertEquals(0, state.mapScrollX);
        press(RIGHT, 20);
        assertEquals(-60, state.mapScrollX);
        press(DOWN, 20);
        assertEquals(-96, state.mapScrollY);
        // The legend shows only while FIRE is held, so press and release are sent apart.
        canvas.keyPressed(FIRE);
        assertTrue(state.showLegend);
        canvas.keyReleased(FIRE);
        assertFalse(state.showLegend);
        press(CANCEL);
        assertEquals(GameState.FIELD, state.screenState);
    }

    @Test
    public void damageGrowsWithTierExpertAndBuff() {
        synchronized (state) {
            // The levels are cloned first and put back at the end, since later tests share state.
            int[] levels = state.skillLevels.clone();
            state.skillLevels[0] = 2;
            state.expertLevels[0] = 1;
            // Base 10 at tier 2 with expert 1 gives 10 * 170 / 100 = 17; weapon 4 reads its tier
            // from skillLevels[8] and gets 20 * 200 / 100 = 40, its expert level showing up in
            // speed() instead.
            assertEquals(10 * 170 / 100, state.damageOf(0));
            state.skillLevels[8] = 4;
            state.expertLevels[4] = 2;
            assertEquals("pipe's expert trains speed, not damage", 20 * 200 / 100, state.damageOf(4));
            state.player.weapon = 4;
            assertEquals(5, state.speed());
            state.player.weapon = 0;
            state.skillLevels = levels;
            state.expertLevels = new int[8];
        }
    }

    @Test
    public void pistolUsesAmmoUnlessInfinite() throws Exception {
        synchronized (state) {
            state.placeOnMap(2, 300, 160);
            state.ammo = 1;
            // With one bullet the first pistol strike spends it; the second finds none, leaves
            // ammo at 0 and shows caption 20.
            state.strike(1);
            assertEquals(0, state.ammo);
            state.strike(1);
            assertEquals(0, state.ammo);
            assertEquals("out of bullets", 20, state.areaTitleId);
            state.infiniteAmmo = true;
            state.ammo = 3;
            state.strike(1);
            assertEquals(3, state.ammo);
            // These flags make paint draw the alert HUD with weapon 1 held, where the count would
            // appear.
            state.alertMode = true;
            state.sliding = false;
            state.player.weapon = 1;
            assertFalse("the alert HUD counts no bullets either", ammoCountShown());
            state.infiniteAmmo = false;
            assertTrue(ammoCountShown());
        }
    }

    @Test
    public void potionHealsBelowAQuarter() throws Exception {
        synchronized (state) {
            state.placeOnMap(1, 200, 160);
            state.potions = 2;
            state.player.hp = state.player.maxHp / 4;
        }
        // A potion is used only below a quarter: at exactly maxHp / 4 nothing happens, one point
        // less spends one and heals maxHp / 2, so with maxHp 200, hp 49 becomes 149.
        waitFrames(2);
        assertEquals(2, state.potions);
        synchronized (state) {
            state.player.hp = state.player.maxHp / 4 - 1;
        }
        waitFrames(2);
        assertEquals(1, state.potions);
        assertEquals(state.player.maxHp / 4 - 1 + state.player.maxHp / 2, state.player.hp);
    }

    @Test
    public void wantedLevelRisesWithStreetKillsAndFallsAtTheBase() throws Exception {
        synchronized (state) {
            state.placeOnMap(2, 300, 160);
            state.wantedLevel = 0;
            state.wantedKills = 0;
            for (int i = 0; i < 3; ++i) {
                // Three street kills raise the wanted level to 1; back at the base it drains to 0
                // within about six seconds of polling.
                state.beaten(state.spawn(1, 10, 160), 0);
            }
            assertEquals(1, state.wantedLevel);
            state.placeOnMap(1, 200, 160);
        }
        for (int i = 0; i < 600 && state.wantedLevel > 0; ++i) {
            Thread.sleep(10);
        }
        assertEquals(0, state.wantedLevel);
    }

    @Test
    public void cameraStaysInsideTheMap() {
        synchronized (state) {
            // At x 10 the camera is clamped at the left edge; at 350 it centres the player on the
            // 176-wide screen, 88 - 350 = -262; at 700 it is clamped at the right edge, 176 - 704
            // = -528.
            state.placeOnMap(2, 10, 160);
            assertEquals(0, state.cameraX);
            state.placeOnMap(2, 350, 160);
            assertEquals(88 - 350, state.cameraX);
            state.placeOnMap(2, 700, 160);
            assertEquals(176 - 704, state.cameraX);
        }
    }

    /** Paints a frame and tells whether the alert HUD's ammo count, right-aligned at 115, 25, was drawn. */
    static boolean ammoCountShown() {
        // Paints into an off-screen 176 by 208 image through a graphics subclass that records any
        // drawImage at that point and still draws it; the one-element array lets the anonymous
        // class set the result.
        J2SEMutableImage shot = new J2SEMutableImage(176, 208);
        Graphics2D g = (Graphics2D) shot.getImage().getGraphics();
        g.setClip(0, 0, 176, 208);
        final boolean[] shown = {false};
        canvas.paint(new J2SEDisplayGraphics(g, shot) {
            public void drawImage(Image image, int x, int y, int anchor) {
                shown[0] |= x == 115 && y == 25;
                super.drawImage(image, x, y, anchor);
            }
        });
        return shown[0];
    }

    /**
     * Compares by identity, so only that very actor counts, not one with equal fields.
     */
    static boolean contains(Actor[] list, Actor a) {
        for (int i = 0; i < list.length; ++i) {
            if (list[i] == a) {
                return true;
            }
        }
        return false;
    }
}
