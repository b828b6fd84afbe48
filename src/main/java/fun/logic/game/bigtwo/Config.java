/*
 * Data model of client settings: server endpoints, minimum app versions, Facebook permission
 * lists, ping and fan page URLs, chart event and result strings, friend bonus tables and iOS
 * product codes. It has no setters or logic. Each field keeps the default shown until something
 * outside this class fills it, and getters hand back the field itself. Getters of list fields
 * return the live list, so a caller that edits it changes this object's state.
 */
package fun.logic.game.bigtwo;

import fun.logic.common.data.Model;
import fun.logic.common.util.collection.Pair;

import java.util.ArrayList;
import java.util.Map;

public class Config extends Model {

    private String clientRabbitMQ = null;
    private String clientMaintenanceMessage = null;
    /**
     * Android's minimum version is an int defaulting to 1, while the iOS minimum on the next line
     * is kept as a String that defaults to null.
     */
    private int clientMinAndroidGameVersion = 1;
    private String clientMinIOSGameVersion = null;
    /**
     * These permission lists, the ping URLs and the socket server list default to null, so callers
     * must check for null before iterating.
     */
    private ArrayList<String> clientFacebookReadPermissions = null;
    private ArrayList<String> clientFacebookWritePermissions = null;
    private ArrayList<String> clientPingUrl = null;
    private String clientFanPageUrl = null;
    private String clientChartWeeklyChipEvent = null;
    private String clientChartDailyMaxFactorEvent = null;
    private String clientChartKingOfBig2Event = null;
    private String clientChartWeeklyChipResult = null;
    private String clientChartDailyMaxFactorResult = null;
    private String clientHttpServer = null;
    /**
     * A single socket server address sits alongside the list of addresses below; both are exposed
     * and neither is derived from the other here.
     */
    private String clientSocketServer = null;
    private ArrayList<String> clientSocketServers = null;
    private boolean clientUseSocketIO = false;
    
    /**
     * Unlike the nullable lists above, both bonus lists start empty, so getters never return null
     * unless a null is assigned. Each entry maps a String key to a pair of Strings.
     */
    private ArrayList<Map<String, Pair<String, String>>> clientInviteFriendBonus = new ArrayList<Map<String, Pair<String, String>>>();
    private ArrayList<Map<String, Pair<String, String>>> clientStealFriendBonus = new ArrayList<Map<String, Pair<String, String>>>();

    /**
     * Starts as an empty list rather than null, like the bonus lists.
     */
    private ArrayList<String> clientIOSProductCode = new ArrayList<String>();
    
    public Config() {
    	
    }
    
	public String getClientRabbitMQ() {
		return clientRabbitMQ;
	}

	public String getClientMaintenanceMessage() {
		return clientMaintenanceMessage;
	}

	public int getClientMinAndroidGameVersion() {
		return clientMinAndroidGameVersion;
	}
	
	public String getClientMinIOSGameVersion() {
		return clientMinIOSGameVersion;
	}

	public ArrayList<String> getClientFacebookReadPermissions() {
		return clientFacebookReadPermissions;
	}

	public ArrayList<String> getClientFacebookWritePermissions() {
		return clientFacebookWritePermissions;
	}

	public ArrayList<String> getClientPingUrl() {
		return clientPingUrl;
	}
	
	public String getClientFanPageUrl() {
		return clientFanPageUrl;
	}
	
	public String getClientChartWeeklyChipEvent() {
		return clientChartWeeklyChipEvent;
	}
	
	public String getClientChartDailyMaxFactorEvent() {
		return clientChartDailyMaxFactorEvent;
	}
	
	public String getClientChartKingOfBig2Event() {
		return clientChartKingOfBig2Event;
	}
	
	public String getClientChartWeeklyChipResult() {
		return clientChartWeeklyChipResult;
	}
	
	public String getClientChartDailyMaxFactorResult() {
		return clientChartDailyMaxFactorResult;
	}

	public String getClientHttpServer() {
		return clientHttpServer;
	}
	
	public String getClientSocketServer() {
		return clientSocketServer;
	}

	public ArrayList<String> getClientSocketServers() {
		return clientSocketServers;
	}
	
	public boolean isClientUseSocketIO() {
		return clientUseSocketIO;
	}

	public ArrayList<Map<String, Pair<String, String>>> getClientInviteFriendBonus() {
		return clientInviteFriendBonus;
	}

	public ArrayList<Map<String, Pair<String, String>>> getClientStealFriendBonus() {
		return clientStealFriendBonus;
	}

	public ArrayList<String> getClientIOSProductCode() {
		return clientIOSProductCode;
	}
	
}
