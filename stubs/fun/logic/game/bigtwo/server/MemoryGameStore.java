/*
 * Keeps players, sessions, tables, matches, mission progress, transactions, bailouts, redemption
 * codes and system messages in concurrent maps and in a list guarded by synchronized blocks.
 * Lookups go by ID, or by a linear scan of the values for platform, guest, login and robot
 * searches. Each key gets one ReentrantLock from getLock, created on first use and shared by later
 * calls. Many of the remaining members throw UnsupportedOperationException instead of doing any
 * work.
 */
package fun.logic.game.bigtwo.server;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.auth.model.Session;
import fun.logic.common.messaging.Request;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.math.RandomUtils;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.bot.Robot;
import fun.logic.game.bigtwo.logic.model.Bailout;
import fun.logic.game.bigtwo.logic.model.BlackList;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.ChartRowInfo;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.GreyList;
import fun.logic.game.bigtwo.logic.model.Mail;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.RedemptionCode;
import fun.logic.game.bigtwo.logic.model.SystemMessage;
import fun.logic.game.bigtwo.logic.model.Table;
import fun.logic.game.bigtwo.logic.model.Transaction;
import fun.logic.game.bigtwo.logic.store.GameStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the game server's data store (not part of the game): everything lives in memory
 * and is lost when the process ends. Only the members that the stand-in's handlers and
 * {@link fun.logic.game.bigtwo.logic.manager.GameManager} call do work; the others throw.
 */
public class MemoryGameStore extends GameStore {

    private final Map<String, Lock> mLocks = new ConcurrentHashMap<>();
    private final Map<String, Player> mPlayers = new ConcurrentHashMap<>();
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    private final Map<String, Table> mTables = new ConcurrentHashMap<>();
    private final Map<String, Match> mMatches = new ConcurrentHashMap<>();
    private final Map<String, MissionProgress> mMissionProgress = new ConcurrentHashMap<>();
    private final Map<String, Transaction> mTransactions = new ConcurrentHashMap<>();
    private final Map<String, Bailout> mBailouts = new ConcurrentHashMap<>();
    private final Map<String, RedemptionCode> mRedemptionCodes = new ConcurrentHashMap<>();
    private final List<SystemMessage> mSystemMessages = new ArrayList<>();
    private final int mStartEnergy;

    /**
     * @param startEnergy the energy (and energy cap) a new player starts with
     * @param robots      the robot players, stored like any other player
     */
    public MemoryGameStore(int startEnergy, @NotNull List<Player> robots) {
        mStartEnergy = startEnergy;
        for (Player robot : robots) {
            mPlayers.put(robot.getPlayerID(), robot);
        }
    }

    //region Locks

    @Override
    public Lock getLock(@NotNull String id) {
        return mLocks.computeIfAbsent(id, key -> new ReentrantLock());
    }

    @Override
    public boolean tryLock(String key) {
        throw unsupported();
    }

    @Override
    public void unLock(String key) {
        throw unsupported();
    }

    /**
     * Nothing to write: the maps are the store.
     */
    @Override
    public void syncToPersistent() {
    }

    //endregion

    //region Players

    @Override
    public boolean updatePlayer(@NotNull Player player) {
        throw unsupported();
    }

    @Override
    public Player getPlayer(@NotNull String playerID) {
        return mPlayers.get(playerID);
    }

    @Override
    public Player getPlayerFromPlatformID(@NotNull String platformID, @NotNull LoginInfo.Type loginType) {
        for (Player player : mPlayers.values()) {
            if (platformID.equals(player.getPlayerPlatformID()) && player.getPlayerType() == loginType) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayerFromGuestID(@NotNull String guestID) {
        for (Player player : mPlayers.values()) {
            if (guestID.equals(player.getPlayerGuestID())) {
                return player;
            }
        }
        return null;
    }

    /**
     * A guest keeps its platform ID as its guest ID, the key its next guest login looks it up by.
     */
    @Override
    public Player createPlayer(@NotNull String referralCode, @NotNull String username, @NotNull String platformID, @NotNull LoginInfo.Type loginType, @NotNull String avatar, @NotNull Player.Gender gender) {
        Player player = new Player(platformID, username, null, loginType, avatar, mStartEnergy);
        player.setPlayerReferralCode(referralCode);
        player.setPlayerGender(gender);
        if (loginType == LoginInfo.Type.Guest) {
            player.setPlayerGuestID(platformID);
        }
        mPlayers.put(player.getPlayerID(), player);
        return player;
    }

    /**
     * One of the robot players of that type, picked at random.
     */
    @Override
    public Player getBotPlayer(@NotNull Robot.Type botType) {
        List<Player> robots = new ArrayList<>();
        for (Player player : mPlayers.values()) {
            if (player.isPlayerBot() && player.getPlayerBotType() == botType) {
                robots.add(player);
            }
        }
        return robots.isEmpty() ? null : robots.get(RandomUtils.nextInt(0, robots.size()));
    }

    @Override
    public List<Player> getPlayers(@NotNull List<String> playerIDs) {
        throw unsupported();
    }

    @Override
    public String getPlayerIDByReferralCode(@NotNull String referralCode) {
        throw unsupported();
    }

    @Override
    public boolean hasReferred(@NotNull String playerID) {
        throw unsupported();
    }

    @Override
    public boolean addGreyList(@NotNull GreyList greyList) {
        throw unsupported();
    }

    @Override
    public boolean updateBlackList(@NotNull BlackList blackList) {
        throw unsupported();
    }

    @Override
    public boolean updateBot(@NotNull Player botPlayer) {
        throw unsupported();
    }

    @Override
    public long getGreyListCount(@NotNull String greyListID, @NotNull String playerID) {
        throw unsupported();
    }

    @Override
    public BlackList getBlackListPlayer(@NotNull String blackListID, @NotNull String playerID) {
        throw unsupported();
    }

    //endregion

    //region Sessions

    /**
     * The session's info holds the player ID.
     */
    @Override
    public Session createSession(@NotNull String sessionID, @NotNull String loginID, @NotNull String playerID, String queue, String platform) {
        Session session = new Session(sessionID, playerID, loginID);
        session.setSessionQueue(queue);
        session.setSessionPlatform(platform);
        mSessions.put(sessionID, session);
        return session;
    }

    @Override
    public Session getSession(@NotNull String sessionID) {
        return mSessions.get(sessionID);
    }

    @Override
    public Session getSessionFromLoginID(@NotNull String loginID) {
        for (Session session : mSessions.values()) {
            if (loginID.equals(session.getSessionLoginID())) {
                return session;
            }
        }
        return null;
    }

    @Override
    public String getPlayerID(@NotNull String sessionID) {
        Session session = mSessions.get(sessionID);
        return session == null ? null : session.getSessionInfo();
    }

    @Override
    public void clearSession(@NotNull String sessionID) {
        throw unsupported();
    }

    @Override
    public String getSessionQueue(@NotNull String sessionID) {
        Session session = mSessions.get(sessionID);
        return session == null ? null : session.getSessionQueue();
    }

    @Override
    public String getSessionPlatform(@NotNull String sessionID) {
        throw unsupported();
    }

    @Override
    public String getSessionID(@NotNull String loginID) {
        throw unsupported();
    }

    @Override
    public boolean isSessionExists(@NotNull String sessionID) {
        throw unsupported();
    }

    @Override
    public void markSessionDC(@NotNull String sessionID, @NotNull String playerID) {
        throw unsupported();
    }

    @Override
    public void unMarkSessionDC(@NotNull String sessionID, @NotNull String playerID) {
        throw unsupported();
    }

    //endregion

    //region Tables and matches

    @Override
    public Table getTable(@NotNull String tableID) {
        return mTables.get(tableID);
    }

    @Override
    public boolean updateTable(@NotNull Table table) {
        mTables.put(table.getTableID(), table);
        return true;
    }

    /**
     * A table of the lobby with a free seat, no robot and no match being played; tables have no
     * password here.
     */
    @Override
    public Table getFreeTable(@NotNull GameConfig.Lobby gameLobby, String password) {
        for (Table table : mTables.values()) {
            Match match = table.getTableMatchID() == null ? null : mMatches.get(table.getTableMatchID());
            if (gameLobby.getLobbyID().equals(table.getTableLobby().getLobbyID())
                    && table.getTablePlayers().size() < table.getTableMaxPlayer()
                    && table.getTableHumanCount() == table.getTablePlayers().size()
                    && (match == null || match.getMatchScore() != null)) {
                return table;
            }
        }
        return null;
    }

    @Override
    public Table joinTable(@NotNull GameConfig.Lobby gameLobby, @NotNull String tableID, String playerID) {
        throw unsupported();
    }

    @Override
    public Match getMatch(@NotNull String matchID) {
        return mMatches.get(matchID);
    }

    @Override
    public boolean updateMatch(@NotNull Match match) {
        mMatches.put(match.getMatchID(), match);
        return true;
    }

    //endregion

    //region Missions

    @Override
    public MissionProgress getMissionProgress(@NotNull String playerID, @NotNull String missionID) {
        return mMissionProgress.get(MissionProgress.getProgressID(playerID, missionID));
    }

    @Override
    public boolean updateMissionProgress(@NotNull MissionProgress missionProgress) {
        mMissionProgress.put(missionProgress.getProgressID(), missionProgress);
        return true;
    }

    //endregion

    //region System messages

    @Override
    public List<SystemMessage> getSystemMessages() {
        synchronized (mSystemMessages) {
            return new ArrayList<>(mSystemMessages);
        }
    }

    @Override
    public boolean updateSystemMessage(SystemMessage systemMessage) {
        synchronized (mSystemMessages) {
            mSystemMessages.remove(systemMessage);
            mSystemMessages.add(systemMessage);
        }
        return true;
    }

    @Override
    public boolean removeSystemMessage(String timestamp) {
        throw unsupported();
    }

    //endregion

    //region Not used by the stand-in

    @Override
    public Transaction getTransaction(@NotNull String transactionID) {
        return mTransactions.get(transactionID);
    }

    @Override
    public Transaction getTransactionByReceipt(@NotNull String receipt) {
        throw unsupported();
    }

    @Override
    public Transaction createTicket(@NotNull Transaction.Channel channel, @NotNull String receipt) {
        throw unsupported();
    }

    @Override
    public boolean updateTransaction(@NotNull Transaction transaction) {
        mTransactions.put(transaction.getTransactionID(), transaction);
        return true;
    }

    @Override
    public Bailout createBailoutTicket(@NotNull String playerID, double amount) {
        Bailout bailout = new Bailout(playerID, amount);
        mBailouts.put(bailout.getBailoutID(), bailout);
        return bailout;
    }

    @Override
    public Bailout createEventBailoutTicket(@NotNull String playerID, @NotNull String eventID, double amount) {
        throw unsupported();
    }

    @Override
    public Bailout getBailout(@NotNull String bailoutID) {
        throw unsupported();
    }

    @Override
    public boolean updateBailout(@NotNull Bailout bailout) {
        mBailouts.put(bailout.getBailoutID(), bailout);
        return true;
    }

    @Override
    public boolean logInvalidTransaction(@NotNull Request request, @NotNull String reason) {
        throw unsupported();
    }

    @Override
    public void logCounter(Key key, long value) {
        throw unsupported();
    }

    @Override
    public void logCounter(String key, long value) {
        throw unsupported();
    }

    /**
     * The players, robots too, with the most chips first; the stand-in ranks by chips only.
     */
    @Override
    public List<Player> getTopChart(ChartRecord.Type type, int size) {
        if (type != ChartRecord.Type.Chip) {
            throw unsupported();
        }
        List<Player> players = new ArrayList<>(mPlayers.values());
        players.sort((a, b) -> Double.compare(b.getPlayerChip(), a.getPlayerChip()));
        return new ArrayList<>(players.subList(0, Math.min(size, players.size())));
    }

    @Override
    public Pair<List<ChartRecord>, List<Player>> getDailyTopChart(ChartRecord.Type type, int size, int day, int dailyEvent) {
        throw unsupported();
    }

    @Override
    public Pair<List<ChartRecord>, List<Player>> getWeeklyTopChart(ChartRecord.Type type, int size, int week, int weeklyEvent) {
        throw unsupported();
    }

    @Override
    public Pair<List<ChartRecord>, List<Player>> getEventTopChart(ChartRecord.Type type, String roomID, int size, int day) {
        throw unsupported();
    }

    @Override
    public int getPlayerRank(ChartRecord.Type type, String playerID) {
        throw unsupported();
    }

    @Override
    public ChartRecord getPlayerDailyChartRecord(String playerID, int dailyEvent, int day) {
        throw unsupported();
    }

    @Override
    public ChartRecord getPlayerWeeklyChartRecord(String playerID, int weeklyEvent, int week) {
        throw unsupported();
    }

    @Override
    public ChartRecord getPlayerEventChartRecord(String playerID, String uniqueEvent) {
        throw unsupported();
    }

    @Override
    public boolean updateEventChart(String playerID, String uniqueEvent, ChartRecord chartRecord) {
        throw unsupported();
    }

    @Override
    public boolean updatePlayerStatus(EventPlayerStatus eventPlayerStatus) {
        throw unsupported();
    }

    @Override
    public EventPlayerStatus getPlayerStatus(@NotNull String eventID, @NotNull String playerID) {
        throw unsupported();
    }

    @Override
    public List<String> getReadyPlayers(@NotNull String eventID, @NotNull Date date, int offset, int size) {
        throw unsupported();
    }

    @Override
    public List<String> getExpPlayingPlayers(@NotNull String eventID, int offset, int size) {
        throw unsupported();
    }

    @Override
    public int getWaitingPlayerCount(@NotNull String eventID) {
        throw unsupported();
    }

    @Override
    public int getPlayingPlayerCount(@NotNull String eventID) {
        throw unsupported();
    }

    @Override
    public RedemptionCode getRedemptionCode(String code) {
        return mRedemptionCodes.get(code);
    }

    @Override
    public List<RedemptionCode> getRedemptionCode(String code, int offset, int size) {
        throw unsupported();
    }

    @Override
    public boolean updateRedemptionCode(RedemptionCode redemptionCode) {
        mRedemptionCodes.put(redemptionCode.getRedeemID(), redemptionCode);
        return true;
    }

    @Override
    public boolean updateChartRecord(@NotNull String playerID, String chartID, @NotNull String gameType, @NotNull ChartRecord chartRecord) {
        throw unsupported();
    }

    @Override
    public boolean updateChartRecordRewardGiven(@NotNull String playerID, @NotNull String gameType, boolean rewardGiven) {
        throw unsupported();
    }

    @Override
    public boolean removeChartRecord(@NotNull String playerID, @NotNull String gameType, boolean removeTimestamp) {
        throw unsupported();
    }

    @Override
    public ChartRecord getChartRecord(@NotNull String playerID, String chartID, @NotNull String gameType) {
        throw unsupported();
    }

    @Override
    public List<ChartRecord> getChartRecord(@NotNull String gameType, String chartID, int offset, int size, boolean descending) {
        throw unsupported();
    }

    @Override
    public Map<String, Integer> getPlayerRank(@NotNull String gameType, String chartID) {
        throw unsupported();
    }

    @Override
    public Map<String, List<ChartRowInfo>> getRanking(@NotNull String gameType, String chartID, @NotNull Map<String, Pair<Integer, Integer>> ranges, boolean descending) {
        throw unsupported();
    }

    @Override
    public Map<String, List<ChartRowInfo>> getTopChipRanking(@NotNull Map<String, Pair<Integer, Integer>> ranges, String chartID) {
        throw unsupported();
    }

    @Override
    public ChartRowInfo getPlayerRank(@NotNull String playerID, String chartID, @NotNull String gameType, boolean descending) {
        throw unsupported();
    }

    @Override
    public List<ChartRecord> getChartRecord(@NotNull String playerID, String chartID, @NotNull String gameType, int offset, int size, boolean descending) {
        throw unsupported();
    }

    @Override
    public Map<String, List<ChartRowInfo>> getChartRecordRanking(@NotNull String playerID, String chartID, @NotNull Map<String, Pair<Integer, Integer>> ranges, @NotNull String gameType, boolean descending) {
        throw unsupported();
    }

    @Override
    public void cleanUpGlobalRanking(String chartID, String retainPlayers) {
        throw unsupported();
    }

    @Override
    public List<MissionProgress> getExpiredMissionProgress(int missionProgressDate) {
        throw unsupported();
    }

    @Override
    public List<Mail> getMailByPlayerID(@NotNull String playerID) {
        throw unsupported();
    }

    @Override
    public void addMail(@NotNull Mail mail) {
        throw unsupported();
    }

    @Override
    public void removeMail(@NotNull String mailID) {
        throw unsupported();
    }

    //endregion

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not kept by the stand-in store");
    }
}
