/*
 * Answers a RequestMission with a list of MissionProgress entries, kept by reference, or with only
 * a status and a null list.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.logic.request.RequestMission;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResponseMission extends Response {

	private List<MissionProgress> responseMissionProgress;

	/**
	 * Package-private, unlike the no-argument constructors of most sibling classes, so classes in
	 * this package can create an instance whose list is null.
	 */
	ResponseMission() {
	}

	public List<MissionProgress> getResponseMissionProgress() {
		return responseMissionProgress;
	}

	public ResponseMission(@NotNull RequestMission request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseMission(@NotNull RequestMission request,
						   @NotNull List<MissionProgress> responseMissionProgress) {
		super(request, 1);
		this.responseMissionProgress = responseMissionProgress;
	}

}
