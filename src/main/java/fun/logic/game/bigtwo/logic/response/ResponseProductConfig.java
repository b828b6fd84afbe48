/*
 * Answers a RequestProductConfig with a ProductConfig held by reference, or with only a status, in
 * which case the getter returns null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.ProductConfig;
import fun.logic.game.bigtwo.logic.request.RequestProductConfig;

import org.jetbrains.annotations.NotNull;

public class ResponseProductConfig extends Response {

	private ProductConfig responseProductConfig = null;

	private ResponseProductConfig() {
	}

	public ResponseProductConfig(@NotNull RequestProductConfig request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseProductConfig(@NotNull RequestProductConfig request, @NotNull ProductConfig config) {
		super(request, 1);
		// The config is kept by reference, so changes made to it after construction are visible
		// through the getter.
		responseProductConfig = config;
	}

	public ProductConfig getResponseProductConfig() {
		return responseProductConfig;
	}

}
