/*
 * Carries the four configuration objects (game, event, ranking and mission) back in reply to a
 * RequestGameConfig. One constructor builds a status-only reply, and the config getters then
 * return null. The other takes all four configs, each marked @NotNull, and fixes the status at 1.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.EventConfig;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.MissionConfig;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.request.RequestGameConfig;

import org.jetbrains.annotations.NotNull;

public class ResponseGameConfig extends Response {

	private GameConfig responseGameConfig;
	private EventConfig responseGameEvents;
	private RankingConfig responseRankConfig;
	private MissionConfig responseMissionConfig;

	public GameConfig getResponseGameConfig() {
		return responseGameConfig;
	}

	public EventConfig getResponseGameEvents() {
		return responseGameEvents;
	}

	public RankingConfig getResponseRankConfig() {
		return responseRankConfig;
	}

	public MissionConfig getResponseMissionConfig() {
		return responseMissionConfig;
	}

	/**
	 * Leaves every field null; it can only be called from inside this class or by reflection.
	 */
	private ResponseGameConfig() {
	}

	/**
	 * Status-only reply: the caller chooses the code, and all four config fields remain null.
	 */
	public ResponseGameConfig(@NotNull RequestGameConfig request, int requestStatus) {
		super(request, requestStatus);
	}

	public ResponseGameConfig(@NotNull RequestGameConfig request,
			@NotNull GameConfig responseGameConfig,
			@NotNull EventConfig responseGameEvents,
			@NotNull RankingConfig responseRankConfig,
			@NotNull MissionConfig responseMissionConfig) {
		super(request, 1);
		this.responseGameConfig = responseGameConfig;
		this.responseGameEvents = responseGameEvents;
		this.responseRankConfig = responseRankConfig;
		this.responseMissionConfig = responseMissionConfig;
	}

}
