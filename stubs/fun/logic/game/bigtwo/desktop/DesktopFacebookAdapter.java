package fun.logic.game.bigtwo.desktop;

import fun.logic.common.auth.model.LoginInfo;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Facebook sign-in on the desktop. It signs in the identity kept in a file
 * (stubs/facebook.json, or the file the system property bigtwo.facebook names), whose friend and
 * invitable lists it gives, and reports every request, feed and share as done. No network.
 */
public class DesktopFacebookAdapter implements FacebookAdapter {

    /**
     * One Facebook user as the file holds it.
     */
    public static class Identity {
        public String id;
        public String name;
        public String picture;
        public String token;
        public List<Identity> friends = new ArrayList<>();
        public List<Identity> invitable = new ArrayList<>();
    }

    /**
     * @return the identity the file holds
     */
    public static Identity readIdentity() {
        String path = System.getProperty("bigtwo.facebook", "../../../stubs/facebook.json");
        try {
            return Encoder.jsonDecode(new String(FileUtils.readFileToByteArray(new File(path)), "UTF-8"), Identity.class);
        } catch (IOException e) {
            throw new IllegalStateException("No Facebook identity at " + path, e);
        }
    }

    @Override
    public void login(List<String> extrapermissions, List<String> publishPermissions, LoginListener listener) {
        listener.onLoginReturn(new LoginInfo("", readIdentity().token, "", LoginInfo.Type.Facebook), null);
    }

    @Override
    public void getInviteFriendList(GetFriendListListener listener) {
        listener.onListReturn(toFriends(readIdentity().invitable), null);
    }

    @Override
    public void getFriendList(GetFriendListListener listener) {
        listener.onListReturn(toFriends(readIdentity().friends), null);
    }

    @Override
    public void shareScreenshot(String text) {
    }

    @Override
    public void publishFeed(String link, String picture, String name, String caption, String description, AppRequestListener listener) {
        listener.onAppRequestComplete(new ArrayList<String>(), 1, null);
    }

    /**
     * Sends the request to each of the comma-separated ids (none when there are none), as
     * "requestId_recipient"; the request
     * ID carries the request's data, which {@link #getRequestData} gives back.
     */
    @Override
    public void request(String to, String title, String message, String objectID, String actionType, String data, AppRequestListener listener) {
        String requestID = (data == null ? "" : data) + "." + System.currentTimeMillis();
        List<String> sent = new ArrayList<>();
        for (String recipient : to == null ? Collections.<String>emptyList() : List.of(to.split(","))) {
            if (!recipient.trim().isEmpty()) {
                sent.add(requestID + "_" + recipient.trim());
            }
        }
        listener.onAppRequestComplete(sent, 1, null);
    }

    /**
     * @return the data a request was sent with, as Facebook keeps it for the game's server
     */
    public static String getRequestData(String requestID) {
        int end = requestID == null ? -1 : requestID.lastIndexOf('.');
        return end < 0 ? null : requestID.substring(0, end);
    }

    /**
     * @return whether the request went to one of the identity's friends, who play or may be invited
     */
    public static boolean isSentToFriend(Identity identity, String requestID) {
        String recipient = requestID.substring(requestID.lastIndexOf('_') + 1);
        for (Identity friend : identity.friends) {
            if (friend.id.equals(recipient)) {
                return true;
            }
        }
        for (Identity friend : identity.invitable) {
            if (friend.id.equals(recipient)) {
                return true;
            }
        }
        return false;
    }

    private static List<FacebookFriend> toFriends(List<Identity> identities) {
        List<FacebookFriend> friends = new ArrayList<>();
        for (Identity identity : identities) {
            friends.add(new FacebookFriend(identity.id, identity.name, identity.picture));
        }
        return friends;
    }
}
