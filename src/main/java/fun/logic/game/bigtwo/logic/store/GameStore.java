/*
 * Joins thirteen store interfaces under one abstract class built on StoreService, so a single
 * subclass provides all game data access and adds locking by string key.
 */
package fun.logic.game.bigtwo.logic.store;

import fun.logic.common.data.StoreService;

/**
 * This is the base for data store interaction
 */
public abstract class GameStore extends StoreService implements GamePlayerStore, GameTableStore, GameMatchStore, GameSessionStore, GameTransactionStore, GameStatsStore, GameChartStore, GameEventStore, GameRedemptionStore, GameRankingStore, GameMissionStore, GameMailStore, GameSystemMessageStore{

    /**
     * Returns a boolean, so a caller can tell whether the lock on the key was taken.
     */
    public abstract boolean tryLock(String key);

    public abstract void unLock(String key);
}
