/*
 * Returns the product list for a RequestTopupProductList under status 1, or a bare status with a
 * null list; the class is marked deprecated.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Product;
import fun.logic.game.bigtwo.logic.request.RequestTopupProductList;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class ResponseTopupProductList extends Response
{
	private ArrayList<Product> responseProducts = null;

	private ResponseTopupProductList()
	{
		super();
	}

	public ResponseTopupProductList(@NotNull RequestTopupProductList request, int requestStatus)
	{
		super(request, requestStatus);
	}

	public ResponseTopupProductList(@NotNull RequestTopupProductList request,
	                                @NotNull ArrayList<Product> responseProducts)
	{
		super(request, 1);
		// The ArrayList is kept by reference, not copied, so later changes made by the caller show
		// up in getResponseProducts().
		this.responseProducts = responseProducts;
	}

	public ArrayList<Product> getResponseProducts()
	{
		return responseProducts;
	}
}
