/*
 * Holds one login request: its credentials, provider type, client version and platform, a random
 * ID and the time it was requested. The first constructor builds an unbound login with an empty
 * last username. The second builds a bound login that carries the previous username. updateDate
 * refreshes the timestamp and keeps the ID.
 */
package fun.logic.common.auth.model;

import fun.logic.common.data.Model;

import java.util.Date;
import java.util.UUID;

public class LoginInfo extends Model {

	/**
	 * Provider kinds; a login gets its type only through a constructor and cannot change it
	 * afterwards.
	 */
	public static enum Type {
		Facebook,
		Google,
		Email,
		Guest,
		IG,
		IGIOS
	}
	
	private Date loginRequestedDate;
	
	public String loginVersion;
	public String getLoginVersion() {
		return loginVersion;
	}
	public void setLoginVersion(String loginVersion) {
		this.loginVersion = loginVersion;
	}
	
	public String loginPlatform;
	public String getLoginPlatform() {
		return loginPlatform;
	}
	public void setLoginPlatform(String loginPlatform) {
		this.loginPlatform = loginPlatform;
	}
	
	/**
	 * Leaves every field null or false, including the ID and request date; it can only be called
	 * inside the class or through reflection.
	 */
	private LoginInfo () {

	}
	
	public LoginInfo (String username, String password, String preferredname, Type type) {
		this.loginUsername = username;
		this.loginPassword = password;
		this.loginPreferedName = preferredname;
		// Both name fields get the same value here; the binding constructor sets neither, so both
		// getters return null for a bound login.
		this.loginPreferredName = preferredname;
		this.loginType = type;
		this.loginBind = false;
		// An empty string rather than null, since an unbound login has no previous account.
		this.loginLastUsername = "";	
		this.loginRequestedDate = new Date();
		// A new random UUID per instance, so two logins built from identical arguments still have
		// different IDs.
		this.loginID = UUID.randomUUID().toString();
	}
	
	public LoginInfo(String username, String password, Type type,
			String lastUsername) {
			this.loginUsername = username;
			this.loginPassword = password;
			this.loginType = type;
			this.loginBind = true;
			this.loginLastUsername = lastUsername;	
			this.loginRequestedDate = new Date();
			this.loginID = UUID.randomUUID().toString();
		}

		/**
		 * Only the timestamp changes; the ID stays the same.
		 */
		public void updateDate () {
			loginRequestedDate = new Date();
		}

	private String loginID;
	private String loginUsername;
	private String loginPreferedName;
	private String loginPreferredName;
	private String loginPassword;
	private Type loginType;
	private boolean loginBind;
	private String loginLastUsername;
	
	public String getLoginID() {
		return loginID;
	}
	public String getLoginUsername() {
		return loginUsername;
	}
	public String getLoginPreferedName() {
		return loginPreferedName;
	}	
	public String getLoginPreferredName() {
		return loginPreferredName;
	}
	public String getLoginPassword() {
		return loginPassword;
	}
	public Type getLoginType() {
		return loginType;
	}
	public String getLoginLastUsername() {
		return loginLastUsername;
	}
	public boolean isLoginBind() {
		return loginBind;
	}
	public Date getLoginRequestedDate() {
		return loginRequestedDate;
	}
	
	
}
