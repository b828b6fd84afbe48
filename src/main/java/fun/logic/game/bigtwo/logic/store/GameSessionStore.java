/*
 * Declares session storage: create a session bound to a login ID and player ID, then look it up by
 * session or login ID and read single fields from it.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.common.auth.model.Session;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for SessionStore
 */
public interface GameSessionStore {

    /**
     * Queue and platform are not marked NotNull, so a session may be created without them.
     */
    Session createSession(@NotNull String sessionID, @NotNull String loginID, @NotNull String playerID, String queue, String platform);

    Session getSession(@NotNull String sessionID);

    /**
     * Reads just the queue of a session, so a caller need not load the whole Session.
     */
    String getSessionQueue(@NotNull String sessionID);

    String getSessionPlatform(@NotNull String sessionID);

    Session getSessionFromLoginID(@NotNull String loginID);

    String getSessionID(@NotNull String loginID);

    String getPlayerID(@NotNull String sessionID);

    void clearSession(@NotNull String sessionID);

    boolean isSessionExists(@NotNull String sessionID);

    /**
     * Needs both the session ID and the player ID to mark a disconnect, and unMarkSessionDC takes
     * the same pair to undo it.
     */
    void markSessionDC(@NotNull String sessionID, @NotNull String playerID);

    void unMarkSessionDC(@NotNull String sessionID, @NotNull String playerID);
}
