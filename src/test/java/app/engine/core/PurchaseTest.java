/*
 * Tests the SMS shop by registering PaidLine with ImplFactory for the sms scheme, so every message
 * the game sends is accepted and recorded; without it the send fails. paid(true) and paid(false)
 * switch the line on and off, and each test that turns it on turns it off at its end so the next
 * test starts without it. A purchase is driven by pressing OK on an SMS menu and calling
 * waitForStatus, which waits while smsStatus is 1, after which the tests read the per-item
 * counters and what was granted.
 */
package app.engine.core;

import game.GameTest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PurchaseTest extends GameTest {

    /** A paid SMS line of the test's own: every message goes through and is kept. */
    static class PaidLine implements ConnectorDelegate, MessageConnection, TextMessage {
        final Vector sent = new Vector();
        String text;

        public Connection open(String name) {
            return this;
        }

        public Connection open(String name, int mode) {
            return this;
        }

        public Connection open(String name, int mode, boolean timeouts) {
            return this;
        }

        public DataInputStream openDataInputStream(String name) {
            return null;
        }

        public DataOutputStream openDataOutputStream(String name) {
            return null;
        }

        public InputStream openInputStream(String name) {
            return null;
        }

        public OutputStream openOutputStream(String name) {
            return null;
        }

        public Message newMessage(String type) {
            return this;
        }

        public void send(Message message) {
            sent.addElement(text);
        }

        public void close() {
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }

    /**
     * Non-null only while a PaidLine is registered for sms.
     */
    static PaidLine line;

    @Before
    public void inTheField() throws Exception {
        if (state.player == null) {
            newGameToField(false);
        }
        synchronized (state) {
            state.placeOnMap(2, 300, 160);
            state.setScreen(GameState.FIELD);
        }
    }

    static void waitForStatus() throws InterruptedException {
        // At most 300 polls of 10 ms, about three seconds; returns without failing when time runs
        // out, leaving the check to the caller.
        for (int i = 0; i < 300 && state.smsStatus == 1; ++i) {
            Thread.sleep(10);
        }
    }

    static void paid(boolean on) {
        // Both branches check line first, so turning on twice keeps one registration and turning
        // off when already off does nothing.
        if (on && line == null) {
            line = new PaidLine();
            ImplFactory.registerGCF("sms", line);
        } else if (!on && line != null) {
            ImplFactory.unregistedGCF("sms", line);
            line = null;
        }
    }

    @Test
    public void withoutAPaidLineSendingFailsAndNothingIsGranted() throws Exception {
        // Turned off first so this test sees no line whatever ran before it; status 2 marks the
        // failed send, and smsSent[7] and potions stay unchanged.
        paid(false);
        int potions = state.potions;
        press(KEY0);
        assertEquals(GameState.SHOP_MENU, state.screenState);
        press(OK);
        assertEquals(7, state.smsItem);
        press(OK);
        assertEquals(GameState.SMS_SENDING, state.screenState);
        waitForStatus();
        assertEquals(2, state.smsStatus);
        assertEquals(0, state.smsSent[7]);
        assertEquals(potions, state.potions);
        press(CANCEL);
        press(CANCEL);
        assertEquals(GameState.SHOP_MENU, state.screenState);
    }

    @Test
    public void potionsBoughtOnAPaidLineWithTheLastOfTwoMessages() throws Exception {
        paid(true);
        int potions = state.potions;
        press(KEY0);
        press(OK);
        press(OK);
        waitForStatus();
        // Item 7 takes two messages: after the first, status is 3 and smsSent[7] is 1 but no
        // potions are given; the second grants 30 and the count reaches 2, after which a new
        // purchase counts from 1 again.
        assertEquals(3, state.smsStatus);
        assertEquals(1, state.smsSent[7]);
        assertEquals("not before the last message", potions, state.potions);
        // The recorded payload is checked for the prefix the game puts on item 7's message.
        assertTrue(((String) line.sent.lastElement()).startsWith("ZJ7 "));
        press(OK);
        waitForStatus();
        assertEquals(2, state.smsSent[7]);
        assertEquals(potions + 30, state.potions);
        press(CANCEL);
        assertEquals(GameState.SMS_MENU, state.screenState);
        press(OK);
        waitForStatus();
        assertEquals("a new purchase counts again", 1, state.smsSent[7]);
        press(CANCEL);
        press(CANCEL);
        press(CANCEL);
        paid(false);
    }

    /** Sends an item's messages from its SMS menu, waiting for each. */
    static void send(int messages) throws InterruptedException {
        for (int i = 0; i < messages; ++i) {
            press(OK);
            waitForStatus();
        }
    }

    @Test
    public void infiniteAmmoIsChargedOnlyOnce() throws Exception {
        paid(true);
        press(KEY0);
        // Three steps down the shop menu select item 10, which takes four messages; once bought,
        // OK in its menu sends nothing more, as the unchanged size of sent shows.
        press(DOWN, 3);
        press(OK);
        assertEquals(10, state.smsItem);
        send(4);
        assertTrue(state.infiniteAmmo);
        press(CANCEL);
        assertEquals(GameState.SMS_MENU, state.screenState);
        int sent = line.sent.size();
        press(OK);
        assertEquals(GameState.SMS_MENU, state.screenState);
        assertEquals(sent, line.sent.size());
        assertEquals(4, state.smsSent[10]);
        synchronized (state) {
            // Reset so later tests, which share state, start without infinite ammo.
            state.infiniteAmmo = false;
            state.smsSent[10] = 0;
        }
        paid(false);
    }

    @Test
    public void thePrisonItemOpensItsMissionsAndIsNotOfferedAgain() throws Exception {
        paid(true);
        synchronized (state) {
            state.reputation = 0;
            state.placeOnMap(1, 100, 140);
        }
        // FIRE opens the clerk's list and five RIGHT steps, 5 frames apart, reach mission 35 still
        // shut; OK there offers item 4, whose four messages open 35 while 36 stays at 4.
        press(FIRE);
        for (int i = 0; i < 5; ++i) {
            press(RIGHT);
            waitFrames(5);
        }
        assertEquals(0, state.missionStates[35]);
        press(OK);
        assertEquals(4, state.smsItem);
        send(4);
        press(CANCEL);
        assertEquals(GameState.MISSIONS, state.screenState);
        assertEquals(1, state.missionStates[35]);
        press(DOWN);
        waitFrames(10);
        assertEquals("36 still needs every main mission", 4, state.missionStates[36]);
        press(OK);
        assertEquals(GameState.MISSIONS, state.screenState);
        synchronized (state) {
            // Cleared so later tests see the prison item unsent.
            state.smsSent[4] = 0;
        }
        press(CANCEL);
        paid(false);
    }

    @Test
    public void potionsBoughtAtDeathHealAndPlayGoesOn() throws Exception {
        paid(true);
        synchronized (state) {
            state.potions = 0;
            state.smsSent[7] = 0;
            // With hp 0 and no potions, recovery opens; one step right offers the potion item, and
            // after its two messages one of the 30 potions is used at once, leaving 29 and healing
            // to maxHp / 2.
            state.player.hp = 0;
        }
        waitForScreen(GameState.RECOVERY);
        press(RIGHT);
        press(OK);
        send(2);
        press(CANCEL);
        assertEquals(GameState.FIELD, state.screenState);
        assertEquals(29, state.potions);
        assertEquals(state.player.maxHp / 2, state.player.hp);
        paid(false);
    }

    @Test
    public void areaAndSkillItemsCountPerAreaAndPerSkill() throws Exception {
        paid(true);
        synchronized (state) {
            // openSms(1) with missionArea 3 counts into areaSmsSent[3] only, and two messages open
            // area 3.
            state.missionArea = 3;
            state.openSms(1);
        }
        press(OK);
        waitForStatus();
        press(OK);
        waitForStatus();
        assertEquals(2, state.areaSmsSent[3]);
        assertEquals(0, state.areaSmsSent[2]);
        assertTrue(state.areaOpen(3));
        synchronized (state) {
            state.setScreen(GameState.SKILL_SHOP);
            state.selectedSkill = 4;
            // openSms(2) counts per skill in skillSmsSent[selectedSkill]; skill 4 unlocks on the
            // second message, and leaving returns to the skill shop.
            state.openSms(2);
        }
        press(OK);
        waitForStatus();
        assertEquals(1, state.skillSmsSent[4]);
        assertTrue(!state.skillUnlocked[4]);
        press(OK);
        waitForStatus();
        assertTrue(state.skillUnlocked[4]);
        assertEquals(0, state.skillSmsSent[3]);
        press(CANCEL);
        assertEquals(GameState.SKILL_SHOP, state.screenState);
        synchronized (state) {
            state.setScreen(GameState.RECOVERY);
            state.player.hp = 0;
            // openSms(0) on recovery needs one message, restores full hp and ends back on the
            // field.
            state.openSms(0);
        }
        press(OK);
        waitForStatus();
        assertEquals("revived with one message", state.player.maxHp, state.player.hp);
        press(CANCEL);
        assertEquals(GameState.FIELD, state.screenState);
        paid(false);
    }

    @Test
    public void backToBaseCostsAHundredAndIsGreyBeforeTheTrainingsAndAtTheBase() throws Exception {
        synchronized (state) {
            // Trainings uncleared and 150 money; UP from the first entry reaches entry 4, which
            // does nothing yet.
            state.trainingClears = new int[8];
            state.money = 150;
        }
        press(KEY0);
        press(UP);
        assertEquals(4, state.shopMenuIndex);
        press(OK);
        assertEquals("grey before the trainings", GameState.SHOP_MENU, state.screenState);
        synchronized (state) {
            for (int i = 0; i < 8; ++i) {
                state.trainingClears[i] = 1;
            }
            // With mission 0 taken it stays grey; with none taken OK offers item 11, and
            // confirming costs 100, leaving 50, and moves to map 1, where the entry is grey again.
            state.missionId = 0;
        }
        press(OK);
        assertEquals("grey with mission 0 taken", GameState.SHOP_MENU, state.screenState);
        synchronized (state) {
            state.missionId = -1;
        }
        press(OK);
        assertEquals(11, state.smsItem);
        press(OK);
        assertEquals(50, state.money);
        for (int i = 0; i < 300 && state.mapId != 1; ++i) {
            Thread.sleep(10);
        }
        assertEquals(1, state.mapId);
        waitFrames(20);
        press(KEY0);
        press(UP);
        press(OK);
        assertEquals("grey at the base", GameState.SHOP_MENU, state.screenState);
        press(CANCEL);
    }
}
