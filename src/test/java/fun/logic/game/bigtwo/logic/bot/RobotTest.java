/*
 * Plays 20 freshly dealt three-seat matches in which the BASIC robot picks every move. The test
 * applies each move to the Match itself: it takes the cards off the deck, records the last play
 * and appends to the progress log, so the next decideHand sees the updated board. A match ends as
 * soon as any deck is empty, and a 500-turn cap turns a match that never ends into a failure.
 */
package fun.logic.game.bigtwo.logic.bot;

import fun.logic.common.messaging.Response;
import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.TestData;
import fun.logic.game.bigtwo.logic.model.CardDeck;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;
import fun.logic.game.bigtwo.logic.request.RequestPlayPass;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;
import fun.logic.game.bigtwo.logic.response.ResponsePlayPass;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RobotTest {

    @BeforeClass
    public static void load() throws Exception {
        TestData.initEvaluator();
    }

    /**
     * Robots play whole matches, passing being allowed as GameManager allows it: only after another
     * player's play. Each hand must be one the Evaluator accepts, from the robot's own cards, and
     * beat the play it answers.
     */
    @Test
    public void robotsPlayMatchesToTheEndWithLegalHands() {
        for (int game = 0; game < 20; game++) {
            Match match = TestData.deal();
            for (int turn = 0; !finished(match); turn++) {
                assertTrue("the match does not end", turn < 500);
                String player = match.getNextPlayer();
                // Only plays update the last go progress and passes leave it alone, so this is the
                // most recent hand actually put down, or null before the first play.
                ResponsePlayGo last = match.getMatchLastGoProgress() == null ? null : match.getMatchLastGoProgress().second;
                // Passing is allowed only when someone else made the last play. Example: a plays,
                // then b and c pass; when the turn returns to a, the last go is a's own, canPass
                // is false and a must lead.
                boolean canPass = last != null && !last.getResponsePlayerID().equals(player);
                // A null hand is the robot's pass.
                Hand hand = Robot.getRobot(Robot.Type.BASIC).decideHand(match, player, canPass);
                Response response;
                if (hand == null) {
                    assertTrue("a robot passed where it must play", canPass);
                    response = new ResponsePlayPass(new RequestPlayPass("t", match.getMatchID(), player, turn, 0L));
                } else {
                    // This is the match's own deck, so the removeAll below shrinks what the robot
                    // holds next time and what finished() checks.
                    CardDeck deck = match.getMatchPlayers().get(player);
                    assertTrue(deck.containsAll(hand.getHandCards()));
                    // The robot's Hand must carry exactly the weight that validate gives its
                    // cards.
                    assertEquals(hand.getHandWeight(), Evaluator.getInstance().validate(hand.getHandCards()));
                    assertEquals(hand.getHandCards().size(), hand.getHandType().getCount());
                    if (canPass) {
                        // An answer must have the same number of cards as the play it beats. A
                        // lead, where canPass is false, may be any size.
                        assertEquals(last.getResponseHand().getHandType().getCount(), hand.getHandType().getCount());
                        assertTrue(hand.getHandWeight() > last.getResponseHand().getHandWeight());
                    }
                    deck.removeAll(hand.getHandCards());
                    ResponsePlayGo go = new ResponsePlayGo(new RequestPlayGo(hand, "t", match.getMatchID(), player, turn, 0L));
                    // Only a play becomes the last go, so after two passes the same player is back
                    // at the lead, as traced above.
                    match.setMatchLastGoProgress(new Pair<>(player, go));
                    response = go;
                }
                // Both passes and plays go into the progress log and the last progress, which
                // getNextPlayer uses to move the turn on.
                Pair<String, Response> progress = new Pair<>(player, response);
                match.getMatchProgressLog().add(progress);
                match.setMatchLastProgress(progress);
            }
        }
    }

    /**
     * The match is over once any seat's deck has no cards left.
     */
    private static boolean finished(Match match) {
        for (CardDeck deck : match.getMatchPlayers().values()) {
            if (deck.size() == 0) {
                return true;
            }
        }
        return false;
    }
}
