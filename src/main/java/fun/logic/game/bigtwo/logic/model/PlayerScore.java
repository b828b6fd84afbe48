/*
 * Records one player's outcome for a round: bet, card counts, multipliers, total score, placement
 * and penalty flags, insurance, tax, special-hand flags and a map of achievement values. The
 * public constructor fixes the round results and keeps the winner flag only when the total is
 * positive. The special-hand flags start false. The total, tax, trophy count, KOB score, hand
 * flags and achievements can change afterwards through setters and addAchievement. getActualScore
 * reads the same total as getScoreTotalScore.
 */
package fun.logic.game.bigtwo.logic.model;

import fun.logic.common.data.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * Store the score of player
 */
public class PlayerScore extends Model {
    /**
     * After the private constructor these keep the defaults shown; the public constructor
     * overwrites all of them except scoreTax.
     */
    private String scorePlayerID = null;
    private int scoreBet = 0;
    private int scoreCardLeft = 0;
    private int scoreCardCount = 0;
    private int scorePlayerX = 0;
    private int scoreSpecialX = 0;
    private double scoreTotalScore = 0;
    private boolean scorePlayerWinner = false;
    private float scoreInsurance = 0;
    private MatchPreference scoreMatchPreference = null;
    private boolean scorePlayerPenalty = false;
    private boolean score1st = false;
    private boolean scoreLast = false;
    private int scoreFried = 0;
    private double scoreTax = 0;

    /**
     * Neither constructor sets these two, so they stay 0 until setScoreKOBScore or
     * setScoreTrophyCount is called.
     */
    private int scoreKOBScore;
    private int scoreTrophyCount;

    private boolean scorePlayerNoDeuce;
    private boolean scorePlayer4Deuce;
    private boolean scorePlayerStraightFlush;
    private boolean scorePlayerDoubleKill;
    private boolean scorePlayerKill;
    private boolean scoreBigHand;
    /**
     * Null after the private constructor and an empty HashMap after the public one; addAchievement
     * needs the map to exist.
     */
    private Map<String, Double> scoreAchievement;

    public String getScorePlayerID() {
        return scorePlayerID;
    }

    public int getScoreBet() {
        return scoreBet;
    }

    public int getScoreCardLeft() {
        return scoreCardLeft;
    }

    public int getScoreCardCount() {
        return scoreCardCount;
    }

    public int getScorePlayerX() {
        return scorePlayerX;
    }

    public int getScoreSpecialX() {
        return scoreSpecialX;
    }

    public double getScoreTotalScore() {
        return this.scoreTotalScore;
    }

    /**
     * Changing the total here does not re-evaluate scorePlayerWinner, which was fixed from the
     * total passed to the constructor.
     */
    public void setScoreTotalScore(double scoreTotalScore) {
        this.scoreTotalScore = scoreTotalScore;
    }

    public int getScoreFried() {
        return scoreFried;
    }

    public boolean isScorePlayerWinner() {
        return scorePlayerWinner;
    }

    public boolean isScore1st() {
        return score1st;
    }

    public boolean isScoreLast() {
        return scoreLast;
    }

    public boolean isScorePlayerPenalty() {
        return scorePlayerPenalty;
    }

    public boolean isScorePlayerNoDeuce() {
        return this.scorePlayerNoDeuce;
    }

    public void setScorePlayerNoDeuce(boolean scorePlayerNoDeuce) {
        this.scorePlayerNoDeuce = scorePlayerNoDeuce;
    }

    public boolean isScorePlayer4Deuce() {
        return this.scorePlayer4Deuce;
    }

    public void setScorePlayer4Deuce(boolean scorePlayer4Deuce) {
        this.scorePlayer4Deuce = scorePlayer4Deuce;
    }

    public boolean isScorePlayerStraightFlush() {
        return this.scorePlayerStraightFlush;
    }

    public void setScorePlayerStraightFlush(boolean scorePlayerStraightFlush) {
        this.scorePlayerStraightFlush = scorePlayerStraightFlush;
    }

    public boolean isScorePlayerDoubleKill() {
        return this.scorePlayerDoubleKill;
    }

    public void setScorePlayerDoubleKill(boolean scorePlayerDoubleKill) {
        this.scorePlayerDoubleKill = scorePlayerDoubleKill;
    }

    public boolean isScorePlayerKill() {
        return this.scorePlayerKill;
    }

    public void setScorePlayerKill(boolean scorePlayerKill) {
        this.scorePlayerKill = scorePlayerKill;
    }

    public boolean isScoreBigHand() {
        return this.scoreBigHand;
    }

    public void setScoreBigHand(boolean scoreBigHand) {
        this.scoreBigHand = scoreBigHand;
    }

    public float getScoreInsurance() {
        return scoreInsurance;
    }

    public MatchPreference getScoreMatchPreference() {
        return scoreMatchPreference;
    }

    public Map<String, Double> getScoreAchievement() {
        return this.scoreAchievement;
    }

    public int getScoreTrophyCount() {
        return this.scoreTrophyCount;
    }

    public void setScoreTrophyCount(int scoreTrophyCount) {
        this.scoreTrophyCount = scoreTrophyCount;
    }

    public int getScoreKOBScore() {
        return this.scoreKOBScore;
    }

    public void setScoreKOBScore(int scoreKOBScore) {
        this.scoreKOBScore = scoreKOBScore;
    }

    /**
     * Private, so other classes cannot call it; it leaves every field at its declared default and
     * the achievement map null.
     */
    private PlayerScore() {

    }

    /**
     * Create a new Score for player
     *
     * @param scorePlayerID          player Id
     * @param scoreBet               Score Bet per round
     * @param scoreCardCount         Score Card count per round
     * @param scorePlayerX           Score Major X per round
     * @param scoreSpecialX          Score Special X
     * @param scoreTotalScore        Score total score per round
     * @param scorePlayerWinner      Score winner per round
     * @param scoreInsurance         Score insuarance per round
     * @param scoreMatchPreference   Score match type
     * @param scorePlayerPenalty     Score player penalty per round
     * @param score1st               Score 1st position per round
     * @param scoreLast              Score last position per round
     * @param scoreFried             Score fried per round
     * @param scoreCardLeft          Score card left per round
     */
    public PlayerScore(String scorePlayerID, int scoreBet, int scoreCardCount, int scorePlayerX, int scoreSpecialX,
                       double scoreTotalScore, boolean scorePlayerWinner, float scoreInsurance, MatchPreference
                               scoreMatchPreference, boolean scorePlayerPenalty, boolean score1st, boolean scoreLast,
                       int scoreFried, int scoreCardLeft) {
        this.scorePlayerID = scorePlayerID;
        this.scoreBet = scoreBet;
        this.scoreCardCount = scoreCardCount;
        this.scorePlayerX = scorePlayerX;
        this.scoreSpecialX = scoreSpecialX;
        this.scoreTotalScore = scoreTotalScore;
        // A winner flag passed as true is kept only when the total is above zero: true with a
        // total of 30 stores true, while true with 0 or -12.5 stores false.
        this.scorePlayerWinner = scoreTotalScore > 0d && scorePlayerWinner;
        this.scoreInsurance = scoreInsurance;
        this.scoreMatchPreference = scoreMatchPreference;
        this.scorePlayerPenalty = scorePlayerPenalty;
        this.score1st = score1st;
        this.scoreLast = scoreLast;
        this.scoreFried = scoreFried;
        this.scoreCardLeft = scoreCardLeft;
        // These always start false whatever the round was; the matching setters turn them on
        // later.
        this.scorePlayerNoDeuce = false;
        this.scorePlayer4Deuce = false;
        this.scorePlayerStraightFlush = false;
        this.scorePlayerDoubleKill = false;
        this.scorePlayerKill = false;
        this.scoreBigHand = false;

        // Each score gets its own empty map, so achievements added to one score never appear in
        // another.
        this.scoreAchievement = new HashMap<>();
    }

    public double getScoreTax() {
        return this.scoreTax;
    }

    /**
     * Tax is held apart from the total; neither getScoreTotalScore nor getActualScore subtracts
     * it.
     */
    public void setScoreTax(double scoreTax) {
        this.scoreTax = scoreTax;
    }

    /**
     * Keyed by achievement ID, so a repeated ID replaces the earlier value instead of adding to
     * it: putting 2 and then 5 under the same ID leaves 5.
     */
    public void addAchievement(String achievementID, double value) {
        this.scoreAchievement.put(achievementID, value);
    }

    /**
     * Returns scoreTotalScore unchanged, the same value as getScoreTotalScore, with no tax or
     * insurance applied.
     */
    public double getActualScore() {
        return this.scoreTotalScore;
    }
}
