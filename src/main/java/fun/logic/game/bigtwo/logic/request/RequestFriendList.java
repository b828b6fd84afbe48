/*
 * Carries a player ID and a list of strings. The list is kept by reference, so changes the caller
 * makes to it stay visible through getRequestFriendList, and neither argument is checked.
 */
package fun.logic.game.bigtwo.logic.request;

import fun.logic.common.messaging.Request;

import java.util.List;

public class RequestFriendList extends Request {

    private String requestPlayerID;
    public String getRequestPlayerID() {
        return requestPlayerID;
    }

    private List<String> requestFriendList;
    public List<String> getRequestFriendList() {
        return requestFriendList;
    }

    private RequestFriendList() {
        super();
    }

    public RequestFriendList(String requestPlayerID, List<String> requestFriendList) {
        this.requestPlayerID = requestPlayerID;
        this.requestFriendList = requestFriendList;
    }
}
