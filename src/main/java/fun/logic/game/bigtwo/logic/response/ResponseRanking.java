/*
 * Answers a RequestRanking with chart rows grouped by string key in a map, the requesting player's
 * own row, and mission progress. Both constructors copy the chart ID from the request, so even a
 * status-only reply names the chart it refers to.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.ChartRowInfo;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.logic.request.RequestRanking;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ResponseRanking extends Response {

	private ChartRowInfo responsePlayerRowInfo = null;
	private Map<String, List<ChartRowInfo>> responseRowInfoList = null;
	private String responseChart = null;
	/**
	 * Starts true and is only replaced by the data constructor, so a status-only reply always
	 * reports true.
	 */
	private boolean responseChartLatest = true;
	private List<MissionProgress> responseMissionProgress = null;

	/**
	 * Package-private, so classes in this package can build an empty instance in which even the
	 * chart ID is null.
	 */
	ResponseRanking() {
	}

	public ResponseRanking(@NotNull RequestRanking request, int requestStatus) {
		super(request, requestStatus);
		responseChart = request.getRequestChartID();
	}

	public ResponseRanking(@NotNull RequestRanking request,
			@NotNull Map<String, List<ChartRowInfo>> responseRowInfoList,
			List<MissionProgress> responseMissionProgress,
			ChartRowInfo responsePlayerRowInfo) {
		super(request, 1);
		responseChart = request.getRequestChartID();
		this.responsePlayerRowInfo = responsePlayerRowInfo;
		this.responseRowInfoList = responseRowInfoList;
		responseChartLatest = request.isRequestLatest();
		this.responseMissionProgress = responseMissionProgress;
	}

	public ChartRowInfo getResponsePlayerRowInfo() {
		return responsePlayerRowInfo;
	}

	public Map<String, List<ChartRowInfo>> getResponseRowInfoList() {
		return responseRowInfoList;
	}

	public String getResponseChart() {
		return responseChart;
	}

	public boolean isResponseChartLatest() {
		return responseChartLatest;
	}

	public List<MissionProgress> getResponseMissionProgress() {
		return responseMissionProgress;
	}

}
