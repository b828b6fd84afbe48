/*
 * Interface through which shared code reaches a platform's Facebook integration to log in, fetch
 * friend lists, share, publish and send requests. Each method is void, so any data comes back only
 * through a listener callback that carries the result together with an error string.
 * FacebookFriend holds each friend's ID, name and thumbnail.
 */
package fun.logic.common.libgdx.adapter;

import fun.logic.common.auth.model.LoginInfo;

import java.util.List;

public interface FacebookAdapter {
	
	public static class FacebookFriend {
		private String friendID = null;
		private String friendName = null;
		private String friendThumbnail = null;
		
		public FacebookFriend(String userID, String userName, String userThumbnail){
			this.friendID = userID;
			this.friendName = userName;
			this.friendThumbnail = userThumbnail;
		}
		
		public String getFriendID () {
			return this.friendID;
		}
		
		public String getFriendName () {
			return this.friendName;
		}
		
		public String getFriendThumbnail () {
			return this.friendThumbnail;
		}
		
		@Override
		public boolean equals (Object other) {
			// Equality and hashing use only friendID, so two entries for the same friend with
			// different names or thumbnails count as one in sets and maps. Both methods rely on
			// friendID being non-null.
			return other != null && other instanceof FacebookFriend && ((FacebookFriend)other).friendID.equals(this.friendID);
		}
		
		@Override
		public int hashCode () {
			return this.friendID.hashCode();
		}
	}
	
	public interface LoginListener {
		/**
		 * Receives a LoginInfo together with an error string.
		 */
		void onLoginReturn (LoginInfo loginInfo, String error);
	}
	public interface GetFriendListListener {
		void onListReturn (List<FacebookAdapter.FacebookFriend> list, String error);
	}
	public interface AppRequestListener {
		/**
		 * Gets a list of strings, an int code and an error string.
		 */
		void onAppRequestComplete (List<String> rcList, int code, String error);
	}
	public void login (List<String> extrapermissions, List<String> publishPermissions, LoginListener listener);
	public void getInviteFriendList (GetFriendListListener listener);
	public void getFriendList (GetFriendListListener listener);
	public void shareScreenshot (String text);
	public void publishFeed (String link, String picture, String name, String caption, String description, AppRequestListener listener);
	/**
	 * actiontype, objectID and listener are declared final only in this signature; implementations
	 * may leave the modifier out.
	 */
	public void request (String to, String message, String title, String data, final String actiontype, final String objectID, final AppRequestListener listener);
	
}
