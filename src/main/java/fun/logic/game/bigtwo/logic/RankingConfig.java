/*
 * Holds the ranking-chart settings stored under the id "ranking.json": a list of Rank entries,
 * each with localized titles, partial icon paths, string-keyed ranges and rewards, and history and
 * showcase flags, plus a language-keyed help URL map. Both classes expose getters only, so their
 * content comes from whatever fills the fields after the package-private constructors run. Callers
 * find one chart through getRankByID, which scans rankList for the entry whose rankKey matches;
 * the CHART_ constants hold key strings of that kind.
 */
package fun.logic.game.bigtwo.logic;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fun.logic.common.data.Model;
import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.logic.model.Reward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RankingConfig extends Model {
    /**
     * Chart names of the kind compared against Rank.rankKey in getRankByID.
     */
    public static final String CHART_KING = "rankKing";
    public static final String CHART_TOP_CHIP = "rankTopChip";
    public static final String CHART_WEEKLY = "rankWeekly";
    public static final String CHART_MONTHLY = "rankMonthly";
    public static final String CHART_DAILY = "rankDaily";
    public static final String CHART_GLOBAL = "rankGlobal";


    /**
     * One chart's settings; the map-valued fields are keyed by strings, and rankRange pairs two
     * integers per key.
     */
    public static class Rank extends Model {
        private String rankKey;                                                         //排行榜名字
        private String rankEventID;                                                       //排行榜相對應的event id
        private Map<String, String> rankTitle;                                          //排行榜名字的多語言
        private Map<String, String> rankTitleLine1;                                     //排行榜名字1行的多語言
        private Map<String, String> rankTitleLine2;                                     //排行榜名字2行的多語言
        private Map<String, String> rankParticipateMessage;                             //參加排行活動要說的話
        private String rankIconURL;                                                     //排行榜icon的URL(部分)
        private String rankIconBigURL;                                                  //排行榜Big icon的URL(部分)
        private String rankUnitURL;                                                     //排行榜unit的URL(部分)
        private Map<String, Pair<Integer, Integer>> rankRange;                          //排行榜名字的range
        private Map<String, List<Reward>> rankRewards;                                  //排行榜名字的rewards
        private boolean rankHasHistory;                                                 //排行榜是否要儲存歷史資料
        private boolean rankShowcase;                                                   //排行榜是否要被Showcase
        private List<String> rankMissionID;                                             //排行相關運動

        /**
         * Every reference field starts null, history starts off and showcase starts on, so a Rank
         * whose fields are never filled reports itself as showcased and not archived, and callers
         * of the map and list getters must handle null.
         */
        Rank() {
            this.rankKey = null;
            this.rankEventID = null;
            this.rankTitle = null;
            this.rankTitleLine1 = null;
            this.rankTitleLine2 = null;
            this.rankParticipateMessage = null;
            this.rankIconURL = null;
            this.rankIconBigURL = null;
            this.rankUnitURL = null;
            this.rankRange = null;
            this.rankRewards = null;
            this.rankHasHistory = false;
            this.rankShowcase = true;
            this.rankMissionID = null;
        }

        public String getRankKey() {
            return rankKey;
        }

        public String getRankEventID() {
            return rankEventID;
        }

        public Map<String, String> getRankTitle() {
            return rankTitle;
        }

        public Map<String, String> getRankTitleLine1() {
            return rankTitleLine1;
        }


        public Map<String, String> getRankTitleLine2() {
            return rankTitleLine2;
        }

        public Map<String, String> getRankParticipateMessage() {
            return rankParticipateMessage;
        }

        public String getRankIconURL() {
            return rankIconURL;
        }

        public String getRankIconBigURL() {
            return rankIconBigURL;
        }

        public String getRankUnitURL() {
            return rankUnitURL;
        }

        public Map<String, Pair<Integer, Integer>> getRankRange() {
            return rankRange;
        }

        public Map<String, List<Reward>> getRankRewards() {
            return rankRewards;
        }

        public boolean isRankHasHistory() {
            return rankHasHistory;
        }

        public boolean isRankShowcase() {
            return rankShowcase;
        }

        public List<String> getRankMissionID() {
            return rankMissionID;
        }
    }


    private String _id;
    private ArrayList<Rank> rankList;
    private HashMap<String, String> rankHelpURLLang;

    /**
     * The id is fixed here, while rankList and rankHelpURLLang start null; getRankByID needs
     * rankList filled before it runs.
     */
    RankingConfig() {
        this._id = "ranking.json";
        this.rankList = null;
        this.rankHelpURLLang = null;
    }

    public String get_id() {
        return _id;
    }

    public ArrayList<Rank> getRankList() {
        return rankList;
    }

    public HashMap<String, String> getRankHelpURLLang() {
        return rankHelpURLLang;
    }

    /**
     * Linear scan that returns the first Rank whose rankKey equals id, or null when none matches;
     * with duplicate keys the earlier entry wins. Each entry's rankKey must be non-null, because
     * equals is called on the stored key rather than on id. JsonIgnore keeps Jackson from treating
     * this lookup as a property.
     */
    @JsonIgnore
    public Rank getRankByID(@NotNull String id) {
        Rank rank = null;
        for(RankingConfig.Rank m : rankList){
            if(m.getRankKey().equals(id)) {
                rank = m;
                break;
            }
        }
        return rank;
    }
}
