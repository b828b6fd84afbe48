/*
 * Carries a pass move for one player at a given table and match, tagged with a game-progress
 * sequence. It is built in one of two ways: from a ResponsePrompt, copying that prompt's
 * identifiers with a scheduled time of 0L, or from explicit identifiers plus a scheduled time,
 * which also marks the request as an automatic pass.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.response.ResponsePrompt;

import org.jetbrains.annotations.NotNull;

public class RequestPlayPass extends Request {

    private String requestTableID;

    private String requestMatchID;

    private String requestPlayerID;

    /**
     * Copied as-is from the prompt or the caller; no range check is done here.
     */
    private int requestGameProgressSequence;

    /**
     * Stays false in the prompt-based constructor and is set only by the scheduled constructor.
     */
    private boolean requestNoCombo = false;

    private boolean requestAutoPass = false;

    public String getRequestTableID() {
        return requestTableID;
    }

    public String getRequestMatchID() {
        return requestMatchID;
    }

    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    public int getRequestGameProgressSequence() {
        return requestGameProgressSequence;
    }

    private RequestPlayPass() {
    }

    /**
     * Neither flag is touched here, so a pass built from a prompt reads as not automatic and not
     * no-combo.
     */
    public RequestPlayPass(@NotNull ResponsePrompt response) {
        super(response, 0L);
        this.requestTableID = response.getResponseTableID();
        this.requestMatchID = response.getResponseMatchID();
        this.requestPlayerID = response.getResponsePlayerID();
        this.requestGameProgressSequence = response.getResponseGameProgressSequence();
    }

    public RequestPlayPass(@NotNull String tableID, @NotNull String matchID, @NotNull String playerID, int gameProgressSequence, long scheduledTime) {
        super(scheduledTime);
        this.requestTableID = tableID;
        this.requestMatchID = matchID;
        this.requestPlayerID = playerID;
        this.requestGameProgressSequence = gameProgressSequence;
        // Only an exact match sets the flag: 5000L gives true, while 4999L or 5001L leave it
        // false.
        if (scheduledTime == 5000L) {
            this.requestNoCombo = true;
        }
        // Set whatever the scheduled time, so every request from this constructor is an automatic
        // pass.
        this.requestAutoPass = true;
    }

    public boolean isRequestNoCombo() {
        return requestNoCombo;
    }

    public boolean isRequestAutoPass() {
        return requestAutoPass;
    }
}
