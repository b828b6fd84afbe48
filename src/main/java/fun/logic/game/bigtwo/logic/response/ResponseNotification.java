/*
 * Answers a RequestNotification with a list of Notification objects, or with only a status and a
 * null list. The class is marked @Deprecated, so compilers warn on each use.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.Notification;
import fun.logic.game.bigtwo.logic.request.RequestNotification;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class ResponseNotification extends Response {

	private List<Notification> responseNotifications;

	public List<Notification> getResponseNotifications() {
		return responseNotifications;
	}

	private ResponseNotification() {
	}

	public ResponseNotification(@NotNull RequestNotification request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseNotification(@NotNull RequestNotification request,
			@NotNull List<Notification> responseNotifications) {
		super(request, 1);
		// The list is kept by reference rather than copied.
		this.responseNotifications = responseNotifications;
	}

}
