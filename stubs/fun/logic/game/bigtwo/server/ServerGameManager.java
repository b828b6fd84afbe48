package fun.logic.game.bigtwo.server;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.auth.model.Session;
import fun.logic.common.messaging.RPCResponse;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.common.util.math.RandomUtils;
import fun.logic.game.bigtwo.desktop.DesktopFacebookAdapter;
import fun.logic.game.bigtwo.logic.EventConfig;
import fun.logic.game.bigtwo.logic.Evaluator;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.MissionConfig;
import fun.logic.game.bigtwo.logic.ProductConfig;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.manager.GameManager;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.RedemptionCode;
import fun.logic.game.bigtwo.logic.model.SystemMessage;
import fun.logic.game.bigtwo.logic.request.RequestCheckSession;
import fun.logic.game.bigtwo.logic.request.RequestGameConfig;
import fun.logic.game.bigtwo.logic.request.RequestMission;
import fun.logic.game.bigtwo.logic.request.RequestPlayerInfo;
import fun.logic.game.bigtwo.logic.response.ResponseCheckSession;
import fun.logic.game.bigtwo.logic.response.ResponseGameConfig;
import fun.logic.game.bigtwo.logic.response.ResponseMission;
import fun.logic.game.bigtwo.logic.response.ResponsePlayerInfo;
import fun.logic.game.bigtwo.logic.response.ResponseSystemMessage;
import fun.logic.game.bigtwo.logic.rpc.request.RPCLogin;
import fun.logic.game.bigtwo.logic.rpc.response.RPCCreateQueueResult;
import fun.logic.game.bigtwo.logic.rpc.response.RPCLoginResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the game's server (not part of the game): the project's {@link GameManager} with
 * the in-memory {@link MemoryGameStore}, the {@link SocketIOServerChannel} and a handler for each
 * request the client sends. Every answer is built from the project's own model classes.
 */
public class ServerGameManager extends GameManager {

    private static final Logger logger = LoggerFactory.getLogger(ServerGameManager.class);

    /**
     * Status for a request that does not come from the session it names (ERR_UNAUTHORIZED_REQUEST).
     */
    public static final int UNAUTHORIZED = -40001;
    /**
     * Status for a request the stand-in has no handler for (ERR_UNKNOWN).
     */
    public static final int UNKNOWN = -90000;
    /**
     * Status for a login that cannot be read (ERR_INVALID_USERNAME_OR_PASSWORD).
     */
    public static final int INVALID_LOGIN = -60000;

    private final Data mData;
    private final MemoryGameStore mStore;
    private final SocketIOServerChannel mChannel;
    private final MatchFlow mMatchFlow;
    private final MenuFlow mMenuFlow;
    private final ProfileFlow mProfileFlow;

    public ServerGameManager(@NotNull Data data, @NotNull String host, int port) {
        mData = data;
        mStore = new MemoryGameStore(data.gameConfig.getGameEnergyLimit(), data.robots);
        for (SystemMessage message : data.systemMessages) {
            mStore.updateSystemMessage(message);
        }
        mChannel = new SocketIOServerChannel(this, host, port);
        mMatchFlow = new MatchFlow(this, data.gameConfig);
        mMenuFlow = new MenuFlow(this, data.gameConfig, data.productConfig, data.redemptionCodes);
        mProfileFlow = new ProfileFlow(this, mMatchFlow, data.gameConfig, data.eventConfig, data.rankingConfig, data.missionConfig, host);
    }

    /**
     * Loads the hand table the Evaluator needs, the client's data/combination.json, once.
     */
    public static void loadEvaluator(@NotNull Path combination) throws IOException {
        if (!Evaluator.initialized()) {
            Evaluator.initialize(Encoder.jsonDecode(new String(Files.readAllBytes(combination), StandardCharsets.UTF_8), Evaluator.class));
        }
    }

    @Override
    public SocketIOServerChannel getMessagingChannel() {
        return mChannel;
    }

    @Override
    public MemoryGameStore getGameStore() {
        return mStore;
    }

    @Override
    public long getRobotThinkMin(GameConfig.Lobby lobby) {
        return mData.robotThink[0];
    }

    @Override
    public long getRobotThinkMax(GameConfig.Lobby lobby) {
        return mData.robotThink[1];
    }

    @Override
    public long getRobotFThinkMin(GameConfig.Lobby lobby) {
        return mData.robotFirstThink[0];
    }

    @Override
    public long getRobotFThinkMax(GameConfig.Lobby lobby) {
        return mData.robotFirstThink[1];
    }

    @Override
    public long getRobotReadyMin(GameConfig.Lobby lobby) {
        return mData.robotReady[0];
    }

    @Override
    public long getRobotReadyMax(GameConfig.Lobby lobby) {
        return mData.robotReady[1];
    }

    /**
     * The signature is the sha1 of the session ID followed by the signed bytes.
     */
    @Override
    public boolean checkSignature(@NotNull byte[] data, String signature, String key) {
        return key != null && Encoder.generateSha1Signature(key, data).equals(signature);
    }

    /**
     * Decodes the request and hands it to its handler. The key is the caller's login session ID,
     * or null for a request the server scheduled itself.
     */
    @Override
    public void execute(@NotNull byte[] data, @NotNull String type, String key) {
        Request request = decode(data, type);
        if (request != null) {
            try {
                handle(request, key);
            } catch (Exception e) {
                logger.error("Unable to handle " + type, e);
            }
        }
    }

    /**
     * Answers a request whose signature does not match its session as unauthorised.
     */
    public void refuse(@NotNull byte[] data, @NotNull String type, @NotNull String key) {
        Request request = decode(data, type);
        if (request != null) {
            reply(key, error(request, UNAUTHORIZED));
        }
    }

    /**
     * Logs in with the LoginInfo the client sends as password, whose sha1 is the username and
     * becomes the session ID. A guest is found by its guest ID, any other login by its token, and
     * a new player is created from the LoginInfo. An SDK (IG) login is keyed by the account that
     * its session names.
     */
    public synchronized RPCResponse login(RPCLogin login) {
        String password = login == null ? null : login.getRequestPassword();
        LoginInfo info = password == null ? null : Encoder.jsonDecode(password, LoginInfo.class);
        if (info == null || info.getLoginType() == null || !Encoder.sha1(password).equals(login.getRequestUsername())) {
            return new RPCLoginResult(INVALID_LOGIN);
        }

        boolean guest = info.getLoginType() == LoginInfo.Type.Guest;
        String platformID = guest ? info.getLoginUsername() : info.getLoginPassword();
        String name = info.getLoginPreferredName() == null ? "" : info.getLoginPreferredName();
        String avatar = "";
        if (info.getLoginType() == LoginInfo.Type.Facebook) {
            // the token is the one of the desktop's Facebook sign-in stand-in
            DesktopFacebookAdapter.Identity identity = DesktopFacebookAdapter.readIdentity();
            platformID = identity.token.equals(platformID) ? identity.id : null;
            name = identity.name;
            avatar = identity.picture == null ? "" : identity.picture;
        }
        if (info.getLoginType() == LoginInfo.Type.IG) {
            // the SDK's account server (IGAuthServer) gives sessions as "<account>.<random part>"
            platformID = platformID.lastIndexOf('.') > 0 ? platformID.substring(0, platformID.lastIndexOf('.')) : null;
        }
        if (platformID == null) {
            return new RPCLoginResult(INVALID_LOGIN);
        }
        Player player = guest ? mStore.getPlayerFromGuestID(platformID) : mStore.getPlayerFromPlatformID(platformID, info.getLoginType());
        if (player == null) {
            player = mStore.createPlayer(RandomUtils.randomString(6).toUpperCase(), name, platformID,
                    info.getLoginType(), avatar, Player.Gender.Male);
            mProfileFlow.welcome(player);
        }
        mStore.createSession(login.getRequestUsername(), info.getLoginID(), player.getPlayerID(), null, info.getLoginPlatform());
        return new RPCCreateQueueResult(login.getRequestUsername(), info.getLoginID());
    }

    private void handle(Request request, String key) {
        if (request instanceof RequestGameConfig) {
            handleGameConfig((RequestGameConfig) request, key);
        } else if (request instanceof RequestPlayerInfo) {
            handlePlayerInfo((RequestPlayerInfo) request, key);
        } else if (request instanceof RequestCheckSession) {
            handleCheckSession((RequestCheckSession) request, key);
        } else if (request instanceof RequestMission) {
            handleMission((RequestMission) request, key);
        } else if (!mMatchFlow.handle(request, key) && !mMenuFlow.handle(request, key) && !mProfileFlow.handle(request, key)) {
            reply(key, error(request, UNKNOWN));
        }
    }

    //region Handlers

    private void handleGameConfig(RequestGameConfig request, String key) {
        if (!ownsLogin(key, request.getRequestLoginID())) {
            reply(key, new ResponseGameConfig(request, UNAUTHORIZED));
        } else {
            reply(key, new ResponseGameConfig(request, mData.gameConfig, mData.eventConfig, mData.rankingConfig, mData.missionConfig));
        }
    }

    /**
     * Answers with the session's player, its ranks and the server's date, then pushes its entries
     * in the running events and the system messages.
     */
    private void handlePlayerInfo(RequestPlayerInfo request, String key) {
        if (!ownsLogin(key, request.getRequestLoginID())) {
            reply(key, new ResponsePlayerInfo(request, UNAUTHORIZED));
        } else {
            Calendar now = Calendar.getInstance();
            Player player = mStore.getPlayer(mStore.getPlayerID(key));
            mProfileFlow.updateRanks(player);
            reply(key, new ResponsePlayerInfo(request, player,
                    now.get(Calendar.DAY_OF_YEAR), now.get(Calendar.WEEK_OF_YEAR), now.get(Calendar.YEAR)));
            mProfileFlow.pushEventEntries(player.getPlayerID(), key);
            List<SystemMessage> messages = mStore.getSystemMessages();
            if (!messages.isEmpty()) {
                reply(key, new ResponseSystemMessage(messages, true));
            }
        }
    }

    private void handleCheckSession(RequestCheckSession request, String key) {
        reply(key, new ResponseCheckSession(request, ownsPlayer(key, request.getRequestPlayerID()) ? 1 : UNAUTHORIZED));
    }

    /**
     * The player's progress in each mission of the config, started when missing and started again
     * once due; the main menu asks for it each time it shows.
     */
    private void handleMission(RequestMission request, String key) {
        String playerID = request.getRequestPlayerID();
        if (!ownsPlayer(key, playerID)) {
            reply(key, new ResponseMission(request, UNAUTHORIZED));
        } else {
            List<MissionProgress> progressList = new ArrayList<>();
            for (MissionConfig.Mission mission : mData.missionConfig.getMissionList()) {
                MissionProgress progress = mStore.getMissionProgress(playerID, mission.getMissionID());
                if (progress == null) {
                    progress = new MissionProgress(playerID, mission);
                } else if (progress.getProgressDueDate().getTime() < System.currentTimeMillis()) {
                    progress.resetProgress(mission);
                }
                mStore.updateMissionProgress(progress);
                progressList.add(progress);
            }
            reply(key, new ResponseMission(request, progressList));
        }
    }

    //endregion

    /**
     * Gives the rewards of the levels the player passed since the given one.
     */
    public void levelUp(@NotNull Player player, int previousLevel) {
        mMenuFlow.levelUp(player, previousLevel);
    }

    /**
     * Rankings, mail, events and replays; the match flow tells it of event lobbies and match ends.
     */
    ProfileFlow getProfileFlow() {
        return mProfileFlow;
    }

    /**
     * Runs an operator's command typed into the running server, e.g. "replay &lt;playerID&gt;".
     */
    public void command(@NotNull String line) {
        mProfileFlow.command(line);
    }

    boolean ownsLogin(String key, String loginID) {
        Session session = key == null ? null : mStore.getSession(key);
        return session != null && session.getSessionLoginID().equals(loginID);
    }

    boolean ownsPlayer(String key, String playerID) {
        return key != null && playerID != null && playerID.equals(mStore.getPlayerID(key));
    }

    void reply(String key, Response response) {
        if (key != null && response != null) {
            mChannel.send(key, response);
        }
    }

    /**
     * Only request classes are decoded, like the client decodes only response classes.
     */
    private static Request decode(byte[] data, String type) {
        try {
            Class<?> clazz = Class.forName(type, false, ServerGameManager.class.getClassLoader());
            if (Request.class.isAssignableFrom(clazz)) {
                return (Request) Serializer.deserialize(data, clazz);
            }
        } catch (ClassNotFoundException e) {
            logger.warn("Unknown request class " + type);
        }
        return null;
    }

    /**
     * The response paired with the request by name (RequestX to ResponseX) with the given status,
     * or null when there is none.
     */
    private static Response error(Request request, int status) {
        String name = request.getClass().getName().replace(".request.Request", ".response.Response");
        try {
            for (Constructor<?> constructor : Class.forName(name).getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 2 && parameters[0].isInstance(request) && parameters[1] == int.class) {
                    return (Response) constructor.newInstance(request, status);
                }
            }
        } catch (ReflectiveOperationException e) {
            logger.warn("No response for " + request.getClass().getName());
        }
        return null;
    }

    /**
     * The server's game data, read from server-data.json beside this class.
     */
    public static class Data {
        private GameConfig gameConfig;
        private EventConfig eventConfig;
        private RankingConfig rankingConfig;
        private MissionConfig missionConfig;
        private List<Player> robots;
        private List<SystemMessage> systemMessages;
        private ProductConfig productConfig;
        private List<RedemptionCode> redemptionCodes;
        /**
         * Robot think, first-move think and ready times in ms, each [min, max].
         */
        public long[] robotThink;
        public long[] robotFirstThink;
        public long[] robotReady;

        public static Data load() throws IOException {
            try (InputStream in = ServerGameManager.class.getResourceAsStream("server-data.json")) {
                if (in == null) {
                    throw new IOException("server-data.json not on the class path");
                }
                return Encoder.jsonDecode(new String(in.readAllBytes(), StandardCharsets.UTF_8), Data.class);
            }
        }
    }
}
