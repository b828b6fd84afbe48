/*
 * Declares a byte-array store keyed by string id, with existence checks, removal and
 * last-modification timestamps.
 */
package fun.logic.common.util.cache;

import org.jetbrains.annotations.NotNull;

public interface Cache {
    byte[] getCache(@NotNull String id);
    boolean isCacheExists(@NotNull String id);
    long getLastModifyDate(@NotNull String id);
    boolean removeCache(@NotNull String id);
    void setCache(@NotNull String id, @NotNull byte[] data);
}
