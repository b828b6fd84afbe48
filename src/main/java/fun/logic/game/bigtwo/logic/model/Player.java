/*
 * Player holds one player's persisted profile: identity and login data, currencies, match
 * statistics, lobby access, daily-login history, achievements, mail and rewards, and ranking. Most
 * counters change only through the add/set methods, which floor balances at zero, keep high-water
 * marks and stamp playerUpdatedDate. Lobby eligibility, daily-topup state, achievement tiers and
 * the displayed ranking are derived from these fields on request. getMasked and getSimplified
 * return serialized copies with credentials, logs and bot data cleared for outside use. Two
 * players are equal exactly when their playerID strings match.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.data.Model;
import fun.logic.common.util.io.Serializer;
import fun.logic.common.util.math.RandomUtils;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.bot.Robot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Player extends Model {
    public enum Gender {
        Male, Female
    }

    public enum Status {
        Active, Inactive, Deleted
    }

    // Serialized under the JSON key "_id". equals and hashCode dereference this field, so it must
    // be set before a Player is compared or stored in a hash-based collection.
    @JsonProperty(value = "_id")
    private String playerID = null;

    private boolean playerBot = false;
    private Robot.Type playerBotType = Robot.Type.NONE;

    private String playerName = null;
    // Held apart from playerName so a requested name can wait without replacing the shown one; its
    // getter truncates it to 15 characters as well.
    private String playerNamePending = null;

    private String playerPlatformID = null;
    private Gender playerGender = Gender.Male;

    // ************************************
    // GUEST ID / PLAYER ID Before Link
    // ************************************
    private String playerGuestID = null;

    // ************************************
    // USER PASSWORD
    // ************************************
    private String playerPassword = null;
    // New profiles start as Guest; updatePlayerType switches the type and moves the old platform
    // ID into playerGuestID.
    private LoginInfo.Type playerType = LoginInfo.Type.Guest;

    // ************************************
    // OPTIONAL DATA
    // ************************************
    private String playerFBToken = null;

    // ************************************
    // DISPLAY DATA
    // ************************************
    private String playerThumbnail = null;
    private String playerThumbnailPending = null;
    private int playerLevel = 1;
    private int playerExp = 0;
    private double playerChip = 0D;
    private double playerPiggyBank = 0D;
    private int playerGems = 0;
    private int playerTopupGems = 0;
    private int playerSpentGems = 0;
    private int playerGemsMultiplier = 0;
    private int playerGemsMission = 0;

    // ************************************
    // PUBLIC STATS
    // ************************************
    private int playerLose = 0;
    private int playerWin = 0;
    private int playerSurvivor = 0;
    private int playerMatchPlayed = 0;
    private int playerMatchWinner = 0;
    private int playerMatchLoser = 0;
    private float playerRatio = 0F;
    private int playerMaxFactor = 0;

    // Drawn once per instance from Math.random, so it lies in [0, 1); both outward copies reset it
    // to 0.
    private double playerRandomSeed = Math.random();
    private Status playerStatus = Status.Active;

    private Date playerCreatedDate = new Date();
    private Date playerUpdatedDate = new Date();
    private Date playerLastLoginDate = new Date();

    private String playerLastMatch = null;
    private String playerLastTable = null;

    // Starts with lobby "1" unlocked. getMaxLobbyID parses every entry as an integer, so entries
    // must be numeric strings.
    private List<String> playerUnlockedLobby = new ArrayList<>(Collections.singletonList("1"));
    private List<String> playerPlayedLobby = new ArrayList<>();

    private double playerRecoveryChip = 0D;
    private List<String> playerTopupLog = new ArrayList<>();
    private List<String> playerBailoutLog = new ArrayList<>();

    @Deprecated
    private List<Notification> playerNotifications = new ArrayList<>();

    private EnergyLog playerEnergy = new EnergyLog();

    // ************************************
    // RANKING DATA
    // ************************************
    private int playerRank = 0;
    private String playerDisplayRank = null;
    // Maps a chart key to this player's rank in that chart; getFinalDisplayRank treats the
    // smallest number as the best rank.
    private Map<String, Integer> playerRanking = new HashMap<>();
    private int playerEnergyCap = 30;
    private int playerFriendCount = 0;
    private boolean playerFriendEnergy = false;
    private boolean playerHasTopup = false;

    @Deprecated
    private List<Reward> playerRewards = new ArrayList<>();

    private List<Integer> playerDailyLogin = new ArrayList<>();
    private int playerDailyLoginIndex = 2;
    private Map<String, Achievement> playerAchievement = new HashMap<>();

    private List<String> playerFreeGift = new ArrayList<>();
    private String playerReferralCode = null;
    private String playerReferral = null;
    private List<Mail> playerMails = new ArrayList<>();
    private int playerLatestAndroidVersion = 0;
    private int playerLatestIOSVersion = 0;

    private Date playerUnlimitedEnergy = new Date();

    private String playerLeagueID = "1-2";

    private boolean playerActive = false;
    private double playerTrophy = 0D;
    private String playerCurrentLobby = null;
    private double playerMaxChip = 0D;
    private double playerMaxTrophy = 0D;

    // The first- and last-topup fields start at -1 or null until a topup is recorded.
    public int firstTopupLevel = -1;
    public Date firstTopupDate = null;
    public double firstTopupAmount = -1D;
    public String firstTopupProduct = null;
    public double lastTopupAmount = -1D;
    public Date lastTopupDate = null;
    public String lastTopupProduct = null;

    public Player() {
    }

    // Gives the player a fresh random UUID and a six-character upper-case referral code.
    // startEnergy sets both the energy cap and the starting EnergyLog.
    public Player(String platformID, String name, String password, LoginInfo.Type type, String thumbnail, int startEnergy) {
        playerID = UUID.randomUUID().toString();

        playerPlatformID = platformID;
        playerName = name;
        playerPassword = password;
        playerType = type;
        playerThumbnail = thumbnail;
        playerEnergyCap = startEnergy;
        playerReferralCode = RandomUtils.randomString(6).toUpperCase();
        playerUnlockedLobby = new ArrayList<>(Collections.singletonList("1")); // Starting Lobby

        playerEnergy = new EnergyLog(startEnergy);
    }

    // ************************************
    // GETTER SETTER
    // ************************************
    public String getPlayerID() {
        return playerID;
    }

    public boolean isPlayerBot() {
        return playerBot;
    }

    public void setPlayerBot(boolean playerBot) {
        this.playerBot = playerBot;
    }

    public Robot.Type getPlayerBotType() {
        return playerBotType;
    }

    public void setPlayerBotType(Robot.Type playerBotType) {
        this.playerBotType = playerBotType;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerNamePending(String playerNamePending) {
        this.playerNamePending = playerNamePending;
    }

    public String getPlayerPlatformID() {
        return playerPlatformID;
    }

    public void setPlayerPlatformID(String playerPlatformID) {
        this.playerPlatformID = playerPlatformID;
    }

    public Gender getPlayerGender() {
        return playerGender;
    }

    public void setPlayerGender(Gender playerGender) {
        this.playerGender = playerGender;
    }

    public String getPlayerGuestID() {
        return playerGuestID;
    }

    public void setPlayerGuestID(String playerGuestID) {
        this.playerGuestID = playerGuestID;
    }

    public String getPlayerPassword() {
        return playerPassword;
    }

    public void setPlayerPassword(String playerPassword) {
        this.playerPassword = playerPassword;
    }

    public LoginInfo.Type getPlayerType() {
        return playerType;
    }

    public void setPlayerType(LoginInfo.Type playerType) {
        this.playerType = playerType;
    }

    public String getPlayerFBToken() {
        return playerFBToken;
    }

    public void setPlayerFBToken(String playerFBToken) {
        this.playerFBToken = playerFBToken;
    }

    public String getPlayerThumbnail() {
        return playerThumbnail;
    }

    public void setPlayerThumbnail(String playerThumbnail) {
        this.playerThumbnail = playerThumbnail;
    }

    public String getPlayerThumbnailPending() {
        return playerThumbnailPending;
    }

    public void setPlayerThumbnailPending(String playerThumbnailPending) {
        this.playerThumbnailPending = playerThumbnailPending;
    }

    public int getPlayerLevel() {
        return playerLevel;
    }

    public int getPlayerExp() {
        return playerExp;
    }

    public double getPlayerChip() {
        return playerChip;
    }

    public double getPlayerPiggyBank() {
        return playerPiggyBank;
    }

    public int getPlayerGems() {
        return playerGems;
    }

    public int getPlayerTopupGems() {
        return playerTopupGems;
    }

    public int getPlayerSpentGems() {
        return playerSpentGems;
    }

    public int getPlayerGemsMultiplier() {
        return playerGemsMultiplier;
    }

    public void setPlayerGemsMultiplier(int playerGemsMultiplier) {
        this.playerGemsMultiplier = playerGemsMultiplier;
    }

    public int getPlayerGemsMission() {
        return playerGemsMission;
    }

    public void setPlayerGemsMission(int playerGemsMission) {
        this.playerGemsMission = playerGemsMission;
    }

    public int getPlayerLose() {
        return playerLose;
    }

    public int getPlayerWin() {
        return playerWin;
    }

    public int getPlayerSurvivor() {
        return playerSurvivor;
    }

    public int getPlayerMatchPlayed() {
        return playerMatchPlayed;
    }

    public int getPlayerMatchWinner() {
        return playerMatchWinner;
    }

    public int getPlayerMatchLoser() {
        return playerMatchLoser;
    }

    public float getPlayerRatio() {
        return playerRatio;
    }

    public int getPlayerMaxFactor() {
        return playerMaxFactor;
    }

    public double getPlayerRandomSeed() {
        return playerRandomSeed;
    }

    public Status getPlayerStatus() {
        return playerStatus;
    }

    public void setPlayerStatus(Status playerStatus) {
        this.playerStatus = playerStatus;
    }

    public Date getPlayerCreatedDate() {
        return playerCreatedDate;
    }

    public void setPlayerCreatedDate(Date playerCreatedDate) {
        this.playerCreatedDate = playerCreatedDate;
    }

    public Date getPlayerUpdatedDate() {
        return playerUpdatedDate;
    }

    public void setPlayerUpdatedDate(Date playerUpdatedDate) {
        this.playerUpdatedDate = playerUpdatedDate;
    }

    public Date getPlayerLastLoginDate() {
        return playerLastLoginDate;
    }

    public void setPlayerLastLoginDate(Date playerLastLoginDate) {
        this.playerLastLoginDate = playerLastLoginDate;
    }

    public String getPlayerLastMatch() {
        return playerLastMatch;
    }

    public void setPlayerLastMatch(String playerLastMatch) {
        this.playerLastMatch = playerLastMatch;
    }

    public String getPlayerLastTable() {
        return playerLastTable;
    }

    public void setPlayerLastTable(String playerLastTable) {
        this.playerLastTable = playerLastTable;
    }

    public List<String> getPlayerUnlockedLobby() {
        return playerUnlockedLobby;
    }

    public List<String> getPlayerPlayedLobby() {
        return playerPlayedLobby;
    }

    public double getPlayerRecoveryChip() {
        return playerRecoveryChip;
    }

    public void setPlayerRecoveryChip(double playerRecoveryChip) {
        this.playerRecoveryChip = playerRecoveryChip;
    }

    public List<String> getPlayerTopupLog() {
        return playerTopupLog;
    }

    public List<String> getPlayerBailoutLog() {
        return playerBailoutLog;
    }

    @Deprecated
    public List<Notification> getPlayerNotifications() {
        return playerNotifications;
    }

    public EnergyLog getPlayerEnergy() {
        return playerEnergy;
    }

    public int getPlayerRank() {
        return playerRank;
    }

    public void setPlayerRank(int playerRank) {
        this.playerRank = playerRank;
    }

    public String getPlayerDisplayRank() {
        return playerDisplayRank;
    }

    public void setPlayerDisplayRank(String playerDisplayRank) {
        this.playerDisplayRank = playerDisplayRank;
    }

    public Map<String, Integer> getPlayerRanking() {
        return playerRanking;
    }

    public void setPlayerRanking(Map<String, Integer> playerRanking) {
        this.playerRanking = playerRanking;
    }

    public int getPlayerEnergyCap() {
        return playerEnergyCap;
    }

    public void setPlayerEnergyCap(int playerEnergyCap) {
        this.playerEnergyCap = playerEnergyCap;
    }

    public int getPlayerFriendCount() {
        return playerFriendCount;
    }

    public void setPlayerFriendCount(int playerFriendCount) {
        this.playerFriendCount = playerFriendCount;
    }

    public boolean isPlayerFriendEnergy() {
        return playerFriendEnergy;
    }

    public void setPlayerFriendEnergy(boolean playerFriendEnergy) {
        this.playerFriendEnergy = playerFriendEnergy;
    }

    public boolean isPlayerHasTopup() {
        return playerHasTopup;
    }

    public void setPlayerHasTopup(boolean playerHasTopup) {
        this.playerHasTopup = playerHasTopup;
    }

    @Deprecated
    public List<Reward> getPlayerRewards() {
        return playerRewards;
    }

    public List<Integer> getPlayerDailyLogin() {
        return playerDailyLogin;
    }

    public int getPlayerDailyLoginIndex() {
        return playerDailyLoginIndex;
    }

    public void setPlayerDailyLoginIndex(int playerDailyLoginIndex) {
        this.playerDailyLoginIndex = playerDailyLoginIndex;
    }

    public Map<String, Achievement> getPlayerAchievement() {
        return playerAchievement;
    }

    public List<String> getPlayerFreeGift() {
        return playerFreeGift;
    }

    public String getPlayerReferralCode() {
        return playerReferralCode;
    }

    public void setPlayerReferralCode(String playerReferralCode) {
        this.playerReferralCode = playerReferralCode;
    }

    public String getPlayerReferral() {
        return playerReferral;
    }

    public void setPlayerReferral(String playerReferral) {
        this.playerReferral = playerReferral;
    }

    public List<Mail> getPlayerMails() {
        return playerMails;
    }

    public int getPlayerLatestAndroidVersion() {
        return playerLatestAndroidVersion;
    }

    public void setPlayerLatestAndroidVersion(int playerLatestAndroidVersion) {
        this.playerLatestAndroidVersion = playerLatestAndroidVersion;
    }

    public int getPlayerLatestIOSVersion() {
        return playerLatestIOSVersion;
    }

    public void setPlayerLatestIOSVersion(int playerLatestIOSVersion) {
        this.playerLatestIOSVersion = playerLatestIOSVersion;
    }

    public Date getPlayerUnlimitedEnergy() {
        return playerUnlimitedEnergy;
    }

    public void setPlayerUnlimitedEnergy(Date playerUnlimitedEnergy) {
        this.playerUnlimitedEnergy = playerUnlimitedEnergy;
    }

    public String getPlayerLeagueID() {
        return playerLeagueID;
    }

    public void setPlayerLeagueID(String playerLeagueID) {
        this.playerLeagueID = playerLeagueID;
    }

    public boolean isPlayerActive() {
        return playerActive;
    }

    public void setPlayerActive(boolean playerActive) {
        this.playerActive = playerActive;
    }

    public double getPlayerTrophy() {
        return playerTrophy;
    }

    public String getPlayerCurrentLobby() {
        return playerCurrentLobby;
    }

    public void setPlayerCurrentLobby(String playerCurrentLobby) {
        this.playerCurrentLobby = playerCurrentLobby;
    }

    public double getPlayerMaxChip() {
        return playerMaxChip;
    }

    public void setPlayerMaxChip(double playerMaxChip) {
        this.playerMaxChip = playerMaxChip;
    }

    public double getPlayerMaxTrophy() {
        return playerMaxTrophy;
    }

    // Math.round rounds to the nearest whole value before storing it as a double, for example 12.5
    // becomes 13.0; setPlayerTrophy does the same.
    public void setPlayerMaxTrophy(double val) {
        this.playerMaxTrophy = Math.round(val);
    }

    public void setPlayerTrophy(double val) {
        this.playerTrophy = Math.round(val);
    }

    // Compares the last recorded day-of-year in playerDailyLogin with currentDayOfYear; lastDoy is
    // 0 when the list is empty.
    public boolean hasUnclaimDailyTopup(int currentDayOfYear) {
        int lastDoy = (getPlayerDailyLogin().size() > 0 ? getPlayerDailyLogin().get(getPlayerDailyLogin().size() - 1) : 0);
        // Returns true when the streak is broken, meaning the last login was neither today nor
        // yesterday. The exception is Jan 1 following day 365 or 366, which counts as yesterday.
        // Example: last 40, today 45 gives true.
        if (lastDoy != currentDayOfYear && lastDoy + 1 != currentDayOfYear && (currentDayOfYear != 1 || (lastDoy != 365 && lastDoy != 366))) {
            return true;
        }

        // Reached only when the last login was today or yesterday. With fewer than 7 entries, the
        // loop stops at i == size and returns true unless the last login was today. With 7 or more
        // entries, every step continues and the method returns false. Example: [40, 41] with today
        // 42 gives true; with today 41 it gives false.
        for (int i = 0 ; i < 7 ; i++) {
            if (getPlayerDailyLogin().size() > i) {
                continue;
            } else if (getPlayerDailyLogin().size() == i) {
                if (lastDoy != currentDayOfYear) {
                    return true;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return false;
    }

    // Chooses the qualifying lobby with the highest lobbyChipMin and stores its ID as
    // playerCurrentLobby, or null when none qualifies. Lobbies not yet unlocked must pass the
    // level, chip, trophy and gem minimums. Unlocked lobbies use the lower "Enter" chip and trophy
    // thresholds and skip the gem check.
    public void updateCurrentLobby(List<GameConfig.Lobby> lobbies) {
        String maxLobby = null;
        double maxLobbyChip = 0D;
        for (int i = 0 ; i < lobbies.size() ; i++) {
            GameConfig.Lobby lobby = lobbies.get(i);
            if (!getPlayerUnlockedLobby().contains(lobby.getLobbyID())) {
                if (getPlayerLevel() >= lobby.getLobbyLevelMin() && getPlayerChip() >= lobby.getLobbyChipMin() && getPlayerTrophy() >= lobby.getLobbyTrophyMin() && getPlayerGems() >= lobby.getLobbyGemsMin()) {
                    // The comparison is strict and starts from 0, so a lobby whose chip minimum is
                    // 0 is never chosen, and on a tie the earlier lobby in the list wins. Example:
                    // qualifying lobbies with minimums 1000 and 5000 give the 5000 one.
                    if (lobby.getLobbyChipMin() > maxLobbyChip) {
                        maxLobbyChip = lobby.getLobbyChipMin();
                        maxLobby = lobby.getLobbyID();
                    }
                }
            } else {
                if (getPlayerLevel() >= lobby.getLobbyLevelMin() && getPlayerChip() >= lobby.getLobbyChipMinEnter() && getPlayerTrophy() >= lobby.getLobbyTrophyMinEnter()) {
                    if (lobby.getLobbyChipMin() > maxLobbyChip) {
                        maxLobbyChip = lobby.getLobbyChipMin();
                        maxLobby = lobby.getLobbyID();
                    }
                }
            }
        }

        playerCurrentLobby = maxLobby;
    }

    // lobbyID must not be null. When playerCurrentLobby is null, the result is false.
    public boolean isOnCurrentLobby(String lobbyID) {
        return lobbyID.equals(playerCurrentLobby);
    }

    // Returns the highest numeric unlocked lobby ID as a string, for example ["1", "3", "2"] gives
    // "3". An empty list gives "0", and a non-numeric entry makes Integer.parseInt throw
    // NumberFormatException.
    public String getMaxLobbyID() {
        int max = 0;
        for (String lobbyID: playerUnlockedLobby) {
            int val = Integer.parseInt(lobbyID);
            if (val > max) max = val;
        }
        return (max + "");
    }

    // ************************************
    // OPERATIONAL FUNCTION
    // ************************************
    public void addMail(@Nullable Mail mail) {
        // A null mail is ignored. Otherwise the mail is stored and each of its Reward objects is
        // tagged with the mail ID, then appended by reference to playerRewards.
        if (mail != null) {
            playerMails.add(mail);
            for (Reward reward: mail.getMailRewards()) {
                reward.setRewardMailID(mail.getMailID());

                // A reward with no message key inherits the mail message stored under "en_US".
                if (reward.getRewardMessageKey() == null) {
                    reward.setRewardMessageKey(mail.getMailMessage().get("en_US"));
                }
                playerRewards.add(reward);
            }
        }
    }

    // A null name reads as an empty string, and names longer than 15 characters are cut to their
    // first 15. The stored value stays unchanged.
    public String getPlayerName() {
        if (playerName == null) {
            return "";
        } else {
            return (playerName.length() > 15) ? playerName.substring(0, 15) : playerName;
        }
    }

    // Same 15-character cut as getPlayerName, except that a missing pending name stays null
    // instead of becoming "".
    public String getPlayerNamePending() {
        if (playerNamePending != null) {
            return (playerNamePending.length() > 15) ? playerNamePending.substring(0, 15) : playerNamePending;
        } else {
            return null;
        }
    }

    public void updatePlayerType(@NotNull String platformID, @NotNull String name, @NotNull String password, @NotNull LoginInfo.Type type, @NotNull String thumbnail, @NotNull Gender gender) {
        playerType = type;
        playerName = name;
        playerPassword = password;
        // The current platform ID must be copied into playerGuestID before the next line
        // overwrites it; reversing the order would lose the earlier ID.
        playerGuestID = playerPlatformID;
        playerPlatformID = platformID;
        playerThumbnail = thumbnail;
        playerGender = gender;
    }

    // Adds lobbyID only when it is not already present, so the list holds no duplicates. If the
    // list is null it is rebuilt holding only "1", and on that call the given lobbyID is not
    // stored.
    public void setPlayedLobby(String lobbyID) {
        if (playerPlayedLobby == null) {
            playerPlayedLobby = new ArrayList<>(Collections.singletonList("1")); // Starting Lobby
        } else {
            if (!playerPlayedLobby.contains(lobbyID)) {
                playerPlayedLobby.add(lobbyID);
            }
        }
    }

    // Advances each claimable achievement to its next status once its progress reaches the target
    // of the matching config tier. Achievements whose isUnclaimed() is true are skipped.
    public void updateAchievement(GameConfig config) {
        for (Map.Entry<String, Achievement> ach : playerAchievement.entrySet()) {
            if (!ach.getValue().isUnclaimed()) {
                Map<String, GameConfig.AchievementConfig> data = config.getGameAchievementRewards().get(ach.getValue().getAchievementID());

                GameConfig.AchievementConfig achievementConfig = null;
                String configID = "1";
                // Maps status to config tier: 0 and any unlisted status use "1", 2 and 10 use "2",
                // 3 and 20 use "3", and 30 uses "-1".
                switch (ach.getValue().getAchievementStatus()) {
                    case 0:
                    default:
                        configID = "1";
                        break;
                    case 2:
                    case 10:
                        configID = "2";
                        break;
                    case 3:
                    case 20:
                        configID = "3";
                        break;
                    case 30:
                        configID = "-1";
                        break;
                }
                // With no config for this achievement ID, or no entry for the tier,
                // achievementConfig stays null and the status is left unchanged.
                if (data != null) {
                    achievementConfig = data.get(configID);
                }
                if (achievementConfig != null) {
                    if (ach.getValue().getAchievementProgress() >= achievementConfig.getATarget()) {
                        // Only statuses 0, 10 and 20 advance, to 1, 2 and 3 respectively. Example:
                        // status 10 with progress 50 against a tier-"2" target of 40 becomes
                        // status 2.
                        switch (ach.getValue().getAchievementStatus()) {
                            case 0:
                                ach.getValue().setAchievementStatus(1);
                                break;
                            case 10:
                                ach.getValue().setAchievementStatus(2);
                                break;
                            case 20:
                                ach.getValue().setAchievementStatus(3);
                                break;
                        }
                    }
                }
            }
        }
    }

    // Negative levels are clamped to 0. The method returns the stored level and refreshes
    // playerUpdatedDate.
    public int setPlayerLevel(int value) {
        if (value < 0) {
            playerLevel = 0;
        } else {
            playerLevel = value;
        }

        playerUpdatedDate = new Date();
        return getPlayerLevel();
    }

    // Adds a signed amount without letting the balance go below zero, for example 30 plus -50
    // gives 0. It then raises playerMaxChip if the new balance is a record.
    public double addChip(double value) {
        if (getPlayerChip() + value < 0) {
            playerChip = 0;
        } else {
            playerChip = getPlayerChip() + value;
        }

        playerMaxChip = Math.max(playerMaxChip, playerChip);
        playerUpdatedDate = new Date();
        return getPlayerChip();
    }

    public int addTopupGems(int value) {
        // The topup total is counted before addGems runs and is not clamped; the balance change
        // itself goes through addGems.
        playerTopupGems += value;
        return addGems(value);
    }

    // Clamps the balance at zero. For a negative value, the full absolute amount counts as spent
    // and 10% of it goes to the piggy bank, even when the balance was smaller. Example: 5 gems and
    // value -20 give balance 0, spent +20 and piggy bank +2.0.
    public int addGems(int value) {
        if (getPlayerGems() + value < 0) {
            playerGems = 0;
        } else {
            playerGems = getPlayerGems() + value;
        }

        if (value < 0) {
            playerSpentGems += Math.abs(value);
            playerPiggyBank += Math.abs(value * 0.1D);
        }
        playerUpdatedDate = new Date();

        return getPlayerGems();
    }

    public void incrementPiggyBankX16() {
        // Adds a flat 5 to the piggy bank regardless of any gem change, and does not touch
        // playerUpdatedDate.
        playerPiggyBank += 5D;
    }

    // Floors experience at zero. playerLevel is not recomputed here.
    public int addExp(int value) {
        if (getPlayerExp() + value < 0) {
            playerExp = 0;
        } else {
            playerExp = getPlayerExp() + value;
        }

        playerUpdatedDate = new Date();
        return getPlayerExp();
    }

    // playerMatchLoser and playerMatchWinner are counted apart from playerWin and playerLose, and
    // do not change playerRatio or playerMatchPlayed.
    public long addMatchLost() {
        playerMatchLoser = getPlayerMatchLoser() + 1;
        playerUpdatedDate = new Date();
        return getPlayerMatchLoser();
    }

    public long addMatchWin() {
        playerMatchWinner = getPlayerMatchWinner() + 1;
        playerUpdatedDate = new Date();
        return getPlayerMatchWinner();
    }

    public long addWin() {
        playerWin = getPlayerWin() + 1;
        // After the increment the denominator is at least 1, so the division is defined. Example:
        // 3 wins and 1 loss give 0.75. playerMatchPlayed is then overwritten with wins plus
        // losses; addLose follows the same steps.
        playerRatio = ((float) playerWin) / (playerLose + playerWin);
        playerUpdatedDate = new Date();
        playerMatchPlayed = playerWin + playerLose;
        return getPlayerWin();
    }

    public long addLose() {
        playerLose = getPlayerLose() + 1;
        playerRatio = ((float) playerWin) / (playerLose + playerWin);
        playerUpdatedDate = new Date();
        playerMatchPlayed = playerWin + playerLose;
        return getPlayerLose();
    }

    public long addSurvivor() {
        playerSurvivor = getPlayerSurvivor() + 1;
        playerUpdatedDate = new Date();
        return getPlayerSurvivor();
    }

    public void setPlayerMaxFactor(int factor) {
        // Only raises the stored value, so it keeps the largest factor ever passed in.
        playerMaxFactor = Math.max(factor, playerMaxFactor);
    }

    // Creates the achievement on first use and adds the value to its progress, so the first call
    // already counts toward it.
    public void addAchievement(String achievementID, double value) {
        Achievement achievement = playerAchievement.get(achievementID);
        if (achievement != null) {
            achievement.incrementProgress(value);
        } else {
            Achievement newAchievement = new Achievement(achievementID);
            newAchievement.incrementProgress(value);
            playerAchievement.put(achievementID, newAchievement);
        }
    }

    @JsonIgnore
    public Map<String, Integer> getFinalDisplayRank() {
        Map<String, Integer> result = new HashMap<>();
        if (getPlayerRanking() != null) {
            String chart = null;
            int rank = -1;

            if (getPlayerDisplayRank() != null && getPlayerRanking().containsKey(getPlayerDisplayRank())) {
                chart = getPlayerDisplayRank();
                rank = getPlayerRanking().get(chart);
            } else if (getPlayerRanking().size() > 0) {
                // Starts at Integer.MAX_VALUE so the first entry always wins the first comparison.
                // Ties go to whichever entry the HashMap iterates first.
                rank = Integer.MAX_VALUE;
                for (Map.Entry<String, Integer> entry: getPlayerRanking().entrySet()) {
                    if (rank > entry.getValue()) {
                        chart = entry.getKey();
                        rank = entry.getValue();
                    }
                }
            }

            if (chart != null) {
                result.put(chart, rank);
            }
        }
        return result;
    }

    // ************************************
    // MODULE FUNCTION
    // ************************************
    @Override
    public Player getMasked() {
        // Builds an outward-facing copy through Serializer.clone. It clears logs, the random seed,
        // gem spend and topup totals, the password, bot fields, notifications, free gifts and
        // mail.
        Player clone = Serializer.clone(this);

        clone.playerTopupLog = null;
        clone.playerBailoutLog = null;

        clone.playerRandomSeed = 0D;
        clone.playerSpentGems = 0;
        clone.playerTopupGems = 0;
        clone.playerPassword = null;
        clone.playerBot = false;

        clone.playerNotifications = null;
        clone.playerBotType = Robot.Type.NONE;
        clone.playerFreeGift = null;
        clone.playerMails = null;

        // The single best rank is copied into a new map first, because clearing playerRanking
        // before reading it would leave nothing to copy back.
        Map<String, Integer> rank = clone.getFinalDisplayRank();
        clone.getPlayerRanking().clear();
        clone.getPlayerRanking().putAll(rank);

        // A non-null guest ID is replaced by "-", so the copy still shows whether one exists
        // without revealing its value.
        if (clone.getPlayerGuestID() != null) {
            clone.setPlayerGuestID("-");
        }

        // Rewards on the copy that lack a message key are given "congratulations".
        for (Reward reward: clone.getPlayerRewards()) {
            if (reward.getRewardMessageKey() == null) {
                reward.setRewardMessageKey("congratulations");
            }
        }

        return clone;
    }

    @Override
    public Player getSimplified() {
        // Clears the same credential, log and bot fields as getMasked, but keeps notifications,
        // mail and the full ranking map.
        Player clone = Serializer.clone(this);
        clone.playerTopupLog = null;
        clone.playerBailoutLog = null;
        clone.playerRandomSeed = 0D;
        clone.playerSpentGems = 0;
        clone.playerTopupGems = 0;
        clone.playerPassword = null;
        clone.playerBot = false;
        clone.playerBotType = Robot.Type.NONE;
        clone.playerFreeGift = null;

        if (clone.getPlayerGuestID() != null) {
            clone.setPlayerGuestID("-");
        }

        for (Reward reward: clone.getPlayerRewards()) {
            if (reward.getRewardMessageKey() == null) {
                reward.setRewardMessageKey("congratulations");
            }
        }

        return clone;
    }

    // ************************************
    // OVERRIDES
    // ************************************
    @Override
    public boolean equals(Object obj) {
        // Identity rests only on playerID; all other fields are ignored, which matches hashCode
        // below.
        return obj != null && obj instanceof Player && playerID.equals(((Player) obj).getPlayerID());
    }

    @Override
    public int hashCode() {
        return playerID.hashCode();
    }
}
