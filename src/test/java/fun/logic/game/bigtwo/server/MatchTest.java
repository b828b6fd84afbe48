/*
 * Plays matches at a TestServer through one Seat per person. Each Seat reads its client's stream
 * of responses and applies them to its own copy of the board in next(), and act answers a prompt
 * with the lowest hand that beats the last play. play() drives a match from the first seat's
 * stream until the match ends or a prompt meets a condition; robot seats move on the server side.
 * The tests play against robots to the settlement, continue and leave, resume a match after
 * reconnecting, and, with three people at one table, check the server's refusals and the diamond
 * three swap.
 */
package fun.logic.game.bigtwo.server;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.CardDeck;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.MatchPreference;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.PlayerScore;
import fun.logic.game.bigtwo.logic.request.RequestChangeDiamondThree;
import fun.logic.game.bigtwo.logic.request.RequestGameConfig;
import fun.logic.game.bigtwo.logic.request.RequestMatchMissingProgress;
import fun.logic.game.bigtwo.logic.request.RequestMatchResume;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;
import fun.logic.game.bigtwo.logic.request.RequestPlayPass;
import fun.logic.game.bigtwo.logic.request.RequestPlayerInfo;
import fun.logic.game.bigtwo.logic.request.RequestTableJoin;
import fun.logic.game.bigtwo.logic.request.RequestTableLeave;
import fun.logic.game.bigtwo.logic.request.RequestTableReady;
import fun.logic.game.bigtwo.logic.response.ResponseChangeDiamondThree;
import fun.logic.game.bigtwo.logic.response.ResponseGameConfig;
import fun.logic.game.bigtwo.logic.response.ResponseMatchEnd;
import fun.logic.game.bigtwo.logic.response.ResponseMatchMissingProgress;
import fun.logic.game.bigtwo.logic.response.ResponseMatchResume;
import fun.logic.game.bigtwo.logic.response.ResponseMatchStart;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;
import fun.logic.game.bigtwo.logic.response.ResponsePlayPass;
import fun.logic.game.bigtwo.logic.response.ResponsePlayerInfo;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;
import fun.logic.game.bigtwo.logic.response.ResponseTableJoin;
import fun.logic.game.bigtwo.logic.response.ResponseTableLeave;
import fun.logic.game.bigtwo.logic.response.ResponseTableReady;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Matches at the game server stand-in, played through the client's MessagingChannelSocketIO the
 * way GameScreen plays them: against robots to the settlement, continue and exit; resume after a
 * reconnect; and the server's rules at a table of three people.
 */
public class MatchTest {

    /**
     * Card 31 is face 3, suit 1. Seat relies on Card equality by id when it checks contains on
     * this card and removes it from mHand.
     */
    private static final Card DIAMOND_THREE = new Card(31);

    /**
     * Every Seat that logs in is kept here, so close() shuts all their clients after the test.
     */
    private final List<Seat> mSeats = new ArrayList<>();

    @After
    public void close() {
        for (Seat seat : mSeats) {
            seat.mClient.close();
        }
    }

    @Test
    public void matchAgainstRobotsIsSettledThenContinuesAtTheTableAndExits() throws Exception {
        Seat me = login(UUID.randomUUID().toString());
        // The table ID is null and the preference allows robots; the response already reports the
        // player ready.
        ResponseTableJoin joined = me.ask(new RequestTableJoin(me.mPlayerID, null, me.preference(true)), ResponseTableJoin.class);
        assertEquals(me.mPlayerID, joined.getResponsePlayer().getPlayerID());
        assertTrue(joined.isResponseReady());
        // a push for each robot seat
        assertNotEquals(me.mPlayerID, me.await(ResponseTableJoin.class).getResponsePlayer().getPlayerID());
        assertNotEquals(me.mPlayerID, me.await(ResponseTableJoin.class).getResponsePlayer().getPlayerID());

        // await reads past other responses, but each one still passes through next(), so the board
        // keeps up.
        ResponseMatchStart start = me.await(ResponseMatchStart.class);
        Match match = start.getResponseMatch();
        assertEquals(joined.getResponseTableID(), start.getResponseTableID());
        assertTrue(start.isResponseUseBot());
        assertEquals(3, start.getResponsePlayers().size());
        assertEquals(1, match.getMatchFullDeck().size());
        CardDeck own = match.getMatchPlayers().get(me.mPlayerID);
        assertEquals(17, own.size());
        for (Map.Entry<String, CardDeck> deck : match.getMatchPlayers().entrySet()) {
            if (!deck.getKey().equals(me.mPlayerID)) {
                // the other hands are masked
                assertEquals(own.getMaskDeck().getCardList(), deck.getValue().getCardList());
            }
        }

        // Only this seat is driven here; the robot seats play on the server side, and with no
        // condition play() returns the end.
        ResponseMatchEnd end = (ResponseMatchEnd) play(Collections.singletonList(me), null);
        assertEquals(joined.getResponseTableID(), end.getResponseTableID());
        assertNotNull(end.getResponseEventStatus());
        assertEquals(3, end.getResponseMatch().getMatchScore().getScorePlayers().size());
        PlayerScore score = end.getResponseMatch().getMatchScore().getScorePlayers().get(me.mPlayerID);
        Player player = find(end.getResponsePlayers(), me.mPlayerID);
        // a new player has no chips to lose
        assertEquals(Math.max(0, score.getScoreTotalScore()), player.getPlayerChip(), 0.001);
        // A single match records exactly one win or one loss.
        assertEquals(1, player.getPlayerWin() + player.getPlayerLose());
        // Experience and trophies go up by 2 for first place and stay at 0 otherwise.
        assertEquals(score.isScore1st() ? 2 : 0, player.getPlayerExp());
        assertEquals(score.isScore1st() ? 2 : 0, player.getPlayerTrophy(), 0.001);
        assertEquals(1D, player.getPlayerAchievement().get("1").getAchievementProgress(), 0.001);
        // The player starts at 20 energy (see GameServerTest), and one match leaves it at 18.
        assertEquals(18, player.getPlayerEnergy().getLogEnergy());
        // the match ranks the player in its league's charts, for its ranking badge
        assertTrue(player.getPlayerRanking().keySet().containsAll(Arrays.asList("rankGlobal", "rankDaily", "rankWeekly")));
        for (Map.Entry<String, CardDeck> deck : end.getResponseMatch().getMatchPlayers().entrySet()) {
            // the hands are shown at the end
            if (deck.getValue().size() > 0 && !deck.getKey().equals(me.mPlayerID)) {
                assertNotEquals(deck.getValue().getMaskDeck().getCardList(), deck.getValue().getCardList());
            }
        }

        // Continue: the next match at the same table, once the robots are ready again
        ResponseTableReady ready = me.ask(new RequestTableReady(me.mPlayerID, end.getResponseTableID(), me.preference(true)), ResponseTableReady.class);
        assertEquals(me.mPlayerID, ready.getResponsePlayerID());
        ResponseMatchStart next = me.await(ResponseMatchStart.class);
        assertEquals(end.getResponseTableID(), next.getResponseTableID());
        assertNotEquals(match.getMatchID(), next.getResponseMatch().getMatchID());
        // A leave asked for while a match is running is refused with MATCH_IN_PROGRESS, so the
        // player is still seated for the play below.
        assertEquals(MatchFlow.MATCH_IN_PROGRESS, me.ask(new RequestTableLeave(me.mPlayerID, end.getResponseTableID(), false), ResponseTableLeave.class).getResponseStatus());
        ResponseMatchEnd end2 = (ResponseMatchEnd) play(Collections.singletonList(me), null);
        Player player2 = find(end2.getResponsePlayers(), me.mPlayerID);
        // Chips after the second match are the chips after the first plus its total, again not
        // below zero.
        assertEquals(Math.max(0, player.getPlayerChip() + end2.getResponseMatch().getMatchScore().getScorePlayers().get(me.mPlayerID).getScoreTotalScore()),
                player2.getPlayerChip(), 0.001);
        // A second match costs another 2 energy: 20, then 18, then 16.
        assertEquals(16, player2.getPlayerEnergy().getLogEnergy());

        // Exit: off the table, with nothing left to resume
        ResponseTableLeave left = me.ask(new RequestTableLeave(me.mPlayerID, end2.getResponseTableID(), false), ResponseTableLeave.class);
        assertEquals(1, left.getResponseStatus());
        assertEquals(me.mPlayerID, left.getResponsePlayerID());
        assertFalse(left.isResponseAutomated());
        // Once the player has left, asking to resume returns no match.
        assertNull(me.ask(new RequestMatchResume(BigTwoGame.getLoginID()), ResponseMatchResume.class).getResponseMatch());
    }

    @Test
    public void reconnectedPlayerResumesTheBoardAndFillsTheGap() throws Exception {
        String guestID = UUID.randomUUID().toString();
        Seat me = login(guestID);
        me.ask(new RequestTableJoin(me.mPlayerID, null, me.preference(true)), ResponseTableJoin.class);
        me.await(ResponseMatchStart.class);
        // The prompt that meets the condition is returned before act, so this seat's turn is still
        // open when its client closes. A sequence of at least 2 means two moves are already
        // logged.
        ResponsePrompt prompt = (ResponsePrompt) play(Collections.singletonList(me), p -> p.getResponsePlayerID().equals(me.mPlayerID) && p.getResponseGameProgressSequence() >= 2);
        me.mClient.close();
        // The seat is removed so close() does not shut its client a second time.
        mSeats.remove(me);

        // The same guest ID logs back into the same player, now on a new connection and with a new
        // Seat.
        Seat again = login(guestID);
        // The player info names the match that was left open.
        assertEquals(me.mMatchID, again.mPlayerInfo.getPlayerLastMatch());
        // a join sends the client to resume the match
        assertEquals(MatchFlow.UNFINISHED_MATCH, again.ask(new RequestTableJoin(again.mPlayerID, null, again.preference(true)), ResponseTableJoin.class).getResponseStatus());
        ResponseMatchResume resume = again.ask(new RequestMatchResume(BigTwoGame.getLoginID()), ResponseMatchResume.class);
        Match match = resume.getResponseMatch();
        assertEquals(me.mMatchID, match.getMatchID());
        assertEquals(me.mTableID, resume.getResponseTableID());
        assertEquals(3, resume.getResponsePlayers().size());
        // The ids are sorted so only the set of cards is compared, not their order.
        assertEquals(ids(me.mHand), ids(match.getMatchPlayers().get(me.mPlayerID).getCardList()));
        // A prompt's sequence equals the number of progress entries logged before it, and act
        // relies on the same count through mMoves.
        assertEquals(prompt.getResponseGameProgressSequence(), match.getMatchProgressLog().size());
        ResponsePrompt last = null;
        // The test expects the last value in the prompt log to be the prompt still waiting for an
        // answer.
        for (Pair<String, ResponsePrompt> logged : match.getMatchPromptLog().values()) {
            last = logged.second;
        }
        assertEquals(prompt.getResponseID(), last.getResponseID());

        ResponseMatchMissingProgress missing = again.ask(new RequestMatchMissingProgress(me.mTableID, me.mMatchID, me.mPlayerID, new ArrayList<>(Arrays.asList(0, 1))), ResponseMatchMissingProgress.class);
        // The two requested indexes come back in the order they were asked for, matching log
        // entries 0 and 1.
        assertEquals(2, missing.getResponseMissingProgress().size());
        for (int i = 0; i < 2; i++) {
            assertEquals(match.getMatchProgressLog().get(i).second.getResponseID(), missing.getResponseMissingProgress().get(i).getResponseID());
        }

        // the board plays on from the new session
        again.resume(resume);
        // After the replay mMoves equals the sequence of the open prompt, so act answers it.
        again.act(last);
        play(Collections.singletonList(again), null);
        assertEquals(1, again.ask(new RequestTableLeave(again.mPlayerID, me.mTableID, false), ResponseTableLeave.class).getResponseStatus());
    }

    @Test
    public void serverRefusesMovesAgainstTheRulesAndSwapsTheDiamondThree() throws Exception {
        Seat first = login(UUID.randomUUID().toString());
        Seat second = login(UUID.randomUUID().toString());
        Seat third = login(UUID.randomUUID().toString());
        for (Seat seat : mSeats) {
            // All three people join without robots, and the server seats them together, as the
            // table check below confirms.
            assertEquals(1, seat.ask(new RequestTableJoin(seat.mPlayerID, null, seat.preference(false)), ResponseTableJoin.class).getResponseStatus());
        }
        for (Seat seat : mSeats) {
            seat.await(ResponseMatchStart.class);
        }
        assertEquals(first.mTableID, third.mTableID);
        assertFalse(mSeats.get(0).mUseBot);
        // Only the first seat's stream is read here; the other seats read their copies of this
        // prompt later through seen.
        ResponsePrompt prompt = mSeats.get(0).await(ResponsePrompt.class);
        // with the three of diamonds in the centre nobody holds it: play that deal out
        for (int deal = 0; !seat(prompt).mHand.contains(DIAMOND_THREE); deal++) {
            // If the centre card is the diamond three in five deals in a row, the test fails.
            assertTrue(deal < 5);
            // The leader reads its own stream up to prompt 0 before answering. If the leader is
            // seat 0, mPromptSeen is already 0 and seen reads nothing.
            seat(prompt).seen(0);
            seat(prompt).act(prompt);
            ResponseMatchEnd end = (ResponseMatchEnd) play(mSeats, null);
            for (Seat seat : mSeats) {
                seat.ask(new RequestTableReady(seat.mPlayerID, end.getResponseTableID(), seat.preference(false)), ResponseTableReady.class);
            }
            // Each seat must read its own match start so that begin resets its board for the new
            // deal.
            for (Seat seat : mSeats) {
                seat.await(ResponseMatchStart.class);
            }
            prompt = mSeats.get(0).await(ResponsePrompt.class);
        }
        // The leader now holds card 31 in its own hand.
        Seat leader = seat(prompt);
        leader.seen(0);
        // mSeats is in login order, not table order, so this only ensures the seat is not the
        // leader.
        Seat other = mSeats.get((mSeats.indexOf(leader) + 1) % 3);
        assertFalse(prompt.isResponseCanPass());

        // out of turn
        assertEquals(MatchFlow.INVALID_GAME_PROGRESS, other.ask(new RequestPlayGo(new Hand(Collections.singletonList(other.mHand.get(0))),
                other.mTableID, other.mMatchID, other.mPlayerID, 0, 0L), ResponsePlayGo.class).getResponseStatus());
        // a pass when leading
        assertEquals(MatchFlow.INVALID_GAME_PROGRESS, leader.ask(new RequestPlayPass(prompt), ResponsePlayPass.class).getResponseStatus());
        // not a hand
        Card odd = Collections.max(leader.mHand, new Card.CompareWeight());
        // The diamond three paired with the leader's highest card is refused as WRONG_HAND_TYPE.
        assertEquals(MatchFlow.WRONG_HAND_TYPE, leader.ask(new RequestPlayGo(prompt, new Hand(Arrays.asList(DIAMOND_THREE, odd))), ResponsePlayGo.class).getResponseStatus());

        // the swap: the centre card for the three of diamonds, and the lead stays
        Card centre = leader.mCentre;
        // ask reads the swap's status-1 response through next(), and move then puts the centre
        // card into mHand in place of the diamond three.
        assertEquals(1, leader.ask(new RequestChangeDiamondThree(prompt), ResponseChangeDiamondThree.class).getResponseStatus());
        assertTrue(leader.mHand.contains(centre));
        ResponsePrompt lead = leader.await(ResponsePrompt.class);
        assertEquals(leader.mPlayerID, lead.getResponsePlayerID());
        // The swap counts as a move, so the leader is prompted again at sequence 1 and still
        // cannot pass.
        assertEquals(1, lead.getResponseGameProgressSequence());
        assertFalse(lead.isResponseCanPass());
        // a card the player no longer holds
        assertEquals(MatchFlow.HAND_CARD_NOT_IN_DECK, leader.ask(new RequestPlayGo(lead, new Hand(Collections.singletonList(DIAMOND_THREE))), ResponsePlayGo.class).getResponseStatus());
        Card highest = Collections.max(leader.mHand, new Card.CompareWeight());
        // A single of the highest card gives the next seat little to beat.
        assertEquals(1, leader.ask(new RequestPlayGo(lead, new Hand(Collections.singletonList(highest))), ResponsePlayGo.class).getResponseStatus());

        // a single that does not beat the last one
        Seat next = seat(leader.await(ResponsePrompt.class));
        // Two moves are logged now, the swap and the single, so the next seat reads its own stream
        // up to prompt 2.
        ResponsePrompt answer = next.seen(2);
        assertTrue(answer.isResponseCanPass());
        Card lowest = Collections.min(next.mHand, new Card.CompareWeight());
        // A refused play has a status other than 1, so next() does not apply it and the board is
        // unchanged for the act below.
        assertEquals(MatchFlow.WRONG_HAND_WEIGHT, next.ask(new RequestPlayGo(answer, new Hand(Collections.singletonList(lowest))), ResponsePlayGo.class).getResponseStatus());
        // act answers with the lowest single heavier than the last play, or passes if there is
        // none.
        next.act(answer);

        play(mSeats, null);
        for (Seat seat : mSeats) {
            assertEquals(1, seat.ask(new RequestTableLeave(seat.mPlayerID, seat.mTableID, false), ResponseTableLeave.class).getResponseStatus());
        }
    }

    /**
     * Logs a guest in as the login screen does, through game config and player info.
     */
    private Seat login(String guestID) throws Exception {
        Seat seat = new Seat(new TestServer.Client());
        assertEquals(1, seat.mClient.connect(new LoginInfo(guestID, guestID, "desktop", LoginInfo.Type.Guest)));
        // Every seat uses the first lobby in the game config.
        seat.mLobby = seat.mClient.ask(new RequestGameConfig(BigTwoGame.getLoginID()), ResponseGameConfig.class).getResponseGameConfig().getGameLobby().get(0);
        seat.mPlayerInfo = seat.mClient.ask(new RequestPlayerInfo(BigTwoGame.getLoginID()), ResponsePlayerInfo.class).getResponsePlayer();
        seat.mPlayerID = seat.mPlayerInfo.getPlayerID();
        mSeats.add(seat);
        return seat;
    }

    /**
     * Plays the seats' moves as the broadcast asks for them, until the match ends or a prompt
     * meets the condition.
     *
     * @return the end, or the prompt
     */
    private Response play(List<Seat> seats, java.util.function.Predicate<ResponsePrompt> until) throws Exception {
        // A prompt may already have been read inside an earlier await and will not arrive again,
        // so pending prompts are answered first. act ignores any prompt it has already answered.
        for (Seat seat : seats) {
            if (seat.mPrompt != null) {
                seat.act(seat.mPrompt);
            }
        }
        while (true) {
            // The first seat's stream sets the pace. A prompt for another person makes that seat
            // read its own stream up to the same sequence before it acts.
            Response response = seats.get(0).next();
            if (response instanceof ResponseMatchEnd) {
                // The other seats read up to their own copy of the end, so their next await starts
                // after it.
                for (Seat seat : seats.subList(1, seats.size())) {
                    seat.await(ResponseMatchEnd.class);
                }
                return response;
            } else if (response instanceof ResponsePrompt) {
                ResponsePrompt prompt = (ResponsePrompt) response;
                // The condition is checked before acting, so the matching prompt is left
                // unanswered for the caller.
                if (until != null && until.test(prompt)) {
                    return prompt;
                }
                Seat seat = seat(prompt);
                // seat() returns null for robot players, whose moves the server makes.
                if (seat != null) {
                    seat.seen(prompt.getResponseGameProgressSequence());
                    seat.act(prompt);
                }
            }
        }
    }

    /**
     * Finds the seat by the prompted player ID, or returns null if no seat has that ID.
     */
    private Seat seat(ResponsePrompt prompt) {
        for (Seat seat : mSeats) {
            if (seat.mPlayerID.equals(prompt.getResponsePlayerID())) {
                return seat;
            }
        }
        return null;
    }

    private static List<Integer> ids(List<Card> cards) {
        List<Integer> ids = new ArrayList<>();
        for (Card card : cards) {
            ids.add(card.getCardID());
        }
        // Sorting makes two card lists compare equal whatever order they are in.
        Collections.sort(ids);
        return ids;
    }

    /**
     * Returns null when no player in the list has the ID.
     */
    private static Player find(List<Player> players, String playerID) {
        for (Player player : players) {
            if (player.getPlayerID().equals(playerID)) {
                return player;
            }
        }
        return null;
    }

    /**
     * One person at the table: its client and what it knows of the board from the broadcasts.
     */
    private static class Seat {
        final TestServer.Client mClient;
        String mPlayerID;
        Player mPlayerInfo;
        GameConfig.Lobby mLobby;
        String mTableID;
        String mMatchID;
        boolean mUseBot;
        List<Card> mHand = new ArrayList<>();
        Card mCentre;
        Hand mLastHand;
        String mLastPlayer;
        /**
         * Counts the moves applied to the board (plays, passes and swaps). It must equal a
         * prompt's sequence before act answers that prompt.
         */
        int mMoves;
        /**
         * The last prompt to this seat.
         */
        ResponsePrompt mPrompt;
        /**
         * The highest prompt sequence this seat has read from its stream, for any player.
         */
        int mPromptSeen = -1;
        /**
         * The sequence this seat last answered, so that no prompt is answered twice.
         */
        int mActed = -1;

        Seat(TestServer.Client client) {
            mClient = client;
        }

        MatchPreference preference(boolean bot) {
            MatchPreference preference = new MatchPreference(mPlayerID, mLobby);
            preference.setPreferenceBot(bot);
            return preference;
        }

        /**
         * The next response, applied to the board.
         */
        Response next() throws InterruptedException {
            // Start, prompt and move responses are applied here. A prompt updates mPromptSeen even
            // when it is meant for another player.
            Response response = mClient.await(Response.class);
            if (response instanceof ResponseMatchStart) {
                ResponseMatchStart start = (ResponseMatchStart) response;
                mTableID = start.getResponseTableID();
                mUseBot = start.isResponseUseBot();
                begin(start.getResponseMatch());
            } else if (response instanceof ResponsePrompt) {
                ResponsePrompt prompt = (ResponsePrompt) response;
                mPromptSeen = Math.max(mPromptSeen, prompt.getResponseGameProgressSequence());
                if (prompt.getResponsePlayerID().equals(mPlayerID)) {
                    mPrompt = prompt;
                }
            } else if (response.getResponseStatus() == 1) {
                move(response);
            }
            return response;
        }

        <T extends Response> T await(Class<T> type) throws InterruptedException {
            Response response;
            do {
                response = next();
            } while (!type.isInstance(response));
            return type.cast(response);
        }

        /**
         * Submits and waits for the response to this request.
         */
        <T extends Response> T ask(Request request, Class<T> type) throws InterruptedException {
            mClient.select();
            mClient.submit(request);
            T response;
            do {
                response = await(type);
            } while (!request.getRequestID().equals(response.getRequestID()));
            return response;
        }

        /**
         * Reads up to the prompt of the sequence.
         */
        ResponsePrompt seen(int sequence) throws InterruptedException {
            // Returns null if that sequence was already seen, or if a prompt with a higher
            // sequence arrives before it. Example: with mPromptSeen at 0, seen(0) returns null at
            // once.
            while (mPromptSeen < sequence) {
                ResponsePrompt prompt = await(ResponsePrompt.class);
                if (prompt.getResponseGameProgressSequence() == sequence) {
                    return prompt;
                }
            }
            return null;
        }

        /**
         * Answers its prompt, once, with the lowest hand that may be played, else a pass.
         */
        void act(ResponsePrompt prompt) {
            int sequence = prompt.getResponseGameProgressSequence();
            // The prompt is skipped if it is meant for someone else, was already answered, or if
            // the board has not yet caught up to its sequence.
            if (!prompt.getResponsePlayerID().equals(mPlayerID) || mActed >= sequence || mMoves != sequence) {
                return;
            }
            mActed = sequence;
            Hand hand = null;
            // There is no last play, or the other players passed after this seat's own play, so
            // the seat leads with its lowest single.
            if (mLastPlayer == null || mLastPlayer.equals(mPlayerID)) {
                hand = new Hand(Collections.singletonList(Collections.min(mHand, new Card.CompareWeight())));
            } else {
                // Candidates have the same card count as the last hand and are sorted from light
                // to heavy; the first strictly heavier one is played, and if none is, hand stays
                // null and the seat passes.
                List<Hand> hands = new ArrayList<>(Evaluator.getPossibleHand(mHand).get(mLastHand.getHandType().getCount()));
                hands.sort(new Hand.CompareWeight());
                for (Hand candidate : hands) {
                    if (candidate.getHandWeight() > mLastHand.getHandWeight()) {
                        hand = candidate;
                        break;
                    }
                }
            }
            mClient.select();
            // The answer is sent without waiting; its response reaches the board later through
            // next().
            mClient.submit(hand == null ? new RequestPlayPass(prompt) : new RequestPlayGo(prompt, hand));
        }

        /**
         * The board comes from the resumed match: begin takes the current cards, then every logged
         * progress is applied through move.
         */
        void resume(ResponseMatchResume resume) {
            mTableID = resume.getResponseTableID();
            begin(resume.getResponseMatch());
            for (Pair<String, Response> progress : resume.getResponseMatch().getMatchProgressLog()) {
                move(progress.second);
            }
        }

        private void begin(Match match) {
            mMatchID = match.getMatchID();
            mHand = new ArrayList<>(match.getMatchPlayers().get(mPlayerID).getCardList());
            // The centre card is the only card left in the match's full deck.
            mCentre = match.getMatchFullDeck().getCardList().get(0);
            mLastHand = null;
            mLastPlayer = null;
            mPrompt = null;
            mMoves = 0;
            mPromptSeen = -1;
            mActed = -1;
        }

        private void move(Response response) {
            if (response instanceof ResponsePlayGo) {
                ResponsePlayGo go = (ResponsePlayGo) response;
                if (go.getResponsePlayerID().equals(mPlayerID)) {
                    // Cards leave mHand only for this seat's own plays, but every play becomes the
                    // last hand.
                    mHand.removeAll(go.getResponseHand().getHandCards());
                }
                mLastHand = go.getResponseHand();
                mLastPlayer = go.getResponsePlayerID();
                mMoves++;
            } else if (response instanceof ResponsePlayPass) {
                mMoves++;
            } else if (response instanceof ResponseChangeDiamondThree) {
                // Only the swapping seat changes its hand; mCentre was read at begin.
                if (((ResponseChangeDiamondThree) response).getResponsePlayerID().equals(mPlayerID)) {
                    mHand.remove(DIAMOND_THREE);
                    mHand.add(mCentre);
                }
                // A swap by any player counts as a move, so prompt sequences stay in step with
                // mMoves.
                mMoves++;
            }
        }
    }
}
