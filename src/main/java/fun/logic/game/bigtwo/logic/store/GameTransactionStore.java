/*
 * Declares storage for purchase transactions and bailout tickets: create, fetch by ID or receipt,
 * and save, plus logging of rejected requests with a reason.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.Bailout;
import fun.logic.game.bigtwo.logic.model.Transaction;

import org.jetbrains.annotations.NotNull;

/**
 * interface for transaction
 */
public interface GameTransactionStore {

    //Transaction CRUD
    Transaction getTransaction(@NotNull String transactionID);

    /**
     * Finds a transaction by its receipt string, which createTicket also takes, rather than by
     * transaction ID.
     */
    Transaction getTransactionByReceipt(@NotNull String receipt);

    /**
     * Creates a transaction from only a channel and a receipt.
     */
    Transaction createTicket(@NotNull Transaction.Channel channel, @NotNull String receipt);

    boolean updateTransaction(@NotNull Transaction transaction);

    //Bailout CRUD
    Bailout createBailoutTicket(@NotNull String playerID, double amount);

    /**
     * Same as createBailoutTicket, but also ties the ticket to an event ID, and the amount is a
     * double.
     */
    Bailout createEventBailoutTicket(@NotNull String playerID, @NotNull String eventID, double amount);

    Bailout getBailout(@NotNull String bailoutID);

    boolean updateBailout(@NotNull Bailout bailout);

    /**
     * Records the whole request together with a text reason, and the boolean reports whether the
     * log was saved.
     */
    boolean logInvalidTransaction(@NotNull Request request, @NotNull String reason);
}
