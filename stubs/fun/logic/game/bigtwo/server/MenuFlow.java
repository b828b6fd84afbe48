/*
 * Routes main-menu requests through handle, which is synchronized so that only one request at a
 * time changes the players, codes, transactions and bailouts held in the MemoryGameStore. Most
 * handlers first check through getPlayer that the session owns the named player. Each handler then
 * answers through the manager's reply with either a status code or the updated player. The shop's
 * product data is built and cached on first request. levelUp pushes the rewards of each level
 * passed to the player.
 */
package fun.logic.game.bigtwo.server;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.messaging.Request;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.desktop.DesktopFacebookAdapter;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.ProductConfig;
import fun.logic.game.bigtwo.logic.model.Bailout;
import fun.logic.game.bigtwo.logic.model.Level;
import fun.logic.game.bigtwo.logic.model.Perk;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Product;
import fun.logic.game.bigtwo.logic.model.RedemptionCode;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.model.Transaction;
import fun.logic.game.bigtwo.logic.request.RequestAppRequestSent;
import fun.logic.game.bigtwo.logic.request.RequestBailoutTicket;
import fun.logic.game.bigtwo.logic.request.RequestBankruptHelp;
import fun.logic.game.bigtwo.logic.request.RequestDailyLogin;
import fun.logic.game.bigtwo.logic.request.RequestFriendList;
import fun.logic.game.bigtwo.logic.request.RequestLinkFacebook;
import fun.logic.game.bigtwo.logic.request.RequestProductConfig;
import fun.logic.game.bigtwo.logic.request.RequestRedemption;
import fun.logic.game.bigtwo.logic.request.RequestRestoreEnergy;
import fun.logic.game.bigtwo.logic.request.RequestSyncEnergyLog;
import fun.logic.game.bigtwo.logic.request.RequestTopupGoogle;
import fun.logic.game.bigtwo.logic.request.RequestTopupTicket;
import fun.logic.game.bigtwo.logic.request.RequestUnlockLobby;
import fun.logic.game.bigtwo.logic.request.RequestUpdatePlayerProfile;
import fun.logic.game.bigtwo.logic.response.ResponseAppRequestSent;
import fun.logic.game.bigtwo.logic.response.ResponseBailoutTicket;
import fun.logic.game.bigtwo.logic.response.ResponseBankruptHelp;
import fun.logic.game.bigtwo.logic.response.ResponseDailyLogin;
import fun.logic.game.bigtwo.logic.response.ResponseFriendList;
import fun.logic.game.bigtwo.logic.response.ResponseLinkFacebook;
import fun.logic.game.bigtwo.logic.response.ResponseProductConfig;
import fun.logic.game.bigtwo.logic.response.ResponseRedemption;
import fun.logic.game.bigtwo.logic.response.ResponseRestoreEnergy;
import fun.logic.game.bigtwo.logic.response.ResponseRewards;
import fun.logic.game.bigtwo.logic.response.ResponseSyncEnergyLog;
import fun.logic.game.bigtwo.logic.response.ResponseTopup;
import fun.logic.game.bigtwo.logic.response.ResponseTopupTicket;
import fun.logic.game.bigtwo.logic.response.ResponseUnlockLobby;
import fun.logic.game.bigtwo.logic.response.ResponseUpdatePlayerProfile;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the game server's main-menu services (not part of the game): energy sync, the
 * shop's products, top-up tickets and the purchases made with them, redemption codes, the daily sign-in, unlocking a lobby,
 * bankrupt help and bailout tickets, restoring energy, app requests, linking Facebook, the friend
 * list, the profile update and the rewards of a level passed. The work is the project's own
 * (Reward, Player, Transaction, Bailout, RedemptionCode).
 */
class MenuFlow {

    private static final Logger logger = LoggerFactory.getLogger(MenuFlow.class);

    // Statuses, named as the client's error strings.
    static final int GAME_LOGIC_FLOW_INCOMPLETE = -10002;
    static final int DATA_NOT_FOUND = -20001;
    static final int REDEMPTION_CODE_DEPLETED = -21001;
    static final int REDEMPTION_CODE_EXPIRED = -21002;
    static final int REDEMPTION_CODE_NOT_FOUND = -21003;
    static final int REDEMPTION_CODE_CLAIMED = -21004;
    static final int NOT_ENOUGH_GEMS = -30010;
    static final int UNAUTHORIZED_TOKEN = -40002;
    static final int FACEBOOK_ACCOUNT_EXISTS = -40003;
    static final int ALREADY_LINKED = -40005;
    static final int TRANSACTION_NOT_FOUND = -70000;

    private final ServerGameManager mManager;
    private final MemoryGameStore mStore;
    private final GameConfig mConfig;
    private final ProductConfig mProducts;
    /**
     * The products and perks as the client gets them, their pictures' addresses completed.
     */
    private ProductConfig mShop = null;

    MenuFlow(@NotNull ServerGameManager manager, @NotNull GameConfig config, ProductConfig products, List<RedemptionCode> codes) {
        mManager = manager;
        mStore = manager.getGameStore();
        mConfig = config;
        mProducts = products;
        for (RedemptionCode code : codes == null ? Collections.<RedemptionCode>emptyList() : codes) {
            mStore.updateRedemptionCode(code);
        }
    }

    /**
     * Handles a main-menu request of the player whose login session the key is.
     *
     * @return false when the request is not one of these
     */
    synchronized boolean handle(@NotNull Request request, String key) {
        if (request instanceof RequestSyncEnergyLog) {
            syncEnergyLog((RequestSyncEnergyLog) request, key);
        } else if (request instanceof RequestProductConfig) {
            productConfig((RequestProductConfig) request, key);
        } else if (request instanceof RequestTopupTicket) {
            topupTicket((RequestTopupTicket) request, key);
        } else if (request instanceof RequestTopupGoogle) {
            topup((RequestTopupGoogle) request, key);
        } else if (request instanceof RequestRedemption) {
            redemption((RequestRedemption) request, key);
        } else if (request instanceof RequestDailyLogin) {
            dailyLogin((RequestDailyLogin) request, key);
        } else if (request instanceof RequestUnlockLobby) {
            unlockLobby((RequestUnlockLobby) request, key);
        } else if (request instanceof RequestBankruptHelp) {
            bankruptHelp((RequestBankruptHelp) request, key);
        } else if (request instanceof RequestBailoutTicket) {
            bailoutTicket((RequestBailoutTicket) request, key);
        } else if (request instanceof RequestRestoreEnergy) {
            restoreEnergy((RequestRestoreEnergy) request, key);
        } else if (request instanceof RequestAppRequestSent) {
            appRequestSent((RequestAppRequestSent) request, key);
        } else if (request instanceof RequestLinkFacebook) {
            linkFacebook((RequestLinkFacebook) request, key);
        } else if (request instanceof RequestFriendList) {
            friendList((RequestFriendList) request, key);
        } else if (request instanceof RequestUpdatePlayerProfile) {
            updatePlayerProfile((RequestUpdatePlayerProfile) request, key);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The client counts its energy itself and keeps the server's copy up to date.
     */
    private void syncEnergyLog(RequestSyncEnergyLog request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        if (player == null || request.getRequestEnergyLog() == null) {
            mManager.reply(key, new ResponseSyncEnergyLog(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        player.getPlayerEnergy().setLogEnergy(request.getRequestEnergyLog().getLogEnergy());
        player.getPlayerEnergy().setLogTimestamp(request.getRequestEnergyLog().getLogTimestamp());
        mManager.reply(key, new ResponseSyncEnergyLog(request, player));
    }

    private void productConfig(RequestProductConfig request, String key) {
        if (getPlayer(key, request.getRequestPlayerID()) == null) {
            mManager.reply(key, new ResponseProductConfig(request, ServerGameManager.UNAUTHORIZED));
        } else if (mProducts == null) {
            mManager.reply(key, new ResponseProductConfig(request, DATA_NOT_FOUND));
        } else {
            mManager.reply(key, new ResponseProductConfig(request, getShop()));
        }
    }

    /**
     * The products and perks with their pictures: a picture that the data names by a path under
     * /picture/ is a plain placeholder, served by the picture server of ProfileFlow, whose address
     * completes the path. A product's shows its description and price on the colour of its type,
     * a perk's its ID.
     */
    private ProductConfig getShop() {
        if (mShop == null) {
            String json = Encoder.jsonEncode(mProducts);
            for (Product product : mProducts.getProducts()) {
                Color color = product.getProductType() == Product.Type.Gems ? new Color(30, 150, 190)
                        : product.getProductType() == Product.Type.Chips ? new Color(190, 140, 20) : new Color(120, 120, 120);
                Product.Price price = product.getProductPrice().isEmpty() ? null : product.getProductPrice().get(0);
                json = completeAddress(json, product.getProductURL(), placeholder(240, 300, color, product.getProductDescription(),
                        price == null ? "" : String.format(Locale.US, "%s %.2f", price.getPriceCurrency(), price.getPriceAmount())));
            }
            for (Perk perk : mProducts.getProductPerks()) {
                for (String url : perk.getPerkURL().values()) {
                    json = completeAddress(json, url, placeholder(600, 200, new Color(30, 110, 125), perk.getPerkID()));
                }
            }
            mShop = Encoder.jsonDecode(json, ProductConfig.class);
        }
        return mShop;
    }

    /**
     * @return the JSON with the picture's path replaced by the address it is served at, once the
     * picture is kept; the JSON as it is for a path not under /picture/
     */
    private String completeAddress(@NotNull String json, String path, byte[] picture) {
        if (path == null || !path.startsWith("/picture/") || picture == null) {
            return json;
        }
        String address = mManager.getProfileFlow().keepPicture(path.substring("/picture/".length()), picture);
        if (address == null) {
            return json;
        }
        logger.info("Shop picture served at " + address);
        return json.replace("\"" + path + "\"", "\"" + address + "\"");
    }

    /**
     * @return a PNG of one solid rectangle of the colour in a 4-px darker border (so that
     * pictures the client stacks edge to edge stay apart), the lines in white in its middle; null
     * when it cannot be written
     */
    private static byte[] placeholder(int width, int height, @NotNull Color color, @NotNull String... lines) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(color.darker());
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(color);
        graphics.fillRect(4, 4, width - 8, height - 8);
        graphics.setColor(Color.WHITE);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(width, height) / 10));
        FontMetrics metrics = graphics.getFontMetrics();
        int y = (height - metrics.getHeight() * lines.length) / 2 + metrics.getAscent();
        for (String line : lines) {
            String text = line.toUpperCase(Locale.US);
            graphics.drawString(text, (width - metrics.stringWidth(text)) / 2, y);
            y += metrics.getHeight();
        }
        graphics.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            logger.error("Unable to write a placeholder picture", e);
            return null;
        }
    }

    /**
     * Opens the transaction that the platform's purchase then names.
     */
    private void topupTicket(RequestTopupTicket request, String key) {
        if (getPlayer(key, request.getRequestPlayerID()) == null) {
            mManager.reply(key, new ResponseTopupTicket(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        Transaction transaction = new Transaction(request.getRequestChannel(), request.getRequestPlayerID());
        mStore.updateTransaction(transaction);
        mManager.reply(key, new ResponseTopupTicket(request, transaction.getTransactionID()));
    }

    /**
     * The platform's purchase of a product of the shop, in a transaction that a top-up ticket
     * opened for the player and that no purchase used yet: the player gets the product's gems or
     * chips, once.
     */
    private void topup(RequestTopupGoogle request, String key) {
        String playerID = mStore.getPlayerID(key);
        Transaction transaction = request.getRequestTransactionID() == null ? null : mStore.getTransaction(request.getRequestTransactionID());
        Product product = null;
        for (Product each : mProducts == null ? Collections.<Product>emptyList() : mProducts.getProducts()) {
            if (each.getProductID().equals(request.getRequestProductID())) {
                product = each;
            }
        }
        if (playerID == null) {
            mManager.reply(key, new ResponseTopup(request, ServerGameManager.UNAUTHORIZED));
        } else if (transaction == null || !playerID.equals(transaction.getTransactionPlayerID())
                || transaction.getTransactionStatus() != Transaction.Status.OPEN_TICKET) {
            mManager.reply(key, new ResponseTopup(request, TRANSACTION_NOT_FOUND));
        } else if (product == null) {
            mManager.reply(key, new ResponseTopup(request, DATA_NOT_FOUND));
        } else {
            Player player = mStore.getPlayer(playerID);
            if (product.getProductType() == Product.Type.Gems) {
                player.addTopupGems((int) product.getProductValue());
            } else {
                player.addChip(product.getProductValue());
            }
            transaction.confirm(product, request.getRequestSignature(), request.getRequestData());
            mStore.updateTransaction(transaction);
            mManager.reply(key, new ResponseTopup(request, player, product, transaction.getTransactionID()));
        }
    }

    /**
     * A code gives its rewards once to each player, while it is active, not expired and not used
     * up.
     */
    private void redemption(RequestRedemption request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        String text = request.getRequestRedemptionCode();
        RedemptionCode code = text == null ? null : mStore.getRedemptionCode(text.trim().toUpperCase());
        int status = 1;
        if (player == null) {
            status = ServerGameManager.UNAUTHORIZED;
        } else if (code == null || code.getRedeemStatus() == RedemptionCode.STATUS_INACTIVE) {
            status = REDEMPTION_CODE_NOT_FOUND;
        } else if (code.getRedeemStatus() == RedemptionCode.STATUS_EXPIRED || code.getRedeemExpireDate().getTime() < System.currentTimeMillis()) {
            status = REDEMPTION_CODE_EXPIRED;
        } else if (code.getRedeemPlayers().contains(player.getPlayerID())) {
            status = REDEMPTION_CODE_CLAIMED;
        } else if (code.getRedeemStatus() == RedemptionCode.STATUS_DEPLETED || code.getRedeemUsed() >= code.getRedeemAvailable()) {
            status = REDEMPTION_CODE_DEPLETED;
        }
        if (status != 1) {
            mManager.reply(key, new ResponseRedemption(request, status));
            return;
        }
        code.setRedeemUsed(code.getRedeemUsed() + 1);
        code.getRedeemPlayers().add(player.getPlayerID());
        mStore.updateRedemptionCode(code);
        List<Reward> rewards = copy(code.getRedeemRewards());
        Reward.giveRewards(rewards, player);
        mManager.reply(key, new ResponseRedemption(request, player, rewards));
    }

    /**
     * The reward of the next day of the streak, once a day; a day missed starts the streak again.
     */
    private void dailyLogin(RequestDailyLogin request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (player == null) {
            mManager.reply(key, new ResponseDailyLogin(request, ServerGameManager.UNAUTHORIZED));
            return;
        } else if (!player.hasUnclaimDailyTopup(today)) {
            mManager.reply(key, new ResponseDailyLogin(request, GAME_LOGIC_FLOW_INCOMPLETE));
            return;
        }
        List<Integer> days = player.getPlayerDailyLogin();
        int last = days.isEmpty() ? 0 : days.get(days.size() - 1);
        boolean reset = !days.isEmpty() && last + 1 != today && (today != 1 || (last != 365 && last != 366));
        if (reset) {
            days.clear();
        }
        days.add(today);
        Reward reward = new Reward(mConfig.getGameDailyLoginRewards().get(days.size() - 1));
        Reward.giveReward(reward, player);
        mManager.reply(key, new ResponseDailyLogin(request, player, reward, reset));
    }

    /**
     * Unlocks the lobby at once for its gems, with its unlock reward.
     */
    private void unlockLobby(RequestUnlockLobby request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        GameConfig.Lobby lobby = null;
        for (GameConfig.Lobby each : mConfig.getGameLobby()) {
            if (each.getLobbyID().equals(request.getRequestLobbyID())) {
                lobby = each;
            }
        }
        int status = 1;
        if (player == null) {
            status = ServerGameManager.UNAUTHORIZED;
        } else if (lobby == null || player.getPlayerUnlockedLobby().contains(lobby.getLobbyID())) {
            status = DATA_NOT_FOUND;
        } else if (player.getPlayerGems() < lobby.getLobbyUnlockNowGems()) {
            status = NOT_ENOUGH_GEMS;
        }
        if (status != 1) {
            mManager.reply(key, new ResponseUnlockLobby(request, status));
            return;
        }
        player.addGems(-lobby.getLobbyUnlockNowGems());
        List<Reward> rewards = new ArrayList<>();
        rewards.add(new Reward(Reward.Type.UNLOCK_LOBBY, Integer.parseInt(lobby.getLobbyID())));
        if (lobby.getLobbyUnlockReward() != null) {
            rewards.add(new Reward(lobby.getLobbyUnlockReward()));
        }
        Reward.giveRewards(rewards, player);
        player.updateCurrentLobby(mConfig.getGameLobby());
        mManager.reply(key, new ResponseUnlockLobby(request, player, rewards));
    }

    /**
     * Free chips for a player below the bankrupt line; how often is the client's to count.
     */
    private void bankruptHelp(RequestBankruptHelp request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        if (player == null) {
            mManager.reply(key, new ResponseBankruptHelp(request, ServerGameManager.UNAUTHORIZED));
        } else if (player.getPlayerChip() >= mConfig.getGameBankruptHelpValue()) {
            mManager.reply(key, new ResponseBankruptHelp(request, GAME_LOGIC_FLOW_INCOMPLETE));
        } else {
            player.addChip(mConfig.getGameBankruptHelpValue());
            mManager.reply(key, new ResponseBankruptHelp(request, player));
        }
    }

    /**
     * A bailout paid with gems gives back the chips the player lost, or at least the bailout of
     * its highest unlocked lobby. Without the gems the ticket stays open for a purchase, and the
     * answer has no player.
     */
    private void bailoutTicket(RequestBailoutTicket request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        if (player == null) {
            mManager.reply(key, new ResponseBailoutTicket(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        double amount = player.getPlayerRecoveryChip();
        for (String lobbyID : player.getPlayerUnlockedLobby()) {
            Double chips = mConfig.getGameBailoutChips().get(lobbyID);
            amount = Math.max(amount, chips == null ? 0 : chips);
        }
        Product cost = mConfig.getGameBailoutCost();
        Bailout bailout = mStore.createBailoutTicket(player.getPlayerID(), amount);
        if (player.getPlayerGems() < cost.getProductValue()) {
            mManager.reply(key, new ResponseBailoutTicket(request, bailout.getBailoutID(), cost));
            return;
        }
        player.addGems(-(int) cost.getProductValue());
        player.addChip(amount);
        player.setPlayerRecoveryChip(0);
        player.getPlayerBailoutLog().add(bailout.getBailoutID());
        bailout.close(cost);
        mStore.updateBailout(bailout);
        mManager.reply(key, new ResponseBailoutTicket(request, player));
    }

    private void restoreEnergy(RequestRestoreEnergy request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        if (player == null) {
            mManager.reply(key, new ResponseRestoreEnergy(request, ServerGameManager.UNAUTHORIZED));
        } else if (player.getPlayerGems() < mConfig.getGameEnergyRestoreCost()) {
            mManager.reply(key, new ResponseRestoreEnergy(request, NOT_ENOUGH_GEMS));
        } else {
            player.addGems(-mConfig.getGameEnergyRestoreCost());
            Reward reward = new Reward(Reward.Type.ENERGY, mConfig.getGameEnergyRestoreAmount());
            Reward.giveReward(reward, player);
            mManager.reply(key, new ResponseRestoreEnergy(request, player, reward));
        }
    }

    /**
     * Each request sent to one of the player's Facebook friends, of a type that rewards at once
     * (stealing energy), earns its reward; the others reward when they are accepted. The type is
     * the data the request was sent with, which the Facebook stand-in gives back. Energy is the
     * client's to add, as it counts energy itself.
     */
    private void appRequestSent(RequestAppRequestSent request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        if (player == null || request.getRequestAppRequestID() == null) {
            mManager.reply(key, new ResponseAppRequestSent(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        List<Reward> rewards = new ArrayList<>();
        DesktopFacebookAdapter.Identity identity = DesktopFacebookAdapter.readIdentity();
        for (String requestID : request.getRequestAppRequestID()) {
            GameConfig.AppRequestType type = getAppRequestType(DesktopFacebookAdapter.getRequestData(requestID));
            Reward reward = type == null ? null : mConfig.getGameAppRequests().get(type);
            if (reward != null && type.isRewardImmediately() && identity.id.equals(player.getPlayerPlatformID())
                    && DesktopFacebookAdapter.isSentToFriend(identity, requestID)) {
                rewards.add(new Reward(reward));
                if (reward.getRewardType() != Reward.Type.ENERGY) {
                    Reward.giveReward(reward, player);
                }
            }
        }
        mManager.reply(key, new ResponseAppRequestSent(request, rewards, player));
    }

    /**
     * Makes a guest the Facebook user whose token it gives, unless that user already plays.
     */
    private void linkFacebook(RequestLinkFacebook request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        DesktopFacebookAdapter.Identity identity = DesktopFacebookAdapter.readIdentity();
        int status = 1;
        if (player == null) {
            status = ServerGameManager.UNAUTHORIZED;
        } else if (player.getPlayerType() != LoginInfo.Type.Guest) {
            status = ALREADY_LINKED;
        } else if (!identity.token.equals(request.getRequestFacebookToken())) {
            status = UNAUTHORIZED_TOKEN;
        } else if (mStore.getPlayerFromPlatformID(identity.id, LoginInfo.Type.Facebook) != null) {
            status = FACEBOOK_ACCOUNT_EXISTS;
        }
        if (status != 1) {
            mManager.reply(key, new ResponseLinkFacebook(request, status));
            return;
        }
        player.updatePlayerType(identity.id, identity.name, "", LoginInfo.Type.Facebook,
                identity.picture == null ? "" : identity.picture, player.getPlayerGender());
        mManager.reply(key, new ResponseLinkFacebook(request, player));
    }

    /**
     * The players among the player's Facebook friends.
     */
    private void friendList(RequestFriendList request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        if (player == null || request.getRequestFriendList() == null) {
            mManager.reply(key, new ResponseFriendList(request, ServerGameManager.UNAUTHORIZED));
            return;
        }
        List<Player> friends = new ArrayList<>();
        for (String facebookID : request.getRequestFriendList()) {
            Player friend = mStore.getPlayerFromPlatformID(facebookID, LoginInfo.Type.Facebook);
            if (friend != null && !friend.equals(player)) {
                friends.add(friend);
            }
        }
        player.setPlayerFriendCount(friends.size());
        mManager.reply(key, new ResponseFriendList(request, friends, player));
    }

    /**
     * Name, gender and the ranking badge shown.
     */
    private void updatePlayerProfile(RequestUpdatePlayerProfile request, String key) {
        Player player = getPlayer(key, request.getRequestPlayerID());
        String name = request.getRequestPlayerName() == null ? "" : request.getRequestPlayerName().trim();
        if (player == null) {
            mManager.reply(key, new ResponseUpdatePlayerProfile(request, ServerGameManager.UNAUTHORIZED));
        } else if (name.isEmpty() || request.getRequestPlayerGender() == null) {
            mManager.reply(key, new ResponseUpdatePlayerProfile(request, DATA_NOT_FOUND));
        } else {
            player.setPlayerName(name);
            player.setPlayerGender(request.getRequestPlayerGender());
            player.setPlayerDisplayRank(request.getRequestDisplayRank());
            mManager.reply(key, new ResponseUpdatePlayerProfile(request, player));
        }
    }

    /**
     * Gives the rewards of each level passed since the given one, and tells the player.
     */
    void levelUp(@NotNull Player player, int previousLevel) {
        List<Reward> rewards = new ArrayList<>();
        for (int level = previousLevel + 1; level <= player.getPlayerLevel(); level++) {
            Level config = mConfig.getGameLevel().get(String.valueOf(level));
            if (config != null && config.getLevelRewards() != null) {
                rewards.addAll(copy(config.getLevelRewards()));
            }
        }
        if (!rewards.isEmpty()) {
            Reward.giveRewards(rewards, player);
            mManager.getMessagingChannel().pushMessage(player.getPlayerID(),
                    new ResponseRewards("Level " + player.getPlayerLevel(), player, rewards));
        }
    }

    /**
     * The session's own player, or null when the request names another.
     */
    private Player getPlayer(String key, String playerID) {
        return mManager.ownsPlayer(key, playerID) ? mStore.getPlayer(playerID) : null;
    }

    private static GameConfig.AppRequestType getAppRequestType(String name) {
        for (GameConfig.AppRequestType type : GameConfig.AppRequestType.values()) {
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return null;
    }

    private static List<Reward> copy(List<Reward> rewards) {
        List<Reward> copies = new ArrayList<>();
        for (Reward reward : rewards) {
            copies.add(new Reward(reward));
        }
        return copies;
    }
}
