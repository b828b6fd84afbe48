/*
 * Abstract base for the game server's manager service. A subclass supplies the store, the
 * messaging channel, per-lobby robot timing bounds and signature and execute hooks. start() makes
 * the first started instance the process-wide singleton returned by instance(), builds a
 * four-thread scheduler, and starts the store and channel if they are not running; stop() stops
 * them and shuts the scheduler down. broadcastMessage handles every outgoing response: before
 * pushing a prompt or match-end response, it schedules the robot players' replies on the channel
 * with randomized delays. getPlayerState reads matches under tryLock, and broadcastStartMatch
 * defers its work to the scheduler.
 */
package fun.logic.game.bigtwo.logic.manager;

import fun.logic.common.messaging.MessagingChannel;
import fun.logic.common.messaging.Response;
import fun.logic.common.service.Service;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.common.util.math.RandomUtils;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.bot.Robot;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.MatchPreference;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Table;
import fun.logic.game.bigtwo.logic.request.RequestChangeDiamondThree;
import fun.logic.game.bigtwo.logic.request.RequestMatchStart;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;
import fun.logic.game.bigtwo.logic.request.RequestPlayPass;
import fun.logic.game.bigtwo.logic.request.RequestTableReady;
import fun.logic.game.bigtwo.logic.response.ResponseMatchEnd;
import fun.logic.game.bigtwo.logic.response.ResponseMatchStarting;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;
import fun.logic.game.bigtwo.logic.store.GameStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public abstract class GameManager implements Service {
    private static final Logger logger = LoggerFactory.getLogger(GameManager.class);
    /**
     * Static singleton that start() sets; isRunning() only reports whether it is non-null.
     */
    private static GameManager gameManager = null;
    /**
     * Created in start() and cleared in stop(); broadcastStartMatch schedules on it, so it must be
     * called between the two.
     */
    private ScheduledExecutorService mScheduler = null;

    @Override
    public boolean isRunning() {
        return gameManager != null;
    }

    @Override
    public boolean start() {
        // The check is on the static field, so a second start() on any instance throws, not only a
        // repeat on this one.
        if (gameManager != null) {
            throw new UnsupportedOperationException("GameManager already started");
        } else {
            mScheduler = Executors.newScheduledThreadPool(4);

            // Assigned before the store and channel are checked, so if a getter below returns
            // null, the exception is thrown after the singleton and scheduler already exist.
            gameManager = this;

            if (getGameStore() == null) {
                throw new IllegalStateException("getGameStore() return null");
            } else {
                if (!getGameStore().isRunning()) {
                    getGameStore().start();
                }
            }

            if (getMessagingChannel() == null) {
                throw new IllegalStateException("getMessagingChannel() return null");
            } else {
                if (!getMessagingChannel().isRunning()) {
                    getMessagingChannel().start();
                }
            }
            logger.info("GameManager Started");
            return true;
        }
    }

    @Override
    public void stop() {
        // Each dependency is stopped only if present and running, so stop() also tolerates a
        // start() that threw partway.
        if (getGameStore() != null && getGameStore().isRunning()) {
            getGameStore().stop();
        }

        if (getMessagingChannel() != null && getMessagingChannel().isRunning()) {
            getMessagingChannel().stop();
        }

        if (mScheduler != null) {
            mScheduler.shutdown();
            // Cleared so that a second stop() skips the shutdown.
            mScheduler = null;
        }

        logger.info("GameManager Stopped");
    }

    public static GameManager instance() {
        return gameManager;
    }

    /**
     * 對遊戲內玩家進行廣播訊息.
     *
     * @param players  廣播玩家.
     * @param response 廣播內容.
     */
    public void broadcastMessage(List<String> players, Response response) {
        // Only prompts and match-end responses trigger robot scheduling; every response, of any
        // type, is still pushed to the listed players at the end.
        if (response instanceof ResponsePrompt || response instanceof ResponseMatchEnd) {
            long thinkDuration;
            if (response instanceof ResponsePrompt) {
                ResponsePrompt responsePrompt = (ResponsePrompt) response;
                Player player = getGameStore().getPlayer(responsePrompt.getResponsePlayerID());

                // Only the prompted player is considered, and only if it is a robot; for a human
                // player the prompt is simply pushed.
                if (player != null && player.getPlayerBotType() != Robot.Type.NONE) {
                    Match match = getGameStore().getMatch(responsePrompt.getResponseMatchID());

                    // canPass becomes false when the match has no last play yet or when the last
                    // play was this robot's own.
                    boolean canPass = true;
                    if (match.getMatchLastGoProgress() != null) {
                        if (match.getMatchLastGoProgress().second.getResponsePlayerID().equals(player.getPlayerID())) {
                            canPass = false;
                        }
                    } else {
                        canPass = false;
                    }

                    boolean changeCard = false;
                    // On the first prompt of a match (sequence 0), if the first card of the
                    // match's full deck has weight above 200, the robot schedules only a
                    // RequestChangeDiamondThree with a fixed 1000 ms value and makes no play for
                    // this prompt.
                    if (responsePrompt.getResponseGameProgressSequence() == 0 && match.getMatchFullDeck().getCardList().get(0).getCardWeight() > 200) {
                        RequestChangeDiamondThree requestChangeDiamondThree = new RequestChangeDiamondThree(
                                responsePrompt.getResponseTableID(),
                                responsePrompt.getResponseMatchID(),
                                responsePrompt.getResponsePlayerID(),
                                responsePrompt.getResponseGameProgressSequence(), 1000L);

                        getMessagingChannel().schedule(requestChangeDiamondThree);
                        changeCard = true;
                    }

                    if (!changeCard) {
                        if (responsePrompt.getResponseGameProgressSequence() == 0) {
                            // Sequence 0 draws from the getRobotFThink bounds, later prompts from
                            // the getRobotThink bounds, both taken for the match's lobby.
                            thinkDuration = RandomUtils.nextLong(getRobotFThinkMin(match.getMatchLobby()), getRobotFThinkMax(match.getMatchLobby()));
                        } else {
                            thinkDuration = RandomUtils.nextLong(getRobotThinkMin(match.getMatchLobby()), getRobotThinkMax(match.getMatchLobby()));
                        }

                        // When the robot may pass, it looks for any possible hand with the same
                        // card count as the last play and a higher hand weight; if none exists,
                        // the delay is cut, e.g. 3000 ms becomes min(1000, 1500) = 1000 and 1200
                        // ms becomes 600.
                        if (match.getMatchLastGoProgress() != null && canPass) {
                            boolean hasGreaterHand = false;
                            HashMap<Integer, List<Hand>> possibleHand = Evaluator.getPossibleHand(match.getMatchPlayers().get(player.getPlayerID()).getCardList());
                            // getPossibleHand groups hands by card count; a missing entry for the
                            // last play's count leaves hasGreaterHand false.
                            List<Hand> hands = possibleHand.get(match.getMatchLastGoProgress().second.getResponseHand().getHandType().getCount());
                            if (hands != null) {
                                for (Hand hand : hands) {
                                    if (hand.getHandWeight() > match.getMatchLastGoProgress().second.getResponseHand().getHandWeight()) {
                                        hasGreaterHand = true;
                                    }
                                }
                            }

                            if (!hasGreaterHand) {
                                thinkDuration = Math.min(1000, thinkDuration / 2);
                            }
                        }

                        Robot robot = Robot.getRobot(player.getPlayerBotType());
                        // The decision is made now and the request carries thinkDuration; a null
                        // hand from the robot is sent as a pass.
                        Hand hand = robot.decideHand(match, player.getPlayerID(), canPass);
                        if (hand != null) {
                            RequestPlayGo requestPlayGo = new RequestPlayGo(
                                    hand,
                                    responsePrompt.getResponseTableID(),
                                    responsePrompt.getResponseMatchID(),
                                    responsePrompt.getResponsePlayerID(),
                                    responsePrompt.getResponseGameProgressSequence(), thinkDuration);
                            getMessagingChannel().schedule(requestPlayGo);
                        } else {
                            RequestPlayPass requestPlayPass = new RequestPlayPass(
                                    responsePrompt.getResponseTableID(),
                                    responsePrompt.getResponseMatchID(),
                                    responsePrompt.getResponsePlayerID(),
                                    responsePrompt.getResponseGameProgressSequence(), thinkDuration);

                            getMessagingChannel().schedule(requestPlayPass);
                        }
                    }
                }
            }

            if (response instanceof ResponseMatchEnd) {
                // On match end, each robot among the recipients is scheduled to ready up at the
                // same table with a preference for the same lobby, after a delay drawn from that
                // lobby's ready bounds.
                for (String playerID : players) {
                    Player player = getGameStore().getPlayer(playerID);

                    if (player != null && player.getPlayerBotType() != Robot.Type.NONE) {
                        ResponseMatchEnd responseMatchEnd = (ResponseMatchEnd) response;
                        thinkDuration = RandomUtils.nextLong(getRobotReadyMin(((ResponseMatchEnd) response).getResponseMatch().getMatchLobby()), getRobotReadyMax(((ResponseMatchEnd) response).getResponseMatch().getMatchLobby()));
                        RequestTableReady requestTableReady = new RequestTableReady(playerID, responseMatchEnd.getResponseTableID(),
                                new MatchPreference(playerID, responseMatchEnd.getResponseMatch().getMatchLobby()), thinkDuration);
                        getMessagingChannel().schedule(requestTableReady);
                    }
                }
            }
        }

        // By the time the message is pushed, any robot requests for it have already been
        // scheduled.
        getMessagingChannel().pushMessage(players, response);
    }

    public abstract MessagingChannel getMessagingChannel();

    public abstract GameStore getGameStore();

    /**
     * Per-lobby lower and upper bounds that RandomUtils.nextLong draws between for a robot's
     * ordinary turn delay.
     */
    public abstract long getRobotThinkMin(GameConfig.Lobby lobby);

    public abstract long getRobotThinkMax(GameConfig.Lobby lobby);

    /**
     * Bounds used instead for a robot's first prompt of a match (sequence 0).
     */
    public abstract long getRobotFThinkMin(GameConfig.Lobby lobby);

    public abstract long getRobotFThinkMax(GameConfig.Lobby lobby);

    /**
     * Bounds for the delay before a robot readies up after a match ends.
     */
    public abstract long getRobotReadyMin(GameConfig.Lobby lobby);

    public abstract long getRobotReadyMax(GameConfig.Lobby lobby);

    public abstract boolean checkSignature(@NotNull byte[] data, String signature, String key);

    public abstract void execute(@NotNull byte[] data, @NotNull String type, String key);

    /**
     * 依狀態碼走訪桌上的玩家.
     *
     * @param tableID    桌子ID.
     * @param status     對應的狀態碼.
     * @param matchStart 對戰是否已開始.
     */
    public void closeTable(String tableID, int status, boolean matchStart) {
        // Does nothing if the store has no such table.
        Table table = getGameStore().getTable(tableID);
        if (table != null) {
            if (matchStart) {
                // After a match start, statuses -30000, -30001 and -10001 skip the walk over the
                // players; before a start, -40000 is skipped as well.
                if (status != -30000 && status != -30001 && status != -10001) {
                    for (String playerID : table.getTablePlayers().keySet()) {
                    }
                }
            } else {
                if (status != -30000 && status != -30001 && status != -10001 && status != -40000) {
                    for (String playerID : table.getTablePlayers().keySet()) {
                    }
                }
            }
        }
    }


    /**
     * 可在遊戲進行中透過此Method檢查玩家狀態.
     *
     * @param playerID 玩家ID.
     * @return 回應碼 (1 Player Online).
     */
    public int getPlayerState(String playerID) {
        // Starts at 1 and keeps it unless a check below matches; an unknown player gives -40000,
        // and a robot player always gives 1.
        int result = 1;

        Player player = getGameStore().getPlayer(playerID);
        if (player == null) {
            result = -40000;
        } else if (!player.isPlayerBot()) {
            if (player.getPlayerLastMatch() != null) {
                // tryLock does not wait: if another thread holds the match lock, this check is
                // skipped, the result stays 1, and the table check runs next.
                boolean lock = getGameStore().getLock(player.getPlayerLastMatch()).tryLock();
                if (lock) {
                    try {
                        Match lastMatch = getGameStore().getMatch(player.getPlayerLastMatch());
                        if (lastMatch != null) {
                            // A match counts only if it has no score and was updated less than 60
                            // 000 ms ago, e.g. 45 000 ms ago gives -30007 but 61 000 ms ago does
                            // not.
                            if (lastMatch.getMatchScore() == null) {
                                if (System.currentTimeMillis() - lastMatch.getMatchDateUpdated().getTime() < 60_000) {
                                    // 有進行中的對戰.
                                    result = -30007;
                                }
                            }
                        }
                    } finally {
                        getGameStore().getLock(player.getPlayerLastMatch()).unlock();
                    }
                }
            }

            // Reached only when no live last match was found; this check looks at the player's
            // last table instead.
            if (result == 1) {
                if (player.getPlayerLastTable() != null) {
                    Table lastTable = getGameStore().getTable(player.getPlayerLastTable());
                    if (lastTable != null) {
                        // The player must still be seated at that table, and for the match check
                        // must also be one of that match's players.
                        if (lastTable.getTablePlayers().containsKey(playerID)) {
                            if (lastTable.getTableMatchID() != null) {
                                boolean lock = getGameStore().getLock(lastTable.getTableMatchID()).tryLock();
                                if (lock) {
                                    try {
                                        Match lastMatch = getGameStore().getMatch(lastTable.getTableMatchID());
                                        if (lastMatch != null) {
                                            if (lastMatch.getMatchScore() == null) {
                                                if (lastMatch.getMatchPlayers().containsKey(playerID)) {
                                                    if (System.currentTimeMillis() - lastMatch.getMatchDateUpdated().getTime() < 60_000) {
                                                        // 有進行中的對戰.
                                                        result = -30007;
                                                    }
                                                }
                                            }
                                        }
                                    } finally {
                                        getGameStore().getLock(lastTable.getTableMatchID()).unlock();
                                    }
                                }
                            }

                            // A player seated at the last table with no live match found there, or
                            // with that match's lock busy, gets -30009.
                            if (result == 1) {
                                // 有建立的對戰.
                                result = -30009;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Does nothing for a null table or a table without a match ID; otherwise, 1000 ms later on the
     * scheduler, it pushes the countdown to the table's players and schedules the match-start
     * request.
     */
    public void broadcastStartMatch(Table table, int matchStartCountdown) {
        if (table != null) {
            if (table.getTableMatchID() != null) {
                mScheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The player list and match ID are read when the task runs, not when it is
                        // scheduled.
                        broadcastMessage(new ArrayList<>(table.getTablePlayers().keySet()),
                                new ResponseMatchStarting(table.getTableID(), matchStartCountdown));
                        getMessagingChannel().schedule(
                                new RequestMatchStart(table.getTableID(), table.getTableMatchID(), matchStartCountdown));
                    }
                }, 1000, TimeUnit.MILLISECONDS);
            }
        }
    }
}
