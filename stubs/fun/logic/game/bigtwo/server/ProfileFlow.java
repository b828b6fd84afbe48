package fun.logic.game.bigtwo.server;

import com.sun.net.httpserver.HttpServer;

import fun.logic.common.messaging.Request;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.logic.EventConfig;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.MissionConfig;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.model.Achievement;
import fun.logic.game.bigtwo.logic.model.ChartRecord;
import fun.logic.game.bigtwo.logic.model.ChartRowInfo;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Mail;
import fun.logic.game.bigtwo.logic.model.Match;
import fun.logic.game.bigtwo.logic.model.MatchPreference;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.PlayerScore;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.model.Table;
import fun.logic.game.bigtwo.logic.request.RequestClaimAchievement;
import fun.logic.game.bigtwo.logic.request.RequestClaimRewards;
import fun.logic.game.bigtwo.logic.request.RequestEventBailout;
import fun.logic.game.bigtwo.logic.request.RequestEventChart;
import fun.logic.game.bigtwo.logic.request.RequestEventJoin;
import fun.logic.game.bigtwo.logic.request.RequestEventLeave;
import fun.logic.game.bigtwo.logic.request.RequestEventPlayerCount;
import fun.logic.game.bigtwo.logic.request.RequestMatchReplay;
import fun.logic.game.bigtwo.logic.request.RequestPostFacebookOG;
import fun.logic.game.bigtwo.logic.request.RequestPostFacebookPicture;
import fun.logic.game.bigtwo.logic.request.RequestRanking;
import fun.logic.game.bigtwo.logic.request.RequestTableJoin;
import fun.logic.game.bigtwo.logic.request.RequestTableLeave;
import fun.logic.game.bigtwo.logic.request.RequestUploadProfile;
import fun.logic.game.bigtwo.logic.response.ResponseClaimAchievement;
import fun.logic.game.bigtwo.logic.response.ResponseClaimRewards;
import fun.logic.game.bigtwo.logic.response.ResponseEventBailout;
import fun.logic.game.bigtwo.logic.response.ResponseEventChart;
import fun.logic.game.bigtwo.logic.response.ResponseEventJoin;
import fun.logic.game.bigtwo.logic.response.ResponseEventLeave;
import fun.logic.game.bigtwo.logic.response.ResponseEventPlayerCount;
import fun.logic.game.bigtwo.logic.response.ResponseMatchReplay;
import fun.logic.game.bigtwo.logic.response.ResponseEventPlayerStatus;
import fun.logic.game.bigtwo.logic.response.ResponsePostFacebookOG;
import fun.logic.game.bigtwo.logic.response.ResponsePostFacebookPicture;
import fun.logic.game.bigtwo.logic.response.ResponseRanking;
import fun.logic.game.bigtwo.logic.response.ResponseUploadProfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the game server's player records (not part of the game): the rankings of the
 * RankingConfig, mail, achievements, the avatar upload, the events (King of Big Two) with their
 * entries, waiting room and matches, the replay of a finished match an operator asks for, and
 * shared pictures. Charts and event entries are kept here in memory; pictures are served over
 * HTTP at a free port of this machine. The work is the project's own (ChartRecord, ChartRowInfo,
 * Mail, Achievement, EventPlayerStatus, Reward, Match). The match flow's lock guards all of it,
 * since event matches and match ends pass between the two.
 */
class ProfileFlow {

    private static final Logger logger = LoggerFactory.getLogger(ProfileFlow.class);

    // Statuses, named as the client's error strings.
    static final int UPLOAD_FAILED = -10003;
    static final int DATA_NOT_FOUND = -20001;
    static final int ACHIEVEMENT_NOT_FOUND = -20002;
    static final int ACHIEVEMENT_UNCLAIMABLE = -20003;
    static final int MATCH_NOT_FOUND = -30000;
    static final int MATCH_IN_PROGRESS = -30003;
    static final int UNFINISHED_MATCH = -30007;
    static final int NOT_ENOUGH_GEMS = -30010;

    /**
     * How long a player waits in an event's waiting room before being seated with robots.
     */
    static final long EVENT_WAIT = 8000;
    private static final String EVENT_CHART = "event:";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final ServerGameManager mManager;
    private final MatchFlow mMatchFlow;
    private final MemoryGameStore mStore;
    private final GameConfig mConfig;
    private final EventConfig mEvents;
    private final RankingConfig mRanking;
    private final MissionConfig mMissions;
    private final String mHost;
    /**
     * Chart key to player ID to the player's record in that chart.
     */
    private final Map<String, Map<String, ChartRecord>> mCharts = new HashMap<>();
    /**
     * Event entries by EventPlayerStatus.getID(eventID, playerID).
     */
    private final Map<String, EventPlayerStatus> mEventStatus = new LinkedHashMap<>();
    private final Map<String, byte[]> mPictures = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "event-seats");
        thread.setDaemon(true);
        return thread;
    });
    private HttpServer mPictureServer = null;

    ProfileFlow(@NotNull ServerGameManager manager, @NotNull MatchFlow matchFlow, @NotNull GameConfig config, @NotNull EventConfig events,
                @NotNull RankingConfig ranking, @NotNull MissionConfig missions, @NotNull String host) {
        mManager = manager;
        mMatchFlow = matchFlow;
        mStore = manager.getGameStore();
        mConfig = config;
        mEvents = events;
        mRanking = ranking;
        mMissions = missions;
        mHost = host;
    }

    /**
     * Handles a request of the player whose login session the key is; a replay only when the
     * server itself asks (key null).
     *
     * @return false when the request is not one of these
     */
    boolean handle(@NotNull Request request, String key) {
        synchronized (mMatchFlow) {
            if (request instanceof RequestRanking) {
                ranking((RequestRanking) request, key);
            } else if (request instanceof RequestClaimRewards) {
                claimRewards((RequestClaimRewards) request, key);
            } else if (request instanceof RequestClaimAchievement) {
                claimAchievement((RequestClaimAchievement) request, key);
            } else if (request instanceof RequestUploadProfile) {
                uploadProfile((RequestUploadProfile) request, key);
            } else if (request instanceof RequestPostFacebookPicture) {
                postPicture((RequestPostFacebookPicture) request, key);
            } else if (request instanceof RequestPostFacebookOG) {
                postOpenGraph((RequestPostFacebookOG) request, key);
            } else if (request instanceof RequestEventJoin) {
                eventJoin((RequestEventJoin) request, key);
            } else if (request instanceof RequestEventLeave) {
                eventLeave((RequestEventLeave) request, key);
            } else if (request instanceof RequestEventPlayerCount) {
                eventPlayerCount((RequestEventPlayerCount) request, key);
            } else if (request instanceof RequestEventChart) {
                eventChart((RequestEventChart) request, key);
            } else if (request instanceof RequestEventBailout) {
                eventBailout((RequestEventBailout) request, key);
            } else if (request instanceof RequestMatchReplay) {
                matchReplay((RequestMatchReplay) request, key);
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * An operator's command typed into the running server: "players" lists the people it holds,
     * "replay &lt;playerID&gt; [&lt;matchID&gt;]" pushes the player that match, by default the
     * player's last one, to watch again.
     */
    void command(@NotNull String line) {
        String[] words = line.trim().split("\\s+");
        if ("players".equals(words[0])) {
            for (Player player : mStore.getTopChart(ChartRecord.Type.Chip, Integer.MAX_VALUE)) {
                if (!player.isPlayerBot()) {
                    logger.info(player.getPlayerID() + " " + player.getPlayerName() + ", last match " + player.getPlayerLastMatch());
                }
            }
        } else if ("replay".equals(words[0]) && words.length > 1) {
            Player player = mStore.getPlayer(words[1]);
            String matchID = words.length > 2 ? words[2] : player == null ? null : player.getPlayerLastMatch();
            if (matchID == null) {
                logger.warn("No match to replay for " + words[1]);
            } else {
                mManager.getMessagingChannel().schedule(new RequestMatchReplay(matchID, words[1]));
            }
        } else if (!words[0].isEmpty()) {
            logger.info("Commands: players | replay <playerID> [<matchID>]");
        }
    }

    //region Hooks of the login and the match flow

    /**
     * A new player's first login brings a welcome mail with gems.
     */
    void welcome(@NotNull Player player) {
        player.addMail(Mail.createSystemMail(english("Welcome to Big Two"),
                english("Thanks for joining! Here are some gems to start with."), rewards(new Reward(Reward.Type.GEMS, 10))));
    }

    /**
     * The event lobby of that ID, or null.
     */
    GameConfig.Lobby getEvent(String lobbyID) {
        for (GameConfig.Lobby event : mEvents.getGameEvents()) {
            if (event.getLobbyID().equals(lobbyID)) {
                return event;
            }
        }
        return null;
    }

    /**
     * The chips the player has to play in the lobby: an event's own chips in an event lobby.
     */
    double getChips(@NotNull Player player, @NotNull GameConfig.Lobby lobby) {
        if (!lobby.isLobbyEvent()) {
            return player.getPlayerChip();
        }
        EventPlayerStatus status = mEventStatus.get(EventPlayerStatus.getID(getEventID(lobby), player.getPlayerID()));
        return status == null ? 0 : status.getEventChip();
    }

    /**
     * The event entries of the seats of an event match, robots entered with the event's chips;
     * none for any other match.
     */
    Map<String, EventPlayerStatus> getEventStatus(@NotNull Match match) {
        Map<String, EventPlayerStatus> statuses = new LinkedHashMap<>();
        GameConfig.Lobby lobby = match.getMatchLobby();
        if (lobby.isLobbyEvent()) {
            String eventID = getEventID(lobby);
            for (String playerID : match.getMatchPlayers().keySet()) {
                EventPlayerStatus status = mEventStatus.get(EventPlayerStatus.getID(eventID, playerID));
                if (status == null) {
                    status = enter(eventID, playerID, lobby);
                }
                statuses.put(playerID, status);
            }
        }
        return statuses;
    }

    /**
     * After a scored match: the players' records in the charts (the event's chart and chips for an
     * event match, else the periodic charts of their league), and a mail for a first match.
     */
    void onMatchEnd(@NotNull Match match, @NotNull Map<String, Player> players, @NotNull Map<String, EventPlayerStatus> statuses) {
        for (PlayerScore score : match.getMatchScore().getScorePlayers().values()) {
            Player player = players.get(score.getScorePlayerID());
            EventPlayerStatus status = statuses.get(score.getScorePlayerID());
            if (status != null) {
                status.setEventChip(Math.max(0, status.getEventChip() + score.getScoreTotalScore()));
                status.setEventWiningStreak(score.isScore1st() ? status.getEventWiningStreak() + 1 : 0);
                status.setEventStatus(EventPlayerStatus.STATUS_NOT_READY);
                status.updateDate();
                record(EVENT_CHART + status.getEventName(), null, score).setChartChip(status.getEventChip());
            } else {
                for (RankingConfig.Rank rank : mRanking.getRankList()) {
                    if (rank.getRankEventID() == null && !RankingConfig.CHART_GLOBAL.equals(rank.getRankKey())) {
                        record(getChartKey(rank, player.getPlayerLeagueID(), true), player.getPlayerLeagueID(), score);
                    }
                }
            }
            if (!player.isPlayerBot() && player.getPlayerMatchPlayed() == 1) {
                player.addMail(Mail.createInboxMail(english("Your first match"),
                        english("Well played! Here is a gift for your first match."), rewards(new Reward(Reward.Type.GEMS, 5)), player.getPlayerID()));
            }
        }
        for (Player player : players.values()) {
            updateRanks(player);
        }
    }

    /**
     * The player's rank in each chart that holds it, by the chart's rank key (the ranking badge's
     * choice); a chart that does not hold it is left out.
     */
    void updateRanks(@NotNull Player player) {
        synchronized (mMatchFlow) {
            for (RankingConfig.Rank rank : mRanking.getRankList()) {
                player.getPlayerRanking().remove(rank.getRankKey());
                for (ChartRowInfo row : getRows(rank, player.getPlayerLeagueID(), true)) {
                    if (row.getChartPlayer().getPlayerID().equals(player.getPlayerID())) {
                        player.getPlayerRanking().put(rank.getRankKey(), (int) row.getChartRank());
                    }
                }
            }
        }
    }

    /**
     * Pushes the player's entries in the running events after its login; the game keeps each
     * event's entry from them.
     */
    void pushEventEntries(@NotNull String playerID, String key) {
        synchronized (mMatchFlow) {
            for (GameConfig.Lobby event : mEvents.getGameEvents()) {
                EventPlayerStatus entry = mEventStatus.get(EventPlayerStatus.getID(event.getEventID(System.currentTimeMillis()), playerID));
                if (entry != null) {
                    mManager.reply(key, new ResponseEventPlayerStatus(entry));
                }
            }
        }
    }

    //endregion

    //region Rankings

    /**
     * The chart's rows in the ranges asked for, the player's own row, and the progress of the
     * chart's missions in its latest view.
     */
    private void ranking(RequestRanking request, String key) {
        String playerID = request.getRequestPlayerID();
        RankingConfig.Rank rank = request.getRequestChartID() == null ? null : mRanking.getRankByID(request.getRequestChartID());
        if (!mManager.ownsPlayer(key, playerID)) {
            mManager.reply(key, new ResponseRanking(request, ServerGameManager.UNAUTHORIZED));
        } else if (rank == null || request.getRequestRange() == null) {
            mManager.reply(key, new ResponseRanking(request, DATA_NOT_FOUND));
        } else {
            List<ChartRowInfo> rows = getRows(rank, request.getRequestLeagueID(), request.isRequestLatest());
            ChartRowInfo own = null;
            for (ChartRowInfo row : rows) {
                if (row.getChartPlayer().getPlayerID().equals(playerID)) {
                    own = row;
                }
            }
            Map<String, List<ChartRowInfo>> ranges = new HashMap<>();
            for (Map.Entry<String, Pair<Integer, Integer>> range : request.getRequestRange().entrySet()) {
                int to = Math.min(rows.size(), range.getValue().second);
                ranges.put(range.getKey(), new ArrayList<>(rows.subList(Math.min(Math.max(0, range.getValue().first), to), to)));
            }
            List<MissionProgress> missions = new ArrayList<>();
            for (String missionID : request.isRequestLatest() && rank.getRankMissionID() != null ? rank.getRankMissionID() : Collections.<String>emptyList()) {
                MissionConfig.Mission mission = mMissions.getMissionByID(missionID);
                if (mission != null) {
                    MissionProgress progress = mStore.getMissionProgress(playerID, missionID);
                    if (progress == null) {
                        progress = new MissionProgress(playerID, mission);
                        mStore.updateMissionProgress(progress);
                    }
                    missions.add(progress);
                }
            }
            mManager.reply(key, new ResponseRanking(request, ranges, missions, own));
        }
    }

    /**
     * The global chart ranks the league's players by their chips; the others rank the records of
     * their period (today, this week, the event) by the chart's measure: matches won for the daily
     * chart, chips for the others.
     */
    private List<ChartRowInfo> getRows(RankingConfig.Rank rank, String leagueID, boolean latest) {
        List<ChartRowInfo> rows = new ArrayList<>();
        if (RankingConfig.CHART_GLOBAL.equals(rank.getRankKey())) {
            for (Player player : mStore.getTopChart(ChartRecord.Type.Chip, Integer.MAX_VALUE)) {
                if (leagueID == null || leagueID.equals(player.getPlayerLeagueID())) {
                    rows.add(new ChartRowInfo(player.getMasked(), rows.size() + 1, player.getPlayerChip()));
                }
            }
            return rows;
        }
        Map<String, ChartRecord> chart = mCharts.get(getChartKey(rank, leagueID, latest));
        List<ChartRecord> records = new ArrayList<>(chart == null ? Collections.<ChartRecord>emptyList() : chart.values());
        boolean wins = RankingConfig.CHART_DAILY.equals(rank.getRankKey());
        records.sort((a, b) -> Double.compare(wins ? b.getChartWin() : b.getChartChip(), wins ? a.getChartWin() : a.getChartChip()));
        for (ChartRecord record : records) {
            rows.add(new ChartRowInfo(mStore.getPlayer(record.getChartPlayerID()).getMasked(), rows.size() + 1,
                    wins ? record.getChartWin() : record.getChartChip()));
        }
        return rows;
    }

    /**
     * The chart of an event's latest or previous run, else the league's chart of today or
     * yesterday (daily), this week or the last (weekly), or of all time.
     */
    private String getChartKey(RankingConfig.Rank rank, String leagueID, boolean latest) {
        if (rank.getRankEventID() != null) {
            GameConfig.Lobby event = getEvent(rank.getRankEventID());
            return event == null ? null : EVENT_CHART + (latest ? event.getLatestEventID() : event.getPreviousEventID());
        } else if (RankingConfig.CHART_DAILY.equals(rank.getRankKey())) {
            return rank.getRankKey() + ":" + leagueID + ":" + new SimpleDateFormat("yyyyDDD").format(new Date(System.currentTimeMillis() - (latest ? 0 : DAY)));
        } else if (RankingConfig.CHART_WEEKLY.equals(rank.getRankKey())) {
            return rank.getRankKey() + ":" + leagueID + ":" + new SimpleDateFormat("YYYYww").format(new Date(System.currentTimeMillis() - (latest ? 0 : 7 * DAY)));
        }
        return rank.getRankKey() + ":" + leagueID;
    }

    /**
     * Merges a match's score into the player's record of the chart.
     */
    private ChartRecord record(String chartKey, String leagueID, PlayerScore score) {
        Map<String, ChartRecord> chart = mCharts.computeIfAbsent(chartKey, k -> new HashMap<>());
        ChartRecord record = chart.computeIfAbsent(score.getScorePlayerID(), playerID -> new ChartRecord(playerID, leagueID));
        ChartRecord match = new ChartRecord(score.getScorePlayerID(), leagueID);
        match.setChartChip(score.getScoreTotalScore());
        match.setChartPlayed(1);
        match.setChartWin(score.isScore1st() ? 1 : 0);
        match.setChartSurvivor(score.isScore1st() || score.isScoreLast() ? 0 : 1);
        match.setChartRocket(score.getScoreSpecialX() > 1 ? 1 : 0);
        match.setChartMaxWinStreak(score.isScore1st() ? 1 : 0);
        match.setChartTrophy(score.getScoreTrophyCount());
        double best = Math.max(record.getChartBestMatch(), score.getScoreTotalScore());
        record.merge(match);
        record.setChartBestMatch(best);
        record.setChartWinRate(record.getChartWin() / record.getChartPlayed());
        return record;
    }

    //endregion

    //region Mail, achievements, pictures

    /**
     * Claims the player's mails: their rewards are given and the mails are gone.
     */
    private void claimRewards(RequestClaimRewards request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        List<Mail> mails = new ArrayList<>();
        if (player != null && request.getRequestRewardIDs() != null) {
            for (Mail mail : player.getPlayerMails()) {
                if (request.getRequestRewardIDs().contains(mail.getMailID())) {
                    mails.add(mail);
                }
            }
        }
        if (player == null) {
            mManager.reply(key, new ResponseClaimRewards(request, ServerGameManager.UNAUTHORIZED));
        } else if (mails.isEmpty() || mails.size() != request.getRequestRewardIDs().size()) {
            mManager.reply(key, new ResponseClaimRewards(request, DATA_NOT_FOUND));
        } else {
            List<Reward> rewards = new ArrayList<>();
            for (Mail mail : mails) {
                rewards.addAll(mail.getMailRewards());
                player.getPlayerMails().remove(mail);
                player.getPlayerRewards().removeAll(mail.getMailRewards());
            }
            Reward.giveRewards(rewards, player);
            mManager.reply(key, new ResponseClaimRewards(request, player, rewards));
        }
    }

    /**
     * Claims the star the achievement reached, gives its rewards and moves on to the next star.
     */
    private void claimAchievement(RequestClaimAchievement request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        String achievementID = request.getRequestAchievementID();
        Achievement achievement = player == null || achievementID == null ? null : player.getPlayerAchievement().get(achievementID);
        Map<String, GameConfig.AchievementConfig> stars = achievementID == null ? null : mConfig.getGameAchievementRewards().get(achievementID);
        int star = achievement == null || stars == null ? -1 : achievement.claim();
        if (player == null) {
            mManager.reply(key, new ResponseClaimAchievement(request, ServerGameManager.UNAUTHORIZED));
        } else if (achievement == null || stars == null) {
            mManager.reply(key, new ResponseClaimAchievement(request, ACHIEVEMENT_NOT_FOUND));
        } else if (star < 0) {
            mManager.reply(key, new ResponseClaimAchievement(request, ACHIEVEMENT_UNCLAIMABLE));
        } else {
            List<Reward> rewards = new ArrayList<>();
            GameConfig.AchievementConfig config = stars.get(String.valueOf(star));
            for (Reward reward : config == null ? Collections.<Reward>emptyList() : config.getARewards()) {
                rewards.add(new Reward(reward));
            }
            Reward.giveRewards(rewards, player);
            player.updateAchievement(mConfig);
            mManager.reply(key, new ResponseClaimAchievement(request, player, rewards));
        }
    }

    /**
     * The picked image becomes the player's avatar, served by the picture server.
     */
    private void uploadProfile(RequestUploadProfile request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        String url = player == null ? null : savePicture(request.getRequestThumbnailContent());
        if (player == null) {
            mManager.reply(key, new ResponseUploadProfile(request, ServerGameManager.UNAUTHORIZED));
        } else if (url == null) {
            mManager.reply(key, new ResponseUploadProfile(request, UPLOAD_FAILED));
        } else {
            player.setPlayerThumbnail(url);
            player.setPlayerThumbnailPending(null);
            mManager.reply(key, new ResponseUploadProfile(request, player));
        }
    }

    /**
     * Keeps a shared screenshot and answers with its address, for the client to post.
     */
    private void postPicture(RequestPostFacebookPicture request, String key) {
        String url = getPlayer(key, request.getRequestPlayerID()) == null ? null : savePicture(request.getRequestScreenShot());
        if (getPlayer(key, request.getRequestPlayerID()) == null) {
            mManager.reply(key, new ResponsePostFacebookPicture(request, ServerGameManager.UNAUTHORIZED));
        } else if (url == null) {
            mManager.reply(key, new ResponsePostFacebookPicture(request, UPLOAD_FAILED));
        } else {
            mManager.reply(key, new ResponsePostFacebookPicture(request, request.getRequestUserMessage(), url, url));
        }
    }

    /**
     * A big hand to post on the player's Facebook timeline; the post itself is Facebook's, so it is
     * only logged.
     */
    private void postOpenGraph(RequestPostFacebookOG request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        if (player == null) {
            mManager.reply(key, new ResponsePostFacebookOG(request, ServerGameManager.UNAUTHORIZED));
        } else {
            logger.info("Facebook post of " + player.getPlayerID() + ": " + request.getRequestOpenGraphID() + " "
                    + request.getRequestExtraParam());
            mManager.reply(key, new ResponsePostFacebookOG(request, player));
        }
    }

    /**
     * @return the address the image is served at, or null when the bytes are no image
     */
    private synchronized String savePicture(byte[] picture) {
        try {
            if (picture == null || ImageIO.read(new ByteArrayInputStream(picture)) == null) {
                return null;
            }
        } catch (IOException e) {
            logger.error("Unable to read the picture", e);
            return null;
        }
        return keepPicture(UUID.randomUUID().toString(), picture);
    }

    /**
     * Serves the picture at /picture/&lt;name&gt; of the picture server, which starts with the first
     * picture kept.
     *
     * @return the address it is served at, or null when the server cannot start
     */
    synchronized String keepPicture(@NotNull String name, @NotNull byte[] picture) {
        try {
            if (mPictureServer == null) {
                mPictureServer = HttpServer.create(new InetSocketAddress(mHost, 0), 0);
                mPictureServer.createContext("/picture/", exchange -> {
                    byte[] bytes = mPictures.get(exchange.getRequestURI().getPath().substring("/picture/".length()));
                    exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                    if (bytes != null) {
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(bytes);
                        }
                    }
                    exchange.close();
                });
                mPictureServer.start();
            }
            mPictures.put(name, picture);
            return "http://" + mHost + ":" + mPictureServer.getAddress().getPort() + "/picture/" + name;
        } catch (IOException e) {
            logger.error("Unable to keep the picture", e);
            return null;
        }
    }

    //endregion

    //region Events

    /**
     * Enters the event, with the gem ticket when the player has no entry or too few of its chips
     * left, then seats the player at one of its tables after a wait in its waiting room.
     */
    private void eventJoin(RequestEventJoin request, String key) {
        String playerID = request.getRequestPlayerID();
        Player player = getPlayer(key, playerID);
        GameConfig.Lobby lobby = getRunningEvent(request.getRequestEventID());
        MatchPreference preference = request.getRequestMatchPreference();
        int status = player == null ? ServerGameManager.UNAUTHORIZED : lobby == null || preference == null ? DATA_NOT_FOUND
                : mManager.getPlayerState(playerID) == UNFINISHED_MATCH ? UNFINISHED_MATCH : 1;
        EventPlayerStatus entry = status == 1 ? mEventStatus.get(EventPlayerStatus.getID(request.getRequestEventID(), playerID)) : null;
        boolean ticket = status == 1 && (entry == null || entry.getEventChip() < lobby.getLobbyChipMinEnter());
        if (status == 1) {
            preference.updateLobbyInfo(lobby);
            if (player.getPlayerGems() < preference.getTotalGems() + (ticket ? lobby.getLobbyTicketCost() : 0)) {
                status = NOT_ENOUGH_GEMS;
            }
        }
        if (status != 1) {
            mManager.reply(key, new ResponseEventJoin(request, status));
            return;
        }
        if (ticket) {
            player.addGems(-lobby.getLobbyTicketCost());
            entry = enter(request.getRequestEventID(), playerID, lobby);
            entry.setEventGemsSpent(entry.getEventGemsSpent() + lobby.getLobbyTicketCost());
        }
        entry.setEventMatchPreference(preference);
        entry.setEventStatus(EventPlayerStatus.STATUS_READY);
        entry.updateDate();
        mCharts.computeIfAbsent(EVENT_CHART + entry.getEventName(), k -> new HashMap<>())
                .computeIfAbsent(playerID, id -> new ChartRecord(id, null)).setChartChip(entry.getEventChip());
        mManager.reply(key, new ResponseEventJoin(request, player, entry, lobby));
        final EventPlayerStatus waiting = entry;
        mScheduler.schedule(() -> seat(waiting, key), EVENT_WAIT, TimeUnit.MILLISECONDS);
    }

    /**
     * Seats a player still waiting at a new table of the event, the other seats taken by robots.
     */
    private void seat(EventPlayerStatus entry, String key) {
        synchronized (mMatchFlow) {
            if (entry.getEventStatus() == EventPlayerStatus.STATUS_READY) {
                MatchPreference preference = entry.getEventMatchPreference();
                preference.setPreferenceBot(true);
                mMatchFlow.handle(new RequestTableJoin(entry.getEventPlayerID(), null, preference), key);
                // seated unless the match flow refused the seat
                boolean seated = mManager.getPlayerState(entry.getEventPlayerID()) != 1;
                entry.setEventStatus(seated ? EventPlayerStatus.STATUS_PLAYING : EventPlayerStatus.STATUS_NOT_READY);
            }
        }
    }

    /**
     * Leaves the event's waiting room or, between matches, its table.
     */
    private void eventLeave(RequestEventLeave request, String key) {
        String playerID = request.getRequestPlayerID();
        Player player = getPlayer(key, playerID);
        if (player == null) {
            mManager.reply(key, new ResponseEventLeave(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        Table table = player.getPlayerLastTable() == null ? null : mStore.getTable(player.getPlayerLastTable());
        if (table != null && table.getTableLobby().isLobbyEvent() && table.getTablePlayers().containsKey(playerID)) {
            mMatchFlow.handle(new RequestTableLeave(playerID, table.getTableID(), true), key);
            if (table.getTablePlayers().containsKey(playerID)) {
                mManager.reply(key, new ResponseEventLeave(request, MATCH_IN_PROGRESS));
                return;
            }
        }
        EventPlayerStatus entry = request.getRequestEventID() == null ? null : mEventStatus.get(EventPlayerStatus.getID(request.getRequestEventID(), playerID));
        if (entry != null) {
            entry.setEventStatus(EventPlayerStatus.STATUS_NOT_READY);
            entry.updateDate();
        }
        mManager.reply(key, new ResponseEventLeave(request, player));
    }

    private void eventPlayerCount(RequestEventPlayerCount request, String key) {
        if (getPlayer(key, request.getRequestPlayerID()) == null) {
            mManager.reply(key, new ResponseEventPlayerCount(request, ServerGameManager.UNAUTHORIZED));
        } else {
            mManager.reply(key, new ResponseEventPlayerCount(request, count(request.getRequestEventID(), EventPlayerStatus.STATUS_PLAYING),
                    count(request.getRequestEventID(), EventPlayerStatus.STATUS_READY)));
        }
    }

    /**
     * The event's top players by its chips, the player's own record and rank, the waiting and
     * playing counts and the best single match.
     */
    private void eventChart(RequestEventChart request, String key) {
        String playerID = request.getRequestPlayerID();
        if (getPlayer(key, playerID) == null) {
            mManager.reply(key, new ResponseEventChart(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        Map<String, ChartRecord> chart = mCharts.get(EVENT_CHART + request.getRequestEventID());
        List<ChartRecord> records = new ArrayList<>(chart == null ? Collections.<ChartRecord>emptyList() : chart.values());
        records.sort((a, b) -> Double.compare(b.getChartChip(), a.getChartChip()));
        ChartRecord own = new ChartRecord(playerID, null);
        ChartRecord best = null;
        int rank = 0;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getChartPlayerID().equals(playerID)) {
                own = records.get(i);
                rank = i + 1;
            }
            if (records.get(i).getChartBestMatch() > 0 && (best == null || records.get(i).getChartBestMatch() > best.getChartBestMatch())) {
                best = records.get(i);
            }
        }
        List<ChartRecord> top = new ArrayList<>(records.subList(0, Math.min(records.size(), Math.max(0, request.getRequestCount()))));
        List<Player> players = new ArrayList<>();
        for (ChartRecord record : top) {
            players.add(mStore.getPlayer(record.getChartPlayerID()));
        }
        mManager.reply(key, new ResponseEventChart(request, players, top, own, rank,
                count(request.getRequestEventID(), EventPlayerStatus.STATUS_PLAYING), count(request.getRequestEventID(), EventPlayerStatus.STATUS_READY),
                best == null ? null : mStore.getPlayer(best.getChartPlayerID()).getMasked(), best));
    }

    /**
     * Buys back into the event: the bailout's gems bring the entry's recovery chips back.
     */
    private void eventBailout(RequestEventBailout request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        GameConfig.Lobby lobby = getRunningEvent(request.getRequestEventID());
        EventPlayerStatus entry = player == null || lobby == null ? null : mEventStatus.get(EventPlayerStatus.getID(request.getRequestEventID(), player.getPlayerID()));
        if (player == null) {
            mManager.reply(key, new ResponseEventBailout(request, ServerGameManager.UNAUTHORIZED));
        } else if (entry == null) {
            mManager.reply(key, new ResponseEventBailout(request, DATA_NOT_FOUND));
        } else if (player.getPlayerGems() < lobby.getLobbyBailoutCost()) {
            mManager.reply(key, new ResponseEventBailout(request, NOT_ENOUGH_GEMS));
        } else {
            player.addGems(-lobby.getLobbyBailoutCost());
            entry.setEventGemsSpent(entry.getEventGemsSpent() + lobby.getLobbyBailoutCost());
            entry.setEventBailoutCount(entry.getEventBailoutCount() + 1);
            entry.setEventChip(entry.getEventChip() + entry.getEventRecoveryChip());
            entry.updateDate();
            mCharts.computeIfAbsent(EVENT_CHART + entry.getEventName(), k -> new HashMap<>())
                    .computeIfAbsent(player.getPlayerID(), id -> new ChartRecord(id, null)).setChartChip(entry.getEventChip());
            mManager.reply(key, new ResponseEventBailout(request, entry, player.getSimplified(), lobby));
        }
    }

    /**
     * A new entry of the event: its base chips to play with, and as much to recover by a bailout.
     */
    private EventPlayerStatus enter(String eventID, String playerID, GameConfig.Lobby lobby) {
        EventPlayerStatus entry = new EventPlayerStatus(eventID, playerID);
        entry.setEventChip(lobby.getLobbyBaseChips());
        entry.setEventRecoveryChip(lobby.getLobbyBaseChips());
        mEventStatus.put(entry.getEventID(), entry);
        return entry;
    }

    private int count(String eventID, int status) {
        int count = 0;
        for (EventPlayerStatus entry : mEventStatus.values()) {
            if (entry.getEventName().equals(eventID) && entry.getEventStatus() == status && !mStore.getPlayer(entry.getEventPlayerID()).isPlayerBot()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The event lobby whose running time window has that event ID.
     */
    private GameConfig.Lobby getRunningEvent(String eventID) {
        for (GameConfig.Lobby event : mEvents.getGameEvents()) {
            if (eventID != null && !eventID.isEmpty() && eventID.equals(event.getEventID(System.currentTimeMillis()))) {
                return event;
            }
        }
        return null;
    }

    private static String getEventID(GameConfig.Lobby lobby) {
        String eventID = lobby.getEventID(System.currentTimeMillis());
        return eventID.isEmpty() ? lobby.getLatestEventID() : eventID;
    }

    //endregion

    /**
     * Pushes a finished match to a player who played it, for the replay screen; asked by the
     * server's operator only.
     */
    private void matchReplay(RequestMatchReplay request, String key) {
        Match match = request.getRequestMatchID() == null ? null : mStore.getMatch(request.getRequestMatchID());
        if (key != null) {
            mManager.reply(key, new ResponseMatchReplay(request, ServerGameManager.UNAUTHORIZED));
        } else if (match == null || match.getMatchScore() == null || !match.getMatchPlayers().containsKey(request.getRequestPlayerID())) {
            logger.warn("No finished match " + request.getRequestMatchID() + " of " + request.getRequestPlayerID() + " to replay");
        } else {
            List<Player> players = new ArrayList<>();
            for (String playerID : match.getMatchPlayers().keySet()) {
                players.add(mStore.getPlayer(playerID).getMasked());
            }
            mManager.getMessagingChannel().pushMessage(request.getRequestPlayerID(), new ResponseMatchReplay(request, match, players));
        }
    }

    /**
     * The session's own player, or null when the request names another.
     */
    private Player getPlayer(String key, String playerID) {
        return mManager.ownsPlayer(key, playerID) ? mStore.getPlayer(playerID) : null;
    }

    private static Map<String, String> english(String text) {
        Map<String, String> texts = new HashMap<>();
        texts.put("en_US", text);
        return texts;
    }

    private static List<Reward> rewards(Reward reward) {
        List<Reward> rewards = new ArrayList<>();
        rewards.add(reward);
        return rewards;
    }
}
