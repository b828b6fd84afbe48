/*
 * Tracks one game table: its lobby, seat limit, the players seated in join order, and per-player
 * data such as match preferences, bot type, match counts and scheduled kick requests.
 * updatePlayerCount derives the current size and human count from these maps and stamps the update
 * date. removePlayer and clearTable keep the maps in step before calling it. createMatch raises
 * match counts and hands the seated players, their preferences and the lobby to a new Match.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;
import fun.logic.common.util.collection.Collections;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.bot.Robot;
import fun.logic.game.bigtwo.logic.request.RequestTableLeave;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class Table extends Model {
    @JsonProperty("_id")
    private String tableID;
    private int tableMaxPlayer;
    /**
     * A LinkedHashMap keeps insertion order, so createMatch passes player IDs in the order they
     * were added.
     */
    private LinkedHashMap<String, Boolean> tablePlayers = new LinkedHashMap<>();
    private String tableMatchID = null;
    private ArrayList<String> tableScheduledBotJoinRequest = new ArrayList<>();
    private HashMap<String, RequestTableLeave> tableScheduledKickUserRequest = new HashMap<>();
    /**
     * tableCurrentSize and tableHumanCount change only through updatePlayerCount. If the maps are
     * edited through the getters without calling it afterwards, these counts no longer match the
     * maps.
     */
    private int tableCurrentSize = 0;
    private int tableType = TABLE_NORMAL;
    private int tableHumanCount = 0;
    private GameConfig.Lobby tableLobby;
    private HashMap<String, MatchPreference> tableMatchPreference = new HashMap<>();
    private Date tableDateUpdated = new Date();
    private HashMap<String, Robot.Type> tablePlayerType = new HashMap<>();
    private HashMap<String, Integer> tablePlayerMatchCount = new HashMap<>();

    public static final int TABLE_NORMAL = 1;
    public static final int TABLE_EVENT = 2;

    public String getTableID() {
        return tableID;
    }

    public int getTableMaxPlayer() {
        return tableMaxPlayer;
    }

    public GameConfig.Lobby getTableLobby() {
        return tableLobby;
    }

    public void setTableLobby(GameConfig.Lobby tableLobby) {
        this.tableLobby = tableLobby;
    }

    private Table() {
    }

    /**
     * The type becomes TABLE_EVENT when the lobby is an event lobby and otherwise stays
     * TABLE_NORMAL; a null lobby throws here.
     */
    public Table(int max, GameConfig.Lobby lobby) {
        this.tableMaxPlayer = max;
        this.tableID = UUID.randomUUID().toString();
        this.tableLobby = lobby;
        if (lobby.isLobbyEvent()) {
            this.tableType = TABLE_EVENT;
        }
    }

    public LinkedHashMap<String, Boolean> getTablePlayers() {
        return tablePlayers;
    }

    public String getTableMatchID() {
        return tableMatchID;
    }

    public void setTableMatchID(String tableMatchID) {
        this.tableMatchID = tableMatchID;
    }

    public ArrayList<String> getTableScheduledBotJoinRequest() {
        return tableScheduledBotJoinRequest;
    }

    public HashMap<String, RequestTableLeave> getTableScheduledKickUserRequest() {
        return tableScheduledKickUserRequest;
    }

    public int getTableCurrentSize() {
        return tableCurrentSize;
    }

    public int getTableType() {
        return tableType;
    }

    public int getTableHumanCount() {
        return tableHumanCount;
    }

    public HashMap<String, MatchPreference> getTableMatchPreference() {
        return tableMatchPreference;
    }

    public Date getTableDateUpdated() {
        return tableDateUpdated;
    }

    public HashMap<String, Robot.Type> getTablePlayerType() {
        return tablePlayerType;
    }

    public HashMap<String, Integer> getTablePlayerMatchCount() {
        return tablePlayerMatchCount;
    }

    public void incrementPlayerMatchCount() {
        // Only players that already have an entry are counted up, and nobody is added; for
        // example, {a=1, b=0} becomes {a=2, b=1}.
        for (String playerID : tablePlayerMatchCount.keySet()) {
            int i = tablePlayerMatchCount.containsKey(playerID) ? tablePlayerMatchCount.get(playerID) + 1 : 1;
            tablePlayerMatchCount.put(playerID, i);
        }
    }

    public void updatePlayerCount() {
        // Humans are counted from tablePlayerType, where each NONE value adds one, so a seated
        // player with no type entry adds to the size but not to the human count. For example,
        // three seats typed {p1=NONE, p2=NONE, p3=another type} give a size of 3 and a human count
        // of 2.
        tableCurrentSize = tablePlayers.size();
        tableHumanCount = 0;
        for (Robot.Type bot : tablePlayerType.values()) {
            if (bot == Robot.Type.NONE) {
                tableHumanCount += 1;
            }
        }
        if (tableHumanCount < 0) {
            tableHumanCount = 0;
        }
        tableDateUpdated = new Date();
    }

    public void updateDate() {
        updatePlayerCount();
        tableDateUpdated = new Date();
    }

    public Match createMatch() {
        // Counts go up before the Match is built, so each call counts as one more match for every
        // player in tablePlayerMatchCount. The preference map passed on is the table's own
        // instance.
        incrementPlayerMatchCount();
        return new Match(Collections.getArrayList(this.getTablePlayers().keySet()),
                this.tableMatchPreference, tableLobby);
    }

    public void removePlayer(String playerID) {
        // Removes the player from every per-player map and then recomputes the counts; scheduled
        // bot join requests are left as they are.
        tablePlayers.remove(playerID);
        tableMatchPreference.remove(playerID);
        tableScheduledKickUserRequest.remove(playerID);
        tablePlayerType.remove(playerID);
        tablePlayerMatchCount.remove(playerID);
        updatePlayerCount();
    }

    public void clearTable() {
        // Unlike removePlayer, this also drops scheduled bot join requests; the match ID and lobby
        // are kept.
        tablePlayers.clear();
        tableMatchPreference.clear();
        tableScheduledKickUserRequest.clear();
        tablePlayerType.clear();
        tableScheduledBotJoinRequest.clear();
        tablePlayerMatchCount.clear();
        updatePlayerCount();
    }
}
