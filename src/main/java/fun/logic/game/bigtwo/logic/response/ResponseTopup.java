/*
 * Answers a top-up with the player, in getSimplified() form, and the product bought. It also
 * carries one of two transaction records: a single transaction ID or a list of iOS transaction
 * entries. The constructor that runs decides which of the two is set, and the other stays null.
 * Both transaction fields have setters, so they can change after construction. Any Request is
 * accepted, not one specific request type.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Product;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseTopup extends Response
{
	private Player          responsePlayer         = null;
	private Product         responseProduct        = null;
	private String          responseTransactionID  = null;
	private List<String>    responseIOSTransaction = null; // iOS Payment

	private ResponseTopup()
	{
		super();
	}

	/**
	 * Status-only reply; the player, product and both transaction fields stay null.
	 */
	public ResponseTopup(@NotNull Request request, int requestStatus)
	{
		super(request, requestStatus);
	}

	public ResponseTopup(@NotNull Request request, @NotNull Player player, @NotNull Product product,
	                     @NotNull String responseTransactionID)
	{
		super(request, 1);
		responsePlayer         = player.getSimplified();
		responseProduct        = product;
		this.responseTransactionID = responseTransactionID;
	}

	/**
	 * List form of the previous constructor; the list is kept by reference and the single
	 * transaction ID stays null.
	 */
	public ResponseTopup(@NotNull Request request, @NotNull Player player, @NotNull Product product,
                         @NotNull List<String> responseIOSTransaction)
    {
        super(request, 1);
        responsePlayer         = player.getSimplified();
        responseProduct        = product;
        this.responseIOSTransaction = responseIOSTransaction;
    }

	public Player getResponsePlayer()
	{
		return responsePlayer;
	}

	public Product getResponseProduct()
	{
		return responseProduct;
	}

	public String getResponseTransactionID()
    {
        return responseTransactionID;
    }

    public void setResponseTransactionID(String responseTransactionID)
    {
        this.responseTransactionID = responseTransactionID;
    }

    public List<String> getResponseIOSTransaction()
    {
        return responseIOSTransaction;
    }

    public void setResponseIOSTransaction(List<String> responseIOSTransaction)
    {
        this.responseIOSTransaction = responseIOSTransaction;
    }
}
