package fun.logic.game.bigtwo.server;

import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.bot.Robot;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.CardDeck;
import fun.logic.game.bigtwo.logic.model.EnergyLog;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Level;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.MatchPreference;
import fun.logic.game.bigtwo.logic.model.MatchScore;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.PlayerScore;
import fun.logic.game.bigtwo.logic.model.Table;
import fun.logic.game.bigtwo.logic.request.RequestChangeDiamondThree;
import fun.logic.game.bigtwo.logic.request.RequestMatchMissingProgress;
import fun.logic.game.bigtwo.logic.request.RequestMatchResume;
import fun.logic.game.bigtwo.logic.request.RequestMatchStart;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;
import fun.logic.game.bigtwo.logic.request.RequestPlayPass;
import fun.logic.game.bigtwo.logic.request.RequestTableJoin;
import fun.logic.game.bigtwo.logic.request.RequestTableLeave;
import fun.logic.game.bigtwo.logic.request.RequestTableReady;
import fun.logic.game.bigtwo.logic.response.ResponseChangeDiamondThree;
import fun.logic.game.bigtwo.logic.response.ResponseMatchEnd;
import fun.logic.game.bigtwo.logic.response.ResponseMatchMissingProgress;
import fun.logic.game.bigtwo.logic.response.ResponseMatchResume;
import fun.logic.game.bigtwo.logic.response.ResponseMatchStart;
import fun.logic.game.bigtwo.logic.response.ResponsePlayGo;
import fun.logic.game.bigtwo.logic.response.ResponsePlayPass;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;
import fun.logic.game.bigtwo.logic.response.ResponseTableJoin;
import fun.logic.game.bigtwo.logic.response.ResponseTableLeave;
import fun.logic.game.bigtwo.logic.response.ResponseTableReady;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the game server's table and match flow (not part of the game): joining a table,
 * with robot players on request, readiness, the deal, prompts with their auto-pass, plays,
 * passes, the diamond-three swap, the match end with its settlement, missing progress, resume and
 * leave. The rules and scores are the project's own (Table, Match, Evaluator, MatchScore,
 * Player), and the robots move through GameManager's broadcasts. One lock serialises all tables.
 */
class MatchFlow {

    private static final Logger logger = LoggerFactory.getLogger(MatchFlow.class);

    // Statuses, named as the client's error strings.
    static final int TABLE_NOT_FOUND = -20000;
    static final int DATA_NOT_FOUND = -20001;
    static final int MATCH_NOT_FOUND = -30000;
    static final int WRONG_MATCH_ID = -30001;
    static final int WRONG_GAME_PROGRESS_SEQUENCE = -30002;
    static final int MATCH_IN_PROGRESS = -30003;
    static final int INVALID_GAME_PROGRESS = -30006;
    static final int UNFINISHED_MATCH = -30007;
    static final int NOT_ENOUGH_CHIP = -30008;
    static final int NOT_ENOUGH_GEMS = -30010;
    static final int CANNOT_CHANGE_CARD_SEQUENCE = -30011;
    static final int NO_DIAMOND_THREE = -30012;
    static final int WRONG_HAND_TYPE = -50000;
    static final int WRONG_HAND_WEIGHT = -50001;
    static final int HAND_CARD_NOT_IN_DECK = -50002;

    /**
     * GameManager.getPlayerState: seated at a table with no match being played.
     */
    private static final int SEATED = -30009;
    private static final Card DIAMOND_THREE = new Card(31);

    private final ServerGameManager mManager;
    private final MemoryGameStore mStore;
    private final GameConfig mConfig;
    /**
     * Table ID to the request ID of the auto-pass scheduled for its current prompt.
     */
    private final Map<String, String> mAutoPass = new HashMap<>();

    MatchFlow(@NotNull ServerGameManager manager, @NotNull GameConfig config) {
        mManager = manager;
        mStore = manager.getGameStore();
        mConfig = config;
    }

    /**
     * Handles a table or match request; the key is the caller's login session, or null for a
     * request the server scheduled itself (robot moves, auto-passes, the match start).
     *
     * @return false when the request is not one of these
     */
    synchronized boolean handle(@NotNull Request request, String key) {
        if (request instanceof RequestTableJoin) {
            join((RequestTableJoin) request, key);
        } else if (request instanceof RequestTableReady) {
            ready((RequestTableReady) request, key);
        } else if (request instanceof RequestMatchStart && key == null) {
            start((RequestMatchStart) request);
        } else if (request instanceof RequestPlayGo) {
            go((RequestPlayGo) request, key);
        } else if (request instanceof RequestPlayPass) {
            pass((RequestPlayPass) request, key);
        } else if (request instanceof RequestChangeDiamondThree) {
            changeDiamondThree((RequestChangeDiamondThree) request, key);
        } else if (request instanceof RequestMatchMissingProgress) {
            missingProgress((RequestMatchMissingProgress) request, key);
        } else if (request instanceof RequestMatchResume) {
            resume((RequestMatchResume) request, key);
        } else if (request instanceof RequestTableLeave) {
            leave((RequestTableLeave) request, key);
        } else {
            return false;
        }
        return true;
    }

    //region Tables

    /**
     * Seats the player at a new table filled with robots when asked for, else at a free table of
     * the lobby (or a new one), then starts the match once every seat is taken and ready. The
     * joiner gets its own seat and one push per other seat; the others get the joiner's.
     */
    private void join(RequestTableJoin request, String key) {
        String playerID = request.getRequestPlayerID();
        if (!mManager.ownsPlayer(key, playerID)) {
            mManager.reply(key, new ResponseTableJoin(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        Player player = mStore.getPlayer(playerID);
        MatchPreference preference = request.getRequestMatchPreference();
        GameConfig.Lobby lobby = preference == null || preference.getPreferenceLobby() == null ? null : getLobby(preference.getPreferenceLobby().getLobbyID());
        int status = mManager.getPlayerState(playerID);
        if (status == SEATED) {
            Table last = mStore.getTable(player.getPlayerLastTable());
            removePlayer(last, new RequestTableLeave(playerID, last.getTableID(), true));
            status = 1;
        }
        if (status == 1) {
            status = lobby == null ? DATA_NOT_FOUND : checkPreference(player, preference, lobby);
        }
        if (status != 1) {
            mManager.reply(key, new ResponseTableJoin(request, status));
            return;
        }

        Table table = preference.isPreferenceBot() ? null : mStore.getFreeTable(lobby, null);
        if (table == null) {
            table = new Table(lobby.getLobbyMaxPlayer(), lobby);
        }
        seat(table, player, preference);
        while (preference.isPreferenceBot() && table.getTablePlayers().size() < table.getTableMaxPlayer()) {
            Player robot = mStore.getBotPlayer(Robot.Type.RANDOM);
            if (!table.getTablePlayers().containsKey(robot.getPlayerID())) {
                seat(table, robot, new MatchPreference(robot.getPlayerID(), lobby));
            }
        }
        mStore.updateTable(table);
        player.setPlayerLastTable(table.getTableID());

        mManager.reply(key, new ResponseTableJoin(request, table.getTableID(), player, true));
        List<String> others = new ArrayList<>();
        for (Map.Entry<String, Boolean> seat : table.getTablePlayers().entrySet()) {
            if (!seat.getKey().equals(playerID)) {
                others.add(seat.getKey());
                mManager.reply(key, new ResponseTableJoin(request, table.getTableID(), mStore.getPlayer(seat.getKey()), seat.getValue()));
            }
        }
        mManager.getMessagingChannel().pushMessage(others, new ResponseTableJoin(request, table.getTableID(), player, true));
        startWhenReady(table);
    }

    /**
     * Marks the player ready for the next match at the table (robots after a match end, people
     * on Continue), tells the table and starts the match once every seat is ready.
     */
    private void ready(RequestTableReady request, String key) {
        String playerID = request.getRequestPlayerID();
        Table table = mStore.getTable(request.getRequestTableID());
        int status;
        if (key != null && !mManager.ownsPlayer(key, playerID)) {
            status = ServerGameManager.UNAUTHORIZED;
        } else if (table == null || !table.getTablePlayers().containsKey(playerID)) {
            status = TABLE_NOT_FOUND;
        } else if (getRunningMatch(table) != null) {
            status = MATCH_IN_PROGRESS;
        } else {
            status = checkPreference(mStore.getPlayer(playerID), request.getRequestMatchPreference(), table.getTableLobby());
        }
        if (status != 1) {
            mManager.reply(key, new ResponseTableReady(request, status));
            return;
        }
        table.getTablePlayers().put(playerID, true);
        table.getTableMatchPreference().put(playerID, request.getRequestMatchPreference());
        mManager.getMessagingChannel().pushMessage(new ArrayList<>(table.getTablePlayers().keySet()), new ResponseTableReady(request));
        startWhenReady(table);
    }

    /**
     * Leaves the table between matches, or while a dealt match has not started; the player
     * goes back to the main menu unless the leave was automated.
     */
    private void leave(RequestTableLeave request, String key) {
        String playerID = request.getRequestPlayerID();
        Table table = request.getRequestTableID() == null ? null : mStore.getTable(request.getRequestTableID());
        Match match = table == null ? null : getRunningMatch(table);
        int status = 1;
        if (!mManager.ownsPlayer(key, playerID)) {
            status = ServerGameManager.UNAUTHORIZED;
        } else if (table == null || !table.getTablePlayers().containsKey(playerID)) {
            status = TABLE_NOT_FOUND;
        } else if (match != null && !match.getMatchPromptLog().isEmpty()) {
            status = MATCH_IN_PROGRESS;
        }
        if (status != 1) {
            mManager.reply(key, new ResponseTableLeave(request, status));
            return;
        }
        if (match != null) {
            // the scheduled RequestMatchStart no longer finds its match
            table.setTableMatchID(null);
        }
        removePlayer(table, request);
        mManager.reply(key, new ResponseTableLeave(request, request.isRequestAutomate()));
    }

    private void seat(Table table, Player player, MatchPreference preference) {
        table.getTablePlayers().put(player.getPlayerID(), true);
        table.getTablePlayerType().put(player.getPlayerID(), player.getPlayerBotType());
        table.getTableMatchPreference().put(player.getPlayerID(), preference);
        table.getTablePlayerMatchCount().put(player.getPlayerID(), 0);
        table.updatePlayerCount();
    }

    /**
     * Takes the player off the table and tells the others; a table left with robots only is
     * cleared.
     */
    private void removePlayer(Table table, RequestTableLeave request) {
        table.removePlayer(request.getRequestPlayerID());
        if (table.getTableHumanCount() == 0) {
            table.clearTable();
        }
        mManager.getMessagingChannel().pushMessage(new ArrayList<>(table.getTablePlayers().keySet()), new ResponseTableLeave(request, true));
    }

    /**
     * The lobby's entry chips and the gems the preference costs; the preference takes the
     * server's lobby.
     */
    private int checkPreference(Player player, MatchPreference preference, GameConfig.Lobby lobby) {
        if (preference == null) {
            return DATA_NOT_FOUND;
        }
        preference.updateLobbyInfo(lobby);
        if (mManager.getProfileFlow().getChips(player, lobby) < lobby.getLobbyChipMinEnter()) {
            return NOT_ENOUGH_CHIP;
        } else if (player.getPlayerGems() < preference.getTotalGems()) {
            return NOT_ENOUGH_GEMS;
        }
        return 1;
    }

    private GameConfig.Lobby getLobby(String lobbyID) {
        for (GameConfig.Lobby lobby : mConfig.getGameLobby()) {
            if (lobby.getLobbyID().equals(lobbyID)) {
                return lobby;
            }
        }
        return mManager.getProfileFlow().getEvent(lobbyID);
    }

    //endregion

    //region Match

    /**
     * Deals a match when every seat is taken and ready; GameManager announces it and schedules
     * its RequestMatchStart.
     */
    private void startWhenReady(Table table) {
        if (table.getTablePlayers().size() == table.getTableMaxPlayer() && !table.getTablePlayers().containsValue(false)
                && getRunningMatch(table) == null) {
            Match match = table.createMatch();
            mStore.updateMatch(match);
            table.setTableMatchID(match.getMatchID());
            mManager.broadcastStartMatch(table, mConfig.getGameMatchStartCountdown());
        }
    }

    /**
     * Sends each player the match with only its own hand, spends the players' energy and gems
     * on it, then prompts the holder of the first move.
     */
    private void start(RequestMatchStart request) {
        Table table = mStore.getTable(request.getRequestTableID());
        Match match = getMatch(table, request.getRequestMatchID());
        if (match == null || !match.getMatchPromptLog().isEmpty()) {
            return;
        }
        List<Player> players = getPlayers(match);
        boolean bot = table.getTableHumanCount() < table.getTablePlayers().size();
        for (Player player : players) {
            player.setPlayerLastMatch(match.getMatchID());
            player.setPlayerLastTable(table.getTableID());
            if (!player.isPlayerBot()) {
                spendEnergy(player.getPlayerEnergy(), mConfig.getGameMatchEnergyCost());
                MatchPreference preference = table.getTableMatchPreference().get(player.getPlayerID());
                player.addGems(-(preference == null ? 0 : preference.getTotalGems()));
            }
        }
        for (Player player : players) {
            mManager.getMessagingChannel().pushMessage(player.getPlayerID(),
                    new ResponseMatchStart(match.getMaskedGameMatch(player.getPlayerID()), table.getTableID(), players, bot));
        }
        prompt(table, match);
    }

    /**
     * A play: checked for sequence, turn, the cards held, the hand type by the Evaluator and,
     * unless the player leads, that it beats the last play with as many cards. An empty hand
     * ends the match.
     */
    private void go(RequestPlayGo request, String key) {
        String playerID = request.getRequestPlayerID();
        Table table = mStore.getTable(request.getRequestTableID());
        Match match = getMatch(table, request.getRequestMatchID());
        int status = checkTurn(match, playerID, request.getRequestGameProgressSequence(), key);
        if (status == 1) {
            status = checkHand(match, playerID, request.getRequestHand());
        }
        if (status != 1) {
            refuse(key, new ResponsePlayGo(request, status));
            return;
        }
        CardDeck deck = match.getMatchPlayers().get(playerID);
        deck.removeAll(request.getRequestHand().getHandCards());
        ResponsePlayGo response = new ResponsePlayGo(request);
        match.setMatchLastGoProgress(new Pair<>(playerID, response));
        progress(table, match, playerID, response);
        if (deck.size() == 0) {
            end(table, match);
        } else {
            prompt(table, match);
        }
    }

    /**
     * A pass, not allowed to the player who leads. An auto-pass that finds its player leading
     * plays the robot's choice for it instead.
     */
    private void pass(RequestPlayPass request, String key) {
        String playerID = request.getRequestPlayerID();
        Table table = mStore.getTable(request.getRequestTableID());
        Match match = getMatch(table, request.getRequestMatchID());
        int status = checkTurn(match, playerID, request.getRequestGameProgressSequence(), key);
        if (status == 1 && isLeading(match, playerID)) {
            if (key == null) {
                Hand hand = Robot.getRobot(mStore.getPlayer(playerID).getPlayerBotType()).decideHand(match, playerID, false);
                go(new RequestPlayGo(hand, table.getTableID(), match.getMatchID(), playerID, request.getRequestGameProgressSequence(), 0L), null);
                return;
            }
            status = INVALID_GAME_PROGRESS;
        }
        if (status != 1) {
            refuse(key, new ResponsePlayPass(request, status));
            return;
        }
        progress(table, match, playerID, new ResponsePlayPass(request));
        prompt(table, match);
    }

    /**
     * On the first move the holder of the three of diamonds swaps it for the centre card and
     * keeps the lead.
     */
    private void changeDiamondThree(RequestChangeDiamondThree request, String key) {
        String playerID = request.getRequestPlayerID();
        Table table = mStore.getTable(request.getRequestTableID());
        Match match = getMatch(table, request.getRequestMatchID());
        int status = checkTurn(match, playerID, request.getRequestGameProgressSequence(), key);
        if (status == 1 && request.getRequestGameProgressSequence() != 0) {
            status = CANNOT_CHANGE_CARD_SEQUENCE;
        } else if (status == 1 && (!match.getMatchPlayers().get(playerID).getCardList().contains(DIAMOND_THREE)
                || match.getMatchFullDeck().size() != 1)) {
            status = NO_DIAMOND_THREE;
        }
        if (status != 1) {
            refuse(key, new ResponseChangeDiamondThree(request, status));
            return;
        }
        CardDeck deck = match.getMatchPlayers().get(playerID);
        deck.getCardList().remove(DIAMOND_THREE);
        deck.add(match.getMatchFullDeck().getCardList().remove(0));
        match.getMatchFullDeck().add(DIAMOND_THREE);
        progress(table, match, playerID, new ResponseChangeDiamondThree(request));
        prompt(table, match);
    }

    /**
     * Logs the move, cancels the auto-pass of its prompt and tells the table.
     */
    private void progress(Table table, Match match, String playerID, Response response) {
        Pair<String, Response> progress = new Pair<>(playerID, response);
        match.getMatchProgressLog().add(progress);
        match.setMatchLastProgress(progress);
        match.updateDate();
        String autoPass = mAutoPass.remove(table.getTableID());
        if (autoPass != null) {
            mManager.getMessagingChannel().cancel(autoPass);
        }
        mManager.broadcastMessage(match.getMatchPlayerIDs(), response);
    }

    /**
     * Prompts the next player (the same one after a diamond-three swap) with the lobby's
     * countdown, and schedules the pass that runs when it ends.
     */
    private void prompt(Table table, Match match) {
        Pair<String, Response> last = match.getMatchLastProgress();
        String playerID = last != null && last.second instanceof ResponseChangeDiamondThree ? last.first : match.getNextPlayer();
        int sequence = match.getMatchProgressLog().size();
        int countDown = sequence == 0 ? match.getMatchLobby().getLobbyFirstPromptCountdown() : match.getMatchLobby().getLobbyPromptCountdown();
        ResponsePrompt prompt = new ResponsePrompt(table.getTableID(), match.getMatchID(), playerID, !isLeading(match, playerID), countDown, sequence);
        match.getMatchPromptLog().put(String.valueOf(sequence), new Pair<>(playerID, prompt));
        mAutoPass.put(table.getTableID(), mManager.getMessagingChannel().schedule(
                new RequestPlayPass(table.getTableID(), match.getMatchID(), playerID, sequence, countDown)));
        mManager.broadcastMessage(match.getMatchPlayerIDs(), prompt);
    }

    /**
     * Scores the match, applies the scores to the players and sends everyone the result; every
     * seat has to be ready again for the next match.
     */
    private void end(Table table, Match match) {
        Map<String, Player> players = new LinkedHashMap<>();
        for (Player player : getPlayers(match)) {
            players.put(player.getPlayerID(), player);
        }
        // an event match is played with the chips of the players' event entries
        Map<String, EventPlayerStatus> events = mManager.getProfileFlow().getEventStatus(match);
        MatchScore score = events.isEmpty() ? match.setMatchEnd(players, mConfig) : match.setMatchEnd(players, events, mConfig);
        for (PlayerScore playerScore : score.getScorePlayers().values()) {
            applyScore(players.get(playerScore.getScorePlayerID()), playerScore, match.getMatchLobby());
        }
        for (String playerID : players.keySet()) {
            table.getTablePlayers().put(playerID, false);
        }
        mManager.getProfileFlow().onMatchEnd(match, players, events);
        mManager.broadcastMessage(new ArrayList<>(players.keySet()), new ResponseMatchEnd(match, new ArrayList<>(players.values()),
                new ArrayList<>(events.values()), table.getTableID(), mConfig.getGameMatchTotalCountdown()));
    }

    /**
     * Chips, the place (first, last or survivor) with its exp and trophies, wins and losses by
     * the chips won, and the achievements' progress.
     */
    private void applyScore(Player player, PlayerScore score, GameConfig.Lobby lobby) {
        // an event match's chips are those of the event entries (ProfileFlow.onMatchEnd)
        if (!lobby.isLobbyEvent()) {
            player.addChip(score.getScoreTotalScore());
        }
        int exp;
        int trophy;
        if (score.isScore1st()) {
            player.addMatchWin();
            exp = lobby.getLobbyWinExp();
            trophy = lobby.getLobbyWinTrophy();
        } else if (score.isScoreLast()) {
            player.addMatchLost();
            exp = lobby.getLobbyLoseExp();
            trophy = lobby.getLobbyLoseTrophy();
        } else {
            player.addSurvivor();
            exp = lobby.getLobbySurvivorExp();
            trophy = lobby.getLobbySurvivorTrophy();
        }
        if (score.isScorePlayerWinner()) {
            player.addWin();
        } else {
            player.addLose();
        }
        score.setScoreTrophyCount(trophy);
        player.setPlayerTrophy(player.getPlayerTrophy() + trophy * (lobby.isLobbyMultiplyTrophy() ? score.getScorePlayerX() : 1));
        player.setPlayerMaxTrophy(Math.max(player.getPlayerMaxTrophy(), player.getPlayerTrophy()));
        player.addExp(exp);
        // a level is passed once the exp reaches its levelExp
        int previousLevel = player.getPlayerLevel();
        Level level = mConfig.getGameLevel().get(String.valueOf(previousLevel));
        while (level != null && player.getPlayerExp() >= level.getLevelExp()) {
            level = mConfig.getGameLevel().get(String.valueOf(player.setPlayerLevel(player.getPlayerLevel() + 1)));
        }
        mManager.levelUp(player, previousLevel);
        for (Map.Entry<String, Double> achievement : score.getScoreAchievement().entrySet()) {
            player.addAchievement(achievement.getKey(), achievement.getValue());
        }
        player.updateAchievement(mConfig);
    }

    /**
     * The moves logged at the sequences asked for.
     */
    private void missingProgress(RequestMatchMissingProgress request, String key) {
        String playerID = request.getRequestPlayerID();
        Match match = request.getRequestMatchID() == null ? null : mStore.getMatch(request.getRequestMatchID());
        if (!mManager.ownsPlayer(key, playerID)) {
            mManager.reply(key, new ResponseMatchMissingProgress(request, ServerGameManager.UNAUTHORIZED));
        } else if (match == null || !match.getMatchPlayers().containsKey(playerID)) {
            mManager.reply(key, new ResponseMatchMissingProgress(request, MATCH_NOT_FOUND));
        } else {
            ArrayList<Response> missing = new ArrayList<>();
            for (Integer sequence : request.getRequestMissingSequence()) {
                if (sequence != null && sequence >= 0 && sequence < match.getMatchProgressLog().size()) {
                    missing.add(match.getMatchProgressLog().get(sequence).second);
                }
            }
            mManager.reply(key, new ResponseMatchMissingProgress(request, missing));
        }
    }

    /**
     * The match the player is still playing, with only the player's own hand; none once it is
     * over.
     */
    private void resume(RequestMatchResume request, String key) {
        if (!mManager.ownsLogin(key, request.getRequestLoginID())) {
            mManager.reply(key, new ResponseMatchResume(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        Player player = mStore.getPlayer(mStore.getPlayerID(key));
        Table table = player.getPlayerLastTable() == null ? null : mStore.getTable(player.getPlayerLastTable());
        Match match = table == null ? null : getMatch(table, player.getPlayerLastMatch());
        if (match == null || match.getMatchPromptLog().isEmpty()) {
            mManager.reply(key, new ResponseMatchResume(request, 1));
        } else {
            List<Player> players = new ArrayList<>();
            for (Player seated : getPlayers(match)) {
                players.add(seated.getMasked());
            }
            mManager.reply(key, new ResponseMatchResume(request, match.getMaskedGameMatch(player.getPlayerID()), table.getTableID(), players));
        }
    }

    private int checkTurn(Match match, String playerID, int sequence, String key) {
        if (key != null && !mManager.ownsPlayer(key, playerID)) {
            return ServerGameManager.UNAUTHORIZED;
        } else if (match == null) {
            return WRONG_MATCH_ID;
        } else if (sequence != match.getMatchProgressLog().size()) {
            return WRONG_GAME_PROGRESS_SEQUENCE;
        }
        Pair<String, ResponsePrompt> prompt = match.getMatchPromptLog().get(String.valueOf(sequence));
        return prompt != null && prompt.first.equals(playerID) ? 1 : INVALID_GAME_PROGRESS;
    }

    private int checkHand(Match match, String playerID, Hand hand) {
        if (hand == null || hand.getHandCards().isEmpty()) {
            return WRONG_HAND_TYPE;
        }
        List<Card> remaining = new ArrayList<>(match.getMatchPlayers().get(playerID).getCardList());
        for (Card card : hand.getHandCards()) {
            if (!remaining.remove(card)) {
                return HAND_CARD_NOT_IN_DECK;
            }
        }
        Hand evaluated = new Hand(hand.getHandCards());
        if (evaluated.getHandType() == Hand.Type.FAULT || evaluated.getHandWeight() != hand.getHandWeight()) {
            return WRONG_HAND_TYPE;
        }
        if (!isLeading(match, playerID)) {
            Hand last = match.getMatchLastGoProgress().second.getResponseHand();
            if (last.getHandType().getCount() != evaluated.getHandType().getCount()) {
                return WRONG_HAND_TYPE;
            } else if (evaluated.getHandWeight() <= last.getHandWeight()) {
                return WRONG_HAND_WEIGHT;
            }
        }
        return 1;
    }

    /**
     * The player leads the first play and after its own play came round unbeaten.
     */
    private static boolean isLeading(Match match, String playerID) {
        return match.getMatchLastGoProgress() == null || match.getMatchLastGoProgress().first.equals(playerID);
    }

    /**
     * Spends like the client's Energy: never below zero, and recovery starts counting when it
     * was stopped at the cap.
     */
    private static void spendEnergy(EnergyLog energy, int cost) {
        energy.setLogEnergy(Math.max(0, energy.getLogEnergy() - cost));
        if (energy.getLogTimestamp() == 0) {
            energy.setLogTimestamp(System.currentTimeMillis());
        }
    }

    private Match getRunningMatch(Table table) {
        Match match = table.getTableMatchID() == null ? null : mStore.getMatch(table.getTableMatchID());
        return match != null && match.getMatchScore() == null ? match : null;
    }

    /**
     * The table's running match, if it has that ID.
     */
    private Match getMatch(Table table, String matchID) {
        Match match = table == null ? null : getRunningMatch(table);
        return match != null && match.getMatchID().equals(matchID) ? match : null;
    }

    /**
     * The match's players in seat order.
     */
    private List<Player> getPlayers(Match match) {
        List<Player> players = new ArrayList<>();
        for (String playerID : match.getMatchPlayers().keySet()) {
            players.add(mStore.getPlayer(playerID));
        }
        return players;
    }

    /**
     * Answers a refused move; a refused move the server made itself (a robot's) is only logged.
     */
    private void refuse(String key, Response response) {
        if (key == null) {
            logger.warn("Scheduled move refused: " + response.getClass().getSimpleName() + " " + response.getResponseStatus());
        }
        mManager.reply(key, response);
    }

    //endregion
}
