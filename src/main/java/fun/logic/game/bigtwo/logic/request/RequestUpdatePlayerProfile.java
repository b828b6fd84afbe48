/*
 * Carries a player's new name, gender and display rank for a profile update, stamped with a fixed
 * version number. The public constructor is the only place any field is assigned.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.Player;

import org.jetbrains.annotations.NotNull;

public class RequestUpdatePlayerProfile extends Request {

    private String requestPlayerID;

    private String requestPlayerName;

    private Player.Gender requestPlayerGender;

    private String requestDisplayRank;

    /**
     * Fixed rather than supplied by the caller: every instance from the public constructor holds
     * 24, while the private constructor leaves the int default of 0.
     */
    private int requestVersion;

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public String getRequestPlayerName() {
        return requestPlayerName;
    }

    public Player.Gender getRequestPlayerGender() {
        return requestPlayerGender;
    }

    public String getRequestDisplayRank() {
        return requestDisplayRank;
    }

    public int getRequestVersion() {
        return requestVersion;
    }

    private RequestUpdatePlayerProfile() {
    }

    public RequestUpdatePlayerProfile(@NotNull String requestPlayerID, @NotNull String requestPlayerName, @NotNull Player.Gender requestPlayerGender, String requestDisplayRank) {
        this.requestPlayerID = requestPlayerID;
        this.requestPlayerName = requestPlayerName;
        this.requestPlayerGender = requestPlayerGender;
        this.requestDisplayRank = requestDisplayRank;
        this.requestVersion = 24;
    }
}
