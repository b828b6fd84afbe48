/*
 * Declares listing, saving and removing system messages.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.game.bigtwo.logic.model.SystemMessage;

import java.util.List;

public interface GameSystemMessageStore {

    List<SystemMessage> getSystemMessages();
    boolean updateSystemMessage(SystemMessage systemMessage);
    /**
     * Removal is keyed by a timestamp string, not by an ID.
     */
    boolean removeSystemMessage(String timestamp);

}
