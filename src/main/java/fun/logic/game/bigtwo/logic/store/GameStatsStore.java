package fun.logic.game.bigtwo.logic.store;

/**
 * Interface for Stats
 */
public interface GameStatsStore {

    /**
     * Counter keys passed to logCounter; GEMS_TOTAL_GIVE and GEMS_TOTAL_CONSUME are running totals
     * beside the per-source gem keys.
     */
    enum Key {
        //Gem that generated from mission, can be counted
        GEMS_MISSION,
        //Gem that generated from level up. can be counted
        GEMS_LEVELUP,
        //Gem that awarded from invitation, can be counted
        GEMS_INVITE,
        //Gem that used for bailout, can be counted
        GEMS_BAILOUT,
        //Gem that awarded from doubling, can be counted
        GEMS_MULTIPLIER,
        //Gem that used for insurance, can be counted
        GEMS_INSURANCE,
        //Gem that used for energy, can be counted
        GEMS_ENERGY,
        //Gem that issued, can be counted
        GEMS_TOPUP,
        //Gem that used to unlock lobby can be counted
        GEMS_UNLOCK_LOBBY,
        //Gem that counted from achievement award, can be counted
        GEMS_ACHIEVEMENT,
        //Gem that awarded from chart rewards
        GEMS_CHART_REWARDS,
        //Gem that awarded from daily
        GEMS_DAILY,
        //Use for card changing
        GEMS_CHANGE_CARD,

        //Total gem that have been given, can be counted
        GEMS_TOTAL_GIVE,
        //Total gem that have been taken away, can be counted
        GEMS_TOTAL_CONSUME,

        //total game count, can be counted
        COUNT_MATCH,
        //total bankrupt count, can be counted
        COUNT_BANKRUPT,
        //total bailout count, can be counted
        COUNT_BAILOUT,
        //total steal count, can be counted
        COUNT_STEAL,

        //total join kob event count
        KOB_EVENT_JOIN,
        //the number of bailout during kob event
        KOB_EVENT_BAILOUT,

        //total number of multiplier which has been take place
        MULTIPLIER_L,
        //total number of change card which has been take place
        CHANGE_CARD_L
    }

    /**
     * Adds value to the counter for the given key.
     */
    void logCounter(Key key, long value);

    /**
     * String form for counters that have no enum key.
     */
    void logCounter(String key, long value);
}
