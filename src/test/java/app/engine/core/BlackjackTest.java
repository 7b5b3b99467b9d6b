/*
 * Drives the blackjack table end to end with simulated key presses, and also calls its scoring and
 * settlement directly on fixed hands. Hands are five-slot arrays where -1 marks an empty slot.
 * Card indices repeat every 13, and index 0 is an ace. Phases used: 1 choose bet, 2 cards dealt, 3
 * won, 4 lost, 7 streak win awaiting an answer.
 */
package app.engine.core;

import game.GameTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BlackjackTest extends GameTest {

    @Test
    public void aHandFromTheCasinoDoorToItsPayout() throws Exception {
        newGameToField(false);
        // Direct writes to state are made under its lock, as everywhere in these tests.
        synchronized (state) {
            state.money = 1000;
            state.placeOnMap(3, 460, 130);
        }
        // FIRE here opens the table on question 0, and OK answers yes and shows the rules.
        press(FIRE);
        assertEquals(GameState.BLACKJACK, state.screenState);
        assertEquals(0, state.questionId);
        press(OK);
        assertTrue("yes opens the rules", state.showHelp);
        press(RIGHT, 2);
        assertEquals(2, state.helpPage);
        press(OK);
        assertFalse(state.showHelp);
        assertEquals(1, state.blackjackPhase);
        // One step down before OK picks the stake that takes 250 from 1000.
        press(DOWN);
        press(OK);
        assertEquals(2, state.blackjackPhase);
        assertEquals(250, state.bet);
        assertEquals(750, state.money);
        assertTrue(state.playerCards[1] >= 0 && state.playerCards[2] < 0 && state.dealerCards[1] >= 0);
        // RIGHT then OK stops drawing, so the dealer has played out before the totals are read.
        press(RIGHT);
        press(OK);
        int mine = state.handValue(state.playerCards);
        int dealer = state.handValue(state.dealerCards);
        assertTrue("the dealer draws to 17", dealer >= 17);
        // A win needs a dealer bust or a strictly higher total, so a tie falls to the loss branch.
        if (dealer > 21 || mine > dealer) {
            assertEquals(3, state.blackjackPhase);
            press(RIGHT);
            press(OK);
            // 750 left plus twice the 250 stake gives 1250.
            assertEquals(1250, state.money);
        } else {
            assertEquals(4, state.blackjackPhase);
            assertEquals(750, state.money);
        }
        press(CANCEL);
        assertTrue(state.showHelp);
        press(CANCEL);
        assertEquals(GameState.FIELD, state.screenState);
    }

    @Test
    public void theStreakCountsWinsAndLeavingAtAWinPays() throws Exception {
        // Reuses a running game so the test passes in any order.
        if (state.player == null) {
            newGameToField(false);
        }
        synchronized (state) {
            state.money = 1000;
            state.placeOnMap(3, 460, 130);
        }
        press(FIRE);
        press(RIGHT);
        press(OK);
        assertEquals("no wins yet", 1, state.winStreak);
        press(OK);
        synchronized (state) {
            // The player has 10+8=18 and the dealer has 10+7=17, since 19 mod 13 is 6, a seven.
            // The dealer stands and the player wins.
            state.playerCards = hand(12, 7, -1);
            state.dealerCards = hand(11, 19, -1);
        }
        press(RIGHT);
        press(OK);
        assertEquals(3, state.blackjackPhase);
        assertEquals("one win", 2, state.winStreak);
        // Leaving after a win pays twice the stake.
        int money = state.money + state.bet * 2;
        press(CANCEL);
        press(CANCEL);
        assertEquals(GameState.FIELD, state.screenState);
        assertEquals(money, state.money);
    }

    static int[] hand(int a, int b, int c) {
        return new int[]{a, b, c, -1, -1};
    }

    @Test
    public void handValueCountsAcesAndFaces() {
        assertEquals(21, state.handValue(hand(0, 12, -1)));
        assertEquals(12, state.handValue(hand(0, 13, -1)));
        // Ace, ace and nine count 1+1+9=11, and then one ace counts as 11 for 21.
        assertEquals(21, state.handValue(hand(0, 13, 8)));
        assertEquals(22, state.handValue(hand(12, 11, 1)));
        assertEquals(20, state.handValue(hand(10, 24, -1)));
    }

    @Test
    public void bustAndTieLoseAndTheStreakStopsAtSix() {
        synchronized (state) {
            state.openCasino();
            state.bet = 100;
            state.winStreak = 1;
            // The player's 22 loses even though the dealer has 25.
            state.playerCards = hand(12, 11, 1);
            state.dealerCards = hand(12, 11, 4);
            state.settle();
            assertEquals("bust loses though the dealer is over too", 4, state.blackjackPhase);
            state.bet = 100;
            state.winStreak = 1;
            state.playerCards = hand(12, 6, -1);
            state.dealerCards = hand(11, 19, -1);
            state.settle();
            assertEquals("a tie loses", 4, state.blackjackPhase);
            assertEquals(0, state.bet);
            assertEquals("no wins in a row after a loss", 1, state.winStreak);
            state.bet = 100;
            // After six wins, a win goes to phase 7 and question 5. Answering pays twice the 100
            // stake and returns to betting.
            state.winStreak = 6;
            state.playerCards = hand(12, 7, -1);
            state.dealerCards = hand(11, 19, -1);
            state.settle();
            assertEquals("全胜", 7, state.blackjackPhase);
            assertEquals(5, state.questionId);
            int money = state.money;
            state.answer();
            assertEquals(money + 200, state.money);
            assertEquals(1, state.blackjackPhase);
        }
    }
}
