/*
 * Records one connected session: its ID, an info string, the ID of its login, creation and
 * disconnection times, a queue name, and client version and platform. The public constructor needs
 * the first three values and stamps the creation time. The other fields are filled through
 * setters.
 */
package fun.logic.common.auth.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class Session extends Model {
	/**
	 * Jackson reads and writes this field under the key "_id" instead of its own name.
	 */
	@JsonProperty("_id")
	private String sessionID;
	private String sessionInfo;
	private String sessionLoginID;
	private Date sessionCreatedDate;
	/**
	 * Stays null until setSessionDisconnectedDate is called; no constructor sets it.
	 */
	private Date sessionDisconnectedDate;
	private String sessionQueue;
	
	public String sessionVersion;
	public String getSessionVersion() {
		return sessionVersion;
	}
	public void setSessionVersion(String sessionVersion) {
		this.sessionVersion = sessionVersion;
	}
	
	public String sessionPlatform;
	public String getSessionPlatform() {
		return sessionPlatform;
	}
	public void setSessionPlatform(String sessionPlatform) {
		this.sessionPlatform = sessionPlatform;
	}
	
	public String getSessionID() {
		return sessionID;
	}
	
	public String getSessionInfo() {
		return sessionInfo;
	}
	
	public String getSessionLoginID() {
		return sessionLoginID;
	}
	
	public Date getSessionCreatedDate() {
		return sessionCreatedDate;
	}
	
	public void setSessionCreatedDate(Date sessionCreatedDate) {
		this.sessionCreatedDate = sessionCreatedDate;
	}
	
	public Date getSessionDisconnectedDate() {
		return sessionDisconnectedDate;
	}
	
	public void setSessionDisconnectedDate(Date sessionDisconnectedDate) {
		this.sessionDisconnectedDate = sessionDisconnectedDate;
	}
		
	public String getSessionQueue() {
		return sessionQueue;
	}
	
	public void setSessionQueue(String sessionQueue) {
		this.sessionQueue = sessionQueue;
	}
	
	/**
	 * Leaves every field null, the ID included; it can only be called inside the class or through
	 * reflection, as Jackson does.
	 */
	private Session () {
		
	}
	
	public Session (@NotNull String sessionID, @NotNull String sessionInfo, @NotNull String sessionLoginID) {
		this.sessionID = sessionID;
		this.sessionInfo = sessionInfo;
		this.sessionLoginID = sessionLoginID;
		// Creation time is the moment of construction; setSessionCreatedDate can replace it later.
		this.sessionCreatedDate = new Date ();
	}
}
