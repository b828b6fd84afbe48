/*
 * Records how often bankrupt help was used on each calendar day and when it was last used, and
 * stores that record as a Log. Outside WebGL the Log is kept as serialized bytes in a file in the
 * working directory; on WebGL it is kept as a JSON string in HTML5 storage under the same name.
 * readLog loads the record, getCountDown reads it to work out the remaining wait, and incrementLog
 * reads it, updates it and writes it back. Each call reads storage again, so no state is kept
 * between calls.
 */
package fun.logic.game.bigtwo.preference;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Serializer;
import fun.logic.game.bigtwo.BigTwoGame;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BankruptPreference {

    private static final String FILE_NAME = "BH";

    /**
     * Returns an empty Log instead of null when no file exists, the IOException branch runs, the
     * decode yields null or HTML5 storage has no entry, so callers can use the counter map without
     * null checks.
     */
    private static Log readLog() {

        File furniturePath = new File(BigTwoGame.getWorkingDirectory() + FILE_NAME);
        Log log = null;

        if(Gdx.app.getType() != Application.ApplicationType.WebGL) {
            if(furniturePath.exists()) {
                try {
                    byte[] blobByte = FileUtils.readFileToByteArray(furniturePath);
                    log = Serializer.deserialize(blobByte, Log.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    BigTwoGame.trackException("BankruptPreference.readLog", e);
                }
            }
        } else {
            String jsonBankrupt = FileUtils.html5ReadString(FILE_NAME);
            if (jsonBankrupt != null) {
                log = Encoder.jsonDecode(jsonBankrupt, Log.class);
            }
        }

        if(log == null) {
            log = new Log();
        }

        return log;
    }

    /*
    * Remaining time until help is available again: last timestamp plus the configured
    * interval for today's press count, minus the current time
    * */
    public static long getCountDown() {
        Log log = readLog();
        // The key is today's date as year-month-day, so on a new day there is no entry yet.
        String key = NumberFormat.formatDate("yyyy-MM-dd", new Date());

        // The zero is put only into this in-memory copy and is never written back.
        if(!log.getLogCounter().containsKey(key)) {
            log.getLogCounter().put(key, 0);
        }

        int secondToWait;

        // A count at or past the end of the interval list reuses the last interval. For example,
        // with three intervals a count of 5 uses index 2, and a count of 1 uses index 1.
        if(log.getLogCounter().get(key) >= BigTwoGame.getConfig().getGameBankruptHelpInterval().size()) {
            secondToWait = BigTwoGame.getConfig().getGameBankruptHelpInterval().get(BigTwoGame.getConfig().getGameBankruptHelpInterval().size() - 1);
        } else {
            secondToWait = BigTwoGame.getConfig().getGameBankruptHelpInterval().get(log.getLogCounter().get(key));
        }

        // A negative result means the wait is over. A fresh Log has timestamp 0, so the result is
        // far below zero.
        return (long)(log.getLogTimestamp() + secondToWait) - System.currentTimeMillis();
    }

    // Increments today's counter, drops older days and updates the timestamp
    public static void incrementLog() {
        File furniturePath = new File(BigTwoGame.getWorkingDirectory() + FILE_NAME);
        Log log = readLog();

        String key = NumberFormat.formatDate("yyyy-MM-dd", new Date());

        // The first use today starts the count at 1; entries for earlier dates stay in the map in
        // this branch.
        if(!log.getLogCounter().containsKey(key)) {
            log.getLogCounter().put(key, 1);
            log.setLogTimestamp(System.currentTimeMillis());
        } else {
            int old = log.getLogCounter().get(key);
            // Clearing drops every earlier date before today's count is put back, so {earlier: 4,
            // today: 2} becomes {today: 3}.
            log.getLogCounter().clear();
            log.getLogCounter().put(key, old + 1);
            log.setLogTimestamp(System.currentTimeMillis());
        }

        if(Gdx.app.getType() != Application.ApplicationType.WebGL) {
            try {
                FileUtils.writeByteArrayToFile(furniturePath, Serializer.serialize(log));
            } catch (IOException e) {
                e.printStackTrace();
                BigTwoGame.trackException("BankruptPreference.logHelpButtonPressed", e);
            }
        } else {
            FileUtils.html5WriteString(FILE_NAME, Encoder.jsonEncode(log));
        }
    }

    /**
     * A private constructor gives an empty counter map and a timestamp of 0.
     */
    public static class Log {

        /*
        * Key : Date with format: yyyy-MM-dd
        * Value : Number of times help was used on that date
        * */
        private Map<String, Integer> logCounter;

        /**
         * Time of the last help use in milliseconds
         */
        private double logTimestamp;

        private Log() {
            this.logCounter = new HashMap<>();
            this.logTimestamp = 0;
        }

        public Map<String, Integer> getLogCounter() {
            return logCounter;
        }

        public void setLogCounter(Map<String, Integer> logCounter) {
            this.logCounter = logCounter;
        }

        public double getLogTimestamp() {
            return logTimestamp;
        }

        public void setLogTimestamp(double logTimestamp) {
            this.logTimestamp = logTimestamp;
        }

    }

}
