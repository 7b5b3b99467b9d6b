/*
 * Checks the shops at the base and on the streets by walking to a clerk with visit and pressing
 * keys, then reading money, levels and the clerk's reply line. The @Before method clears all
 * skill, expert and unlock progress, sets 1000 money with no medals or reputation, and calls
 * applyProgress so derived values such as maxHp and ammoCapacity follow the cleared arrays. When a
 * test changes levels or money directly it calls computeShop before the next key press.
 * skillLevels is read per weapon as tier at 2 * w and proficiency at 2 * w + 1, with index 14 the
 * life level.
 */
package app.engine.core;

import game.GameTest;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShopTest extends GameTest {

    @Before
    public void ready() throws Exception {
        if (state.player == null) {
            newGameToField(false);
        }
        synchronized (state) {
            state.money = 1000;
            state.medals = 0;
            state.reputation = 0;
            state.skillLevels = new int[15];
            state.expertLevels = new int[8];
            state.skillUnlocked = new boolean[8];
            state.expertUnlocked = new boolean[7];
            state.applyProgress();
            state.setScreen(GameState.FIELD);
        }
    }

    /** Walks up to a clerk or door at x on a map and presses 5. */
    static void visit(int map, int x, int screen) throws Exception {
        synchronized (state) {
            // Clerks on map 1 are reached at y 140, doors on other maps at 130.
            state.placeOnMap(map, x, map == 1 ? 140 : 130);
        }
        press(FIRE);
        assertEquals(screen, state.screenState);
    }

    @Test
    public void skillShopUpgradesAndGatesTheNextTiers() throws Exception {
        visit(1, 200, GameState.SKILL_SHOP);
        assertEquals("greeting of rank 0, mercenary", 0, state.clerkLine);
        press(FIRE);
        assertEquals("proficiency short", 10, state.clerkLine);
        synchronized (state) {
            state.skillLevels[1] = 25;
            state.computeShop();
        }
        assertEquals(66, state.skillBarWidths[0]);
        press(FIRE);
        assertEquals(12, state.clerkLine);
        assertEquals(1, state.skillLevels[0]);
        assertEquals(800, state.money);
        assertEquals(10 * 125 / 100, state.damageOf(0));
        press(OK);
        assertEquals("past the first tier it must be opened", GameState.SMS_MENU, state.screenState);
        assertEquals(2, state.smsItem);
        press(CANCEL);
        assertEquals(GameState.SKILL_SHOP, state.screenState);
        synchronized (state) {
            state.skillUnlocked[0] = true;
            state.skillLevels[1] = 100;
            state.money = 100;
            state.computeShop();
        }
        press(FIRE);
        assertEquals("money short", 11, state.clerkLine);
        press(DOWN);
        assertEquals(1, state.selectedSkill);
        synchronized (state) {
            state.skillLevels[2] = 1;
            state.skillUnlocked[1] = true;
            state.computeShop();
        }
        press(KEY0);
        assertEquals("forced upgrade offered", 5, state.smsItem);
        press(CANCEL);
        synchronized (state) {
            state.skillLevels[2] = 4;
            state.computeShop();
        }
        press(FIRE);
        assertEquals("top tier", 13, state.clerkLine);
        press(CANCEL);
        assertEquals(GameState.FIELD, state.screenState);
    }

    @Test
    public void expertShopTakesMoneyAndMedalsAfterTierFour() throws Exception {
        visit(1, 300, GameState.EXPERT_SHOP);
        press(FIRE);
        assertEquals("skill not at tier 4", 10, state.clerkLine);
        synchronized (state) {
            state.skillLevels[0] = 4;
            state.computeShop();
        }
        press(FIRE);
        assertEquals(3, state.smsItem);
        press(CANCEL);
        synchronized (state) {
            state.expertUnlocked[0] = true;
            state.computeShop();
        }
        press(FIRE);
        assertEquals("no medals", 11, state.clerkLine);
        synchronized (state) {
            state.medals = 1;
            state.computeShop();
        }
        int damage = state.damageOf(0);
        press(FIRE);
        assertEquals(1, state.expertLevels[0]);
        assertEquals(0, state.money);
        assertEquals(0, state.medals);
        assertEquals(damage + 2, state.damageOf(0));
        synchronized (state) {
            state.skillLevels[2] = 4;
            state.expertUnlocked[1] = true;
            state.expertLevels[1] = 2;
            state.applyProgress();
        }
        // Skill 1 at tier 4 with expert 2 gives an ammoCapacity of 12 + 24 + 12 = 48 after
        // applyProgress.
        assertEquals(12 + 24 + 12, state.ammoCapacity);
    }

    @Test
    public void lifeShopRaisesMaxHpByReputationAndMoney() throws Exception {
        visit(1, 400, GameState.LIFE_SHOP);
        press(FIRE);
        assertEquals("reputation short", 10, state.clerkLine);
        synchronized (state) {
            state.reputation = 60;
            state.computeShop();
        }
        press(FIRE);
        assertEquals(1, state.skillLevels[14]);
        assertEquals(250, state.player.maxHp);
        assertEquals(700, state.money);
        press(FIRE);
        assertEquals(6, state.smsItem);
        press(CANCEL);
        synchronized (state) {
            state.skillLevels[14] = 4;
            state.skillUnlocked[7] = true;
            state.medals = 1;
            state.money = 1000;
            state.computeShop();
        }
        assertTrue(state.lifeExpertMode);
        press(FIRE);
        assertEquals(1, state.expertLevels[7]);
        assertEquals(200 + 200 + 50, state.player.maxHp);
    }

    @Test
    public void restaurantHealsForItsPrice() throws Exception {
        visit(2, 180, GameState.RESTAURANT);
        synchronized (state) {
            state.player.hp = 10;
        }
        press(FIRE);
        assertEquals(60, state.player.hp);
        assertEquals(950, state.money);
        press(DOWN, 4);
        assertEquals(8, state.shopCursor);
        press(FIRE);
        assertEquals("money short", 5, state.shopkeeperLine);
        assertEquals(950, state.money);
    }

    @Test
    public void weaponShopSellsWeaponsAndBullets() throws Exception {
        visit(2, 460, GameState.WEAPON_SHOP);
        press(DOWN);
        press(FIRE);
        // One step down buys the plank, weapon 3, for 300; three more and OK fill ammo to
        // ammoCapacity. With infinite ammo the bullets entry is hidden, so five steps stop at
        // cursor 6.
        assertEquals("the plank is the main weapon", 3, state.player.weapon);
        assertEquals(700, state.money);
        synchronized (state) {
            state.ammo = 0;
        }
        press(DOWN, 3);
        press(OK);
        assertEquals(state.ammoCapacity, state.ammo);
        synchronized (state) {
            state.infiniteAmmo = true;
            state.shopCursor = 0;
        }
        press(DOWN, 5);
        assertEquals("bullets hidden", 6, state.shopCursor);
        synchronized (state) {
            state.infiniteAmmo = false;
        }
    }

    @Test
    public void nightclubBuffsLastAWhileAndActInCombat() throws Exception {
        visit(3, 180, GameState.NIGHTCLUB);
        press(RIGHT);
        press(FIRE);
        assertEquals("no medal", 5, state.shopkeeperLine);
        synchronized (state) {
            state.medals = 1;
        }
        int damage = state.damageOf(0);
        press(FIRE);
        assertEquals(600, state.buffs[0]);
        assertEquals(500, state.money);
        assertEquals(damage * 120 / 100, state.damageOf(0));
        synchronized (state) {
            state.money = 2000;
            state.medals = 2;
            state.player.weapon = 3;
        }
        assertEquals(3, state.speed());
        press(DOWN, 2);
        press(RIGHT);
        press(FIRE);
        assertEquals("fastest", 5, state.speed());
        press(CANCEL);
        synchronized (state) {
            // Set to 2, the buff runs out within 4 frames, reaching -1, and damage is back to its
            // former value.
            state.buffs[0] = 2;
        }
        waitFrames(4);
        assertEquals(-1, state.buffs[0]);
        assertEquals(damage, state.damageOf(0));
    }

    @Test
    public void progressSurvivesASaveAndALoad() {
        synchronized (state) {
            // Setting many kinds of progress, saving, overwriting some of it and loading shows
            // each kind comes back; ammoCapacity 12 + 6 is derived again from the loaded levels.
            state.medals = 7;
            state.potions = 3;
            state.infiniteAmmo = true;
            state.identityRevealed = true;
            state.skillLevels[4] = 2;
            state.expertLevels[1] = 1;
            state.expertUnlocked[1] = true;
            state.missionCompletions[5] = 2;
            state.missionClears[17] = 1;
            state.trainingClears[6] = 4;
            state.areaSmsSent[2] = 1;
            state.player.weapon = 4;
            state.saveProgress();
            state.medals = 0;
            state.skillLevels = new int[15];
            state.infiniteAmmo = false;
            state.loadProgress();
            assertEquals(7, state.medals);
            assertEquals(3, state.potions);
            assertTrue(state.infiniteAmmo && state.identityRevealed && state.expertUnlocked[1]);
            assertEquals(2, state.skillLevels[4]);
            assertEquals(1, state.expertLevels[1]);
            assertEquals(2, state.missionCompletions[5]);
            assertEquals(1, state.missionClears[17]);
            assertEquals(4, state.trainingClears[6]);
            assertEquals(1, state.areaSmsSent[2]);
            assertEquals(4, state.player.weapon);
            assertEquals(12 + 6, state.ammoCapacity);
            // Reset so later tests start without infinite ammo.
            state.infiniteAmmo = false;
        }
    }
}
