/*
 * Checks the deal and the turn order of a Match built directly, without a server, then card
 * changes with two and four seats. The first test deals three seats and accounts for all 52 cards,
 * finds who leads, and records three passes to watch the turn go round. The second builds
 * preferences that ask to change cards and checks how many cards each deck marks for the exchange.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.messaging.Response;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.TestData;
import fun.logic.game.bigtwo.logic.request.RequestPlayPass;
import fun.logic.game.bigtwo.logic.response.ResponsePlayPass;

import org.junit.Test;

import java.util.ArrayList;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MatchTest {

    @Test
    public void dealsThreeSeatsAndTheDiamondThreeLeadsThenTurnsGoRound() {
        Match match = TestData.deal();

        // The ids are collected in a set, so all 52 distinct cards are seen only if no card was
        // dealt twice: 3 * 17 dealt plus the one centre card.
        Set<Integer> dealt = new HashSet<>();
        String holder = null;
        for (String id : match.getMatchPlayers().keySet()) {
            CardDeck deck = match.getMatchPlayers().get(id);
            assertEquals(17, deck.size());
            for (Card card : deck.getCardList()) {
                dealt.add(card.getCardID());
            }
            // This relies on Card equality by id; card 31 is the diamond three.
            if (deck.getCardList().contains(new Card(31))) {
                holder = id;
            }
        }
        assertEquals(1, match.getMatchFullDeck().size());
        dealt.add(match.getMatchFullDeck().getCardList().get(0).getCardID());
        assertEquals(52, dealt.size());

        String leader = match.getNextPlayer();
        // holder stays null only when card 31 is the centre card that nobody was dealt.
        if (holder != null) {
            assertEquals(holder, leader);
        } else {
            // the diamond three is the centre card: the lead is drawn
            assertTrue(match.getMatchPlayers().containsKey(leader));
        }

        // Turns follow the key order of the players map. Example: if the leader is at index 1, the
        // next three turns are indexes 2, 0 and 1.
        List<String> seats = new ArrayList<>(match.getMatchPlayers().keySet());
        int first = seats.indexOf(leader);
        List<String> turns = new ArrayList<>();
        String player = leader;
        for (int i = 0; i < 3; i++) {
            // Each pass is appended to the log and set as the last progress before getNextPlayer
            // is asked, since the next turn is read from that state.
            Pair<String, Response> pass = new Pair<>(player, new ResponsePlayPass(new RequestPlayPass("t", match.getMatchID(), player, i, 0L)));
            match.getMatchProgressLog().add(pass);
            match.setMatchLastProgress(pass);
            player = match.getNextPlayer();
            turns.add(player);
        }
        assertEquals(Arrays.asList(seats.get((first + 1) % 3), seats.get((first + 2) % 3), leader), turns);
    }

    private static GameConfig.Lobby lobby(int seats) {
        // Builds a lobby with the given seat count and a change-card cost list; MatchPreference is
        // built with this lobby.
        return Encoder.jsonDecode("{\"lobbyID\":\"1\",\"lobbyMaxPlayer\":" + seats + ",\"lobbyBet\":10,\"lobbyChangeCardCost\":[1,2,3]}", GameConfig.Lobby.class);
    }

    private static MatchPreference changing(String player, GameConfig.Lobby lobby, int cards) {
        MatchPreference preference = new MatchPreference(player, lobby);
        preference.setChangeCard(cards);
        return preference;
    }

    @Test
    public void cardChangesAreDealtWhateverTheSeatCount() throws IOException {
        // This class has no class-level setup, so the test loads the hand table itself.
        TestData.initEvaluator();

        // two seats, one player changing three cards with the undealt rest
        GameConfig.Lobby two = lobby(2);
        HashMap<String, MatchPreference> preferences = new HashMap<>();
        preferences.put("a", changing("a", two, 3));
        Match match = new Match(Arrays.asList("a", "b"), preferences, two);
        // Only player a asked to change cards, and all three of its requested cards are marked.
        assertEquals(3, match.getMatchPlayers().get("a").getDeckOriginalCardToExchange().size());

        // four seats, all four changing a card through the shared pool
        GameConfig.Lobby four = lobby(4);
        List<String> players = Arrays.asList("a", "b", "c", "d");
        preferences = new HashMap<>();
        for (String player : players) {
            preferences.put(player, changing(player, four, 1));
        }
        match = new Match(players, preferences, four);
        for (String player : players) {
            // With four seats each player gives one card and receives one from the shared pool.
            assertEquals(1, match.getMatchPlayers().get(player).getDeckOriginalCardToExchange().size());
            assertEquals(1, match.getMatchPlayers().get(player).getDeckFinalExchangeCards().size());
        }
    }
}
