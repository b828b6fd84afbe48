package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Store the rankings of the player.
 */
public class PlayerRank extends Model {

    /**
     * The player id is stored as "_id", so each player keeps a single rank record.
     */
    @JsonProperty("_id")
    private String rankID = null;
    private Map<String, Integer> rankDetail = new HashMap<String, Integer>();
    /**
     * Set when the object is built; a deserialized record takes the stored date in its place.
     */
    private Date rankCreatedDate = new Date();

    @SuppressWarnings("unused")
    PlayerRank() {
    }

    /**
     * Create a ranking for player
     *
     * @param playerID The player which the ranking belongs to
     * @param detail   The ranking detail, which would have multiple ranking value
     */
    public PlayerRank(@NotNull String playerID, @NotNull Map<String, Integer> detail) {
        this.rankID = playerID;
        // The caller's map is kept as is, not copied, so later changes to it show up here.
        this.rankDetail = detail;
    }


    /**
     * Get the ranking attached with player id
     *
     * @return Ranking id
     */
    public String getRankID() {
        return rankID;
    }

    /**
     * Get the player rank detail
     *
     * @return ranking detail, which would have multipe ranking attach to it
     */
    public Map<String, Integer> getRankDetail() {
        return rankDetail;
    }

    /**
     * Ranking create date, which player rank upload
     * @return Ranking created date
     */
    public Date getRankCreatedDate() {
        return rankCreatedDate;
    }
}
