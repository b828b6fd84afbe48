/*
 * Answers a RequestPostFacebookPicture with a user message, an image string and a link string, or
 * with only a status, leaving all three null.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.request.RequestPostFacebookPicture;

import org.jetbrains.annotations.NotNull;

public class ResponsePostFacebookPicture extends Response {

	private String responseUserMessage;
	private String responseImage;
	private String responseLink;

	public String getResponseUserMessage() {
		return responseUserMessage;
	}

	public String getResponseImage() {
		return responseImage;
	}

	public String getResponseLink() {
		return responseLink;
	}

	private ResponsePostFacebookPicture() {
	}

	public ResponsePostFacebookPicture(@NotNull RequestPostFacebookPicture request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponsePostFacebookPicture(@NotNull RequestPostFacebookPicture request,
									   String message, String image, String link) {
		super(request, 1);
		responseUserMessage = message;
		responseImage = image;
		responseLink = link;
	}

}
