/*
 * Settles hand-built three-seat matches through setMatchEnd and checks each seat's fried count,
 * total score, rank flags and penalty. dealAndLeave deals a real match, then trims each deck to a
 * chosen size, with seat 0 always emptied as the winner. lastPlay records the winner's final play,
 * and settle applies a config in which every card is worth 1; the lobby bet is 10. Seats are
 * indexed in the match's own player order, not in the order the players were created.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.messaging.Response;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.io.Encoder;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.TestData;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MatchScoreTest {

    private Match mMatch;
    private Map<String, Player> mPlayers;
    private List<String> mSeats;

    @BeforeClass
    public static void load() throws Exception {
        TestData.initEvaluator();
    }

    /**
     * Deals a 3-seat match (bet 10, every card worth 1) and leaves the given number of cards in each
     * seat, the first seat being the winner with none.
     */
    private void dealAndLeave(int... cardsLeft) {
        // A LinkedHashMap keeps p0, p1 and p2 in insertion order for the player list handed to
        // Match.
        mPlayers = new LinkedHashMap<>();
        for (int i = 0; i < 3; i++) {
            Player player = new Player("p" + i, "p" + i, null, LoginInfo.Type.Guest, null, 20);
            // Every player gets far more chips than any loss here, so the asserted totals are the
            // full amounts.
            player.addChip(100000);
            mPlayers.put(player.getPlayerID(), player);
        }
        mMatch = new Match(new ArrayList<>(mPlayers.keySet()), new HashMap<>(), TestData.lobby());
        // Seat order comes from the match's player map, which may differ from mPlayers; seat 0
        // here is the winner.
        mSeats = new ArrayList<>(mMatch.getMatchPlayers().keySet());
        for (int i = 0; i < 3; i++) {
            CardDeck deck = mMatch.getMatchPlayers().get(mSeats.get(i));
            // This removes size minus cardsLeft cards. For a 17-card deck and leaving 0, 10 and
            // 17, it removes 17, 7 and none.
            deck.retrieveFromDeck(deck.size() - cardsLeft[i]);
        }
    }

    /** The winner's last play. */
    private void lastPlay(int... ids) {
        List<Card> cards = new ArrayList<>();
        for (int id : ids) {
            cards.add(new Card(id));
        }
        String winner = mSeats.get(0);
        // The hand is built from its cards alone, without a weight from validate.
        ResponsePlayGo go = new ResponsePlayGo(new RequestPlayGo(new Hand(cards), "t", mMatch.getMatchID(), winner, 0, 0L));
        // Settlement sees the winner's last play both in the progress log and as the last go
        // progress.
        mMatch.getMatchProgressLog().add(new Pair<String, Response>(winner, go));
        mMatch.setMatchLastGoProgress(new Pair<>(winner, go));
    }

    private MatchScore settle() {
        // The default card value of 1 makes each remaining card count 1 before any doubling and
        // before the bet.
        GameConfig config = Encoder.jsonDecode("{\"gameCardValue\":{\"default\":1}}", GameConfig.class);
        return mMatch.setMatchEnd(mPlayers, config);
    }

    /**
     * Looks a score up by seat index through the match's seat order, not by player ID.
     */
    private PlayerScore score(MatchScore score, int seat) {
        return score.getScorePlayers().get(mSeats.get(seat));
    }

    @Test
    public void winnerCollectsTheCardsLeftWithFries() {
        dealAndLeave(0, 10, 17);
        lastPlay(141, 142);
        MatchScore score = settle();

        // 10 cards count double, 17 (none played) triple: values 0, 20 and 51
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(score(score, 0).getScoreFried(), score(score, 1).getScoreFried(), score(score, 2).getScoreFried()));
        assertEquals((20 + 51) * 10, score(score, 0).getScoreTotalScore(), 0);
        // Losers settle between themselves too: seat 1 pays the winner 20 but collects 51 - 20 =
        // 31 from seat 2, so the totals 710, 110 and -820 add up to zero.
        assertEquals((-20 + 31) * 10, score(score, 1).getScoreTotalScore(), 0);
        assertEquals((-51 - 31) * 10, score(score, 2).getScoreTotalScore(), 0);
        assertTrue(score(score, 0).isScore1st());
        assertTrue(score(score, 2).isScoreLast());
        assertFalse(score(score, 2).isScorePlayerPenalty());
    }

    @Test
    public void seatBeforeTheWinnerPaysForAllWhenItHeldABetterSingle() {
        // Seat 2 comes just before the winner in turn order, and it still holds three cards when
        // the winner goes out on the single 31.
        dealAndLeave(0, 17, 3);
        lastPlay(31);
        MatchScore score = settle();

        assertTrue(score(score, 2).isScorePlayerPenalty());
        // Seat 1's 17 cards are worth 51 and seat 2's three cards are worth 3. Seat 2 pays both
        // amounts, so the winner gets (51 + 3) * 10 = 540 and seat 1 pays nothing.
        assertEquals((51 + 3) * 10, score(score, 0).getScoreTotalScore(), 0);
        assertEquals(0, score(score, 1).getScoreTotalScore(), 0);
        assertEquals(-(51 + 3) * 10, score(score, 2).getScoreTotalScore(), 0);
    }
}
