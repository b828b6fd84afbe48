/*
 * Plays two matches against robots on the desktop game only through taps and reads of private
 * widget fields, checking each step against the test server's MemoryGameStore. After a guest login
 * with extra chips and gems, the test sets the table options, edits the dealt match so the player
 * holds the 3♦ and has the first move, and accepts the 3♦ offer. playToTheResult then loops over
 * the player's turns until the result shows, and checkSettlement compares the shown and stored
 * chips. mHandTypePlayed, mRefused and mPasses persist across both matches: the hand-type lead and
 * the refused play each happen at most once in the whole test, and the closing asserts require a
 * refusal and a pass somewhere.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.ToggleButton;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.CardDeck;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.MatchPreference;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.PlayerScore;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.model.Table;
import fun.logic.game.bigtwo.logic.response.ResponseMatchEnd;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;
import fun.logic.game.bigtwo.screen.GameScreen;
import fun.logic.game.bigtwo.server.MemoryGameStore;
import fun.logic.game.bigtwo.widget.CardWidget;
import fun.logic.game.bigtwo.widget.DeckWidget;
import fun.logic.game.bigtwo.widget.GameTotal;
import fun.logic.game.bigtwo.widget.JoinTable;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.LobbyGroup;
import fun.logic.game.bigtwo.widget.MainMenuPlayerProfile;
import fun.logic.game.bigtwo.widget.PopupMessage;
import fun.logic.game.bigtwo.widget.PossibleHand;
import fun.logic.game.bigtwo.widget.Ready;
import fun.logic.game.bigtwo.widget.ReadyPlayerSimple;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Playing against robots through the game's screens: lobby 1 of the main menu, the table's
 * options (multiplier x2, one card changed, robots on), the waiting room, the deal with the 3♦
 * swapped for the centre card, the player's turns by taps (a hand-type button, cards, Go, Pass,
 * and a play that the client's own check refuses), the result with its settlement, Continue to the
 * next match at the same table, and Exit to the main menu with the new chips.
 */
public class MatchPlayTest {

    private static final Card DIAMOND_THREE = new Card(31);

    private DesktopGame mDesktop;
    private GameScreen mScreen;
    private Player mPlayer;
    private boolean mHandTypePlayed = false;
    /**
     * Goes up only while it is 0, so it ends at 0 or 1.
     */
    private int mRefused = 0;
    private int mPasses = 0;

    @After
    public void exit() throws InterruptedException {
        if (mDesktop != null) {
            mDesktop.exit();
        }
    }

    @Test(timeout = 300000)
    public void matchesAgainstRobotsArePlayedByTapsSettledContinuedAndLeft() throws Exception {
        mDesktop = DesktopGame.start(true);
        mPlayer = mDesktop.login(LoginInfo.Type.Guest, player -> {
            player.addChip(100000);
            player.addGems(10);
        });
        MemoryGameStore store = DesktopGame.server().getGameStore();
        // Read after login. By the time each match's 3♦ offer shows, gems are checked at 3 less
        // per match: gems - 3, then gems - 6.
        int gems = mPlayer.getPlayerGems();

        Group menu = mDesktop.screen().getStage().getRoot();
        // The first entry of the lobby array is lobby 1.
        mDesktop.tap(((Actor[]) DesktopGame.field(DesktopGame.find(menu, LobbyGroup.class), "mLobby"))[0]);
        JoinTable join = DesktopGame.field(mDesktop.screen(), "mJoinTable");
        mDesktop.waitFor("the table's options", join::isShow);
        // One tap on increase sets the preference's multiplier to 1. The settlement reports this
        // as x2, which checkSettlement asserts.
        mDesktop.tap(DesktopGame.field(DesktopGame.field(join, "mMultiplier"), "mIncrease"));
        mDesktop.tap(DesktopGame.field(join, "change1"));
        ToggleButton robots = DesktopGame.field(join, "mRobotSwitch");
        // The switch toggles on each tap, so it is tapped only when it is off.
        if (!robots.isToggle()) {
            mDesktop.tap(robots);
        }
        MatchPreference preference = DesktopGame.field(join, "mPreference");
        assertEquals(1, preference.getMultiplier());
        assertEquals(1, preference.getChangeCard());
        assertTrue(preference.isPreferenceBot());
        start(join);

        mDesktop.waitForScreen("GAME", 30000);
        mScreen = (GameScreen) mDesktop.screen();
        // The deal must be edited before the match starts; dealDiamondThree asserts that no prompt
        // has been logged yet.
        Table table = dealDiamondThree(store);
        Dialog ready = DesktopGame.field(mScreen, "mReady");
        mDesktop.waitFor("the waiting room with two robots",
                () -> ready.isShow() && ((List<?>) DesktopGame.field(ready, "mPlayers")).size() == 3);
        // the robots leave and one's join comes twice: it takes one seat, and the other robot the next
        long seated = mDesktop.onRenderThread(() -> {
            synchronized (ready) {
                Ready waiting = (Ready) ready;
                List<Player> others = new ArrayList<>((List<Player>) DesktopGame.field(ready, "mPlayers"));
                others.remove(mPlayer);
                others.forEach(robot -> waiting.removePlayer(robot.getPlayerID()));
                waiting.addPlayer(others.get(0));
                waiting.addPlayer(others.get(0));
                waiting.addPlayer(others.get(1));
                return ((List<ReadyPlayerSimple>) DesktopGame.field(ready, "mItems")).stream()
                        .filter(seat -> others.get(0).getPlayerID().equals(seat.getPlayerID())).count();
            }
        });
        // A robot whose join arrives twice takes only one seat.
        assertEquals(1, seated);

        // the first move: the 3♦ for the centre card, then the player still leads
        Dialog change = DesktopGame.field(mScreen, "mChange3");
        mDesktop.waitFor("the 3♦ offer", change::isShow);
        assertEquals(gems - 3, mPlayer.getPlayerGems());
        Card centre = ((CardWidget) DesktopGame.field(mScreen, "mCenterCard")).getAssociatedCard();
        // The first button accepts the swap; playToTheResult uses the second button to decline a
        // repeated offer.
        mDesktop.tap(DesktopGame.findAll(change, Button.class).get(0));
        mDesktop.waitFor("the centre card in hand", () -> deck().contains(centre) && !deck().contains(DIAMOND_THREE));
        Match first = store.getMatch(table.getTableMatchID());
        assertTrue(first.getMatchPlayers().get(mPlayer.getPlayerID()).getCardList().contains(centre));
        // The 3♦ now sits at the head of the match's full deck, the centre card's place.
        assertEquals(DIAMOND_THREE, first.getMatchFullDeck().getCardList().get(0));

        double chips = mPlayer.getPlayerChip();
        playToTheResult(store);
        // The returned chips become the baseline for the second match, so each settlement is
        // checked on its own.
        chips = checkSettlement(chips);

        GameTotal total = DesktopGame.field(mScreen, "mGameTotal");
        dismissPopups();
        // Continue goes back to the table's options at the same table.
        mDesktop.tap(DesktopGame.field(total, "mContinue"));
        JoinTable again = DesktopGame.field(mScreen, "mJoinTable");
        mDesktop.waitFor("the table's options again", again::isShow);
        start(again);
        // The next match is recognised by the same table ID, a started flag and a match ID
        // different from the first one.
        mDesktop.waitFor("the next match at the same table", () -> (boolean) DesktopGame.field(mScreen, "mMatchStarted")
                && table.getTableID().equals(DesktopGame.field(mScreen, "mTableID"))
                && !first.getMatchID().equals(DesktopGame.field(mScreen, "mMatchID")));
        assertEquals(gems - 6, mPlayer.getPlayerGems());
        playToTheResult(store);
        chips = checkSettlement(chips);
        assertTrue("no play refused by the client", mRefused > 0);
        assertTrue("no pass", mPasses > 0);

        // Exit: the close button of the result
        dismissPopups();
        // The close button is the first Button in the group that holds the result's title.
        Group result = ((Actor) DesktopGame.field(total, "mDialogTitle")).getParent();
        mDesktop.tap(DesktopGame.find(result, Button.class));
        mDesktop.waitForScreen("MAINMENU", 30000);
        // Leaving removes the player from the server's table.
        assertFalse(table.getTablePlayers().containsKey(mPlayer.getPlayerID()));
        String shown = NumberFormat.format(chips);
        MainMenuPlayerProfile profile = DesktopGame.field(mDesktop.screen(), "mProfile");
        Label label = ((MainMenuPlayerProfile.Row) DesktopGame.field(profile, "mChip2")).mLabel;
        mDesktop.waitFor("the new chips in the menu", () -> shown.equals(label.getText().toString()));
    }

    /**
     * Taps the start button of the table's options.
     */
    private void start(JoinTable join) throws Exception {
        // The start button is the first child of the group that holds the energy value.
        Group start = ((Actor) DesktopGame.field(join, "mEnergyVal")).getParent();
        mDesktop.tap(start.getChildren().first());
    }

    /**
     * Once the table's match is dealt, and before it starts, the player gets the 3♦ (from the
     * robot or the centre that holds it, for a card the player did not draw in the change) and
     * the first move with it.
     */
    private Table dealDiamondThree(MemoryGameStore store) throws Exception {
        // Waits until the server has given the player's last table a match ID, meaning the cards
        // are dealt.
        mDesktop.waitFor("the deal", () -> mPlayer.getPlayerLastTable() != null
                && store.getTable(mPlayer.getPlayerLastTable()).getTableMatchID() != null);
        Table table = store.getTable(mPlayer.getPlayerLastTable());
        // The edits are made while holding the lock on the server's match flow object, so they
        // cannot interleave with code synchronized on that same object.
        synchronized (DesktopGame.field(DesktopGame.server(), "mMatchFlow")) {
            Match match = store.getMatch(table.getTableMatchID());
            assertTrue("the match started before the test dealt the 3♦", match.getMatchPromptLog().isEmpty());
            List<Card> own = match.getMatchPlayers().get(mPlayer.getPlayerID()).getCardList();
            if (!own.contains(DIAMOND_THREE)) {
                // Defaults to the full deck, where the centre card is held, when no player's deck
                // has the 3♦.
                List<Card> holder = match.getMatchFullDeck().getCardList();
                for (CardDeck deck : match.getMatchPlayers().values()) {
                    if (deck.getCardList().contains(DIAMOND_THREE)) {
                        holder = deck.getCardList();
                    }
                }
                // The loop keeps overwriting given, so it ends as the last card not among the
                // final exchange cards. If every card is one of those, it stays the first card.
                Card given = own.get(0);
                for (Card card : own) {
                    if (!match.getMatchPlayers().get(mPlayer.getPlayerID()).getDeckFinalExchangeCards().contains(card)) {
                        given = card;
                    }
                }
                // A one-for-one swap, so both hands keep their sizes.
                own.set(own.indexOf(given), DIAMOND_THREE);
                holder.set(holder.indexOf(DIAMOND_THREE), given);
            }
            for (Map.Entry<String, Reward> reward : match.getMatchRewards().entrySet()) {
                // Every reward is replaced: the player gets FIRST_MOVE and everyone else NOTHING.
                reward.setValue(new Reward(reward.getKey().equals(mPlayer.getPlayerID()) ? Reward.Type.FIRST_MOVE : Reward.Type.NOTHING));
            }
        }
        return table;
    }

    /**
     * Plays the player's turns until the result shows: declines the 3♦ when offered again, leads
     * once with a hand-type button and then with the lowest card, beats a single with the lowest
     * card that does, else passes; once, a play that does not beat the last one is tried first.
     */
    private void playToTheResult(MemoryGameStore store) throws Exception {
        GameTotal total = DesktopGame.field(mScreen, "mGameTotal");
        Dialog change = DesktopGame.field(mScreen, "mChange3");
        Button play = DesktopGame.field(mScreen, "mPlay");
        Button pass = DesktopGame.field(mScreen, "mPass");
        while (true) {
            mDesktop.waitFor("the player's turn or the result", () -> total.isShow() || change.isShow() || isTurn());
            // The condition is read again on the render thread to pick which of the three cases
            // happened.
            if (mDesktop.onRenderThread(total::isShow)) {
                return;
            }
            if (mDesktop.onRenderThread(change::isShow)) {
                mDesktop.tap(DesktopGame.findAll(change, Button.class).get(1));
                continue;
            }
            Hand last = mDesktop.onRenderThread(() -> DesktopGame.field(mScreen, "mLastHand"));
            String lastPlayer = mDesktop.onRenderThread(() -> DesktopGame.field(mScreen, "mLastGoPlayer"));
            List<Card> cards = mDesktop.onRenderThread(() -> deck().getCards());
            // The player leads when nobody has played yet, or when the last Go was the player's
            // own because everyone else passed.
            if (lastPlayer == null || lastPlayer.equals(mPlayer.getPlayerID())) {
                if (mHandTypePlayed) {
                    tapCard(cards.get(0));
                } else {
                    tapHandType();
                }
            } else {
                // Example: the last single outweighs the first card. That card is tapped, Go must
                // be disabled, and Go is tapped anyway. The prompt object stays the same and the
                // progress log size does not change, so nothing was sent. A second tap then
                // deselects the card.
                if (mRefused == 0 && !beats(cards.get(0), last)) {
                    tapCard(cards.get(0));
                    assertTrue(mDesktop.onRenderThread(play::isDisabled));
                    ResponsePrompt prompt = mDesktop.onRenderThread(() -> DesktopGame.field(mScreen, "mResponsePrompt"));
                    Match match = store.getMatch(prompt.getResponseMatchID());
                    int moves = match.getMatchProgressLog().size();
                    mDesktop.tap(play);
                    assertFalse(mDesktop.onRenderThread(LoadingLite::isShow));
                    Thread.sleep(500);
                    assertSame(prompt, mDesktop.onRenderThread(() -> DesktopGame.field(mScreen, "mResponsePrompt")));
                    assertEquals(moves, match.getMatchProgressLog().size());
                    tapCard(cards.get(0));
                    mRefused++;
                }
                Card lowest = null;
                // Takes the first card, in the deck's list order, that beats the last hand. When
                // the last hand is not a single, no card beats it and the player passes.
                for (Card card : cards) {
                    if (lowest == null && beats(card, last)) {
                        lowest = card;
                    }
                }
                if (lowest == null) {
                    mDesktop.tap(pass);
                    mPasses++;
                    continue;
                }
                tapCard(lowest);
            }
            // Go must be enabled for the chosen play before it is tapped.
            assertFalse(mDesktop.onRenderThread(play::isDisabled));
            mDesktop.tap(play);
        }
    }

    /**
     * The player's prompt with Go shown and no move on its way.
     */
    private boolean isTurn() throws Exception {
        ResponsePrompt prompt = DesktopGame.field(mScreen, "mResponsePrompt");
        Button play = DesktopGame.field(mScreen, "mPlay");
        // A Go button with no running actions and no loading overlay means the player's move has
        // not been sent yet.
        return prompt != null && prompt.getResponsePlayerID().equals(mPlayer.getPlayerID())
                && play.isVisible() && !play.hasActions() && !LoadingLite.isShow();
    }

    private static boolean beats(Card card, Hand last) {
        // Only a single can be beaten here, by comparing the weight of a one-card hand with the
        // last hand's weight.
        return last.getHandType().getCount() == 1 && new Hand(Collections.singletonList(card)).getHandWeight() > last.getHandWeight();
    }

    private DeckWidget deck() throws Exception {
        Map<GameScreen.PlayerPosition, DeckWidget> decks = DesktopGame.field(mScreen, "mDeckWidget");
        // The bottom deck widget is the local player's hand.
        return decks.get(GameScreen.PlayerPosition.BOTTOM);
    }

    /**
     * Taps the card in the part of it that the next card of the hand leaves uncovered.
     */
    private void tapCard(Card card) throws Exception {
        Map<Card, CardWidget> widgets = DesktopGame.field(deck(), "mCardWidget");
        // Positions are read only after no card widget is still animating.
        mDesktop.waitFor("the hand laid out", () -> widgets.values().stream().noneMatch(Actor::hasActions));
        CardWidget widget = mDesktop.onRenderThread(() -> widgets.get(card));
        float uncovered = mDesktop.onRenderThread(() -> {
            List<CardWidget> row = new ArrayList<>(widgets.values());
            row.sort(Comparator.comparing(CardWidget::getX));
            int next = row.indexOf(widget) + 1;
            // The uncovered width is the x gap to the next card to the right; the rightmost card
            // is uncovered across its whole width.
            return next < row.size() ? row.get(next).getX() - widget.getX() : widget.getWidth();
        });
        boolean selected = widget.isSelected();
        // Taps the middle of the uncovered strip, as a fraction of the card's width. Example:
        // width 100 with the next card 30 to the right gives 0.15; the last card is tapped at 0.5.
        mDesktop.tap(widget, Math.min(0.5f, uncovered / widget.getWidth() / 2), 0.5f);
        // A tap must toggle the card's selection.
        assertNotEquals(selected, mDesktop.onRenderThread(widget::isSelected));
    }

    /**
     * Taps the first hand-type button of the bar, which selects that hand in the deck.
     */
    private void tapHandType() throws Exception {
        PossibleHand bar = DesktopGame.field(mScreen, "mPossibleHand");
        Map<Hand.Type, ToggleButton> buttons = DesktopGame.field(bar, "mTypeToButton");
        ToggleButton button = mDesktop.onRenderThread(() -> {
            for (Hand.Type type : Hand.Type.values()) {
                // The first type in enum order that needs more than one card and whose button is
                // attached to the bar.
                if (type.getCount() > 1 && buttons.get(type).getParent() == bar) {
                    return buttons.get(type);
                }
            }
            return null;
        });
        assertNotNull(button);
        mDesktop.tap(button);
        List<Card> selected = mDesktop.onRenderThread(() -> new ArrayList<>((List<Card>) DesktopGame.field(mScreen, "mSelectedCard")));
        assertTrue(selected.size() > 1);
        // The selected cards must form a valid hand, not a FAULT.
        assertNotEquals(Hand.Type.FAULT, new Hand(selected).getHandType());
        mHandTypePlayed = true;
    }

    /**
     * Checks the result against the server's settlement: the player's chips, the multiplier
     * chosen, and the total the result counts up to.
     *
     * @return the player's chips now
     */
    private double checkSettlement(double before) throws Exception {
        GameTotal total = DesktopGame.field(mScreen, "mGameTotal");
        ResponseMatchEnd end = DesktopGame.field(total, "mResponseMatchEnd");
        PlayerScore score = end.getResponseMatch().getMatchScore().getScorePlayers().get(mPlayer.getPlayerID());
        assertEquals(2, score.getScorePlayerX());
        // The total is added as is, so a loss must carry a negative total. The delta of 0 asks for
        // an exact match.
        assertEquals(before + score.getScoreTotalScore(), mPlayer.getPlayerChip(), 0);
        assertEquals(mPlayer.getPlayerChip(), BigTwoGame.getPlayer().getPlayerChip(), 0);
        Label shown = DesktopGame.field(DesktopGame.field(total, "mCurrentPlayer"), "mTotalChip");
        // Example: a total of -1500 is expected to show as "- " followed by NumberFormat's text
        // for 1500.
        String expected = (score.isScorePlayerWinner() ? "+ " : "- ") + NumberFormat.format(Math.abs((long) score.getScoreTotalScore()));
        mDesktop.waitFor("the settlement " + expected, () -> expected.equals(shown.getText().toString()));
        return mPlayer.getPlayerChip();
    }

    private void dismissPopups() throws Exception {
        // Popups are dismissed one at a time until none shows, since one may follow another.
        while (mDesktop.onRenderThread(PopupMessage::isShow)) {
            mDesktop.dismissPopup();
        }
    }
}
