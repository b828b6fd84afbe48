/*
 * Declares mail storage: list a player's mails, add one mail, and remove a mail by its ID alone.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.game.bigtwo.logic.model.Mail;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GameMailStore {

    List<Mail> getMailByPlayerID(@NotNull String playerID);

    void addMail(@NotNull Mail mail);

    void removeMail(@NotNull String mailID);

}
