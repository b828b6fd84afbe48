/*
 * Static synchronized wrappers pass setting removal, reads and writes by path to the platform
 * adapter, so calls made through this class run one at a time.
 */
package fun.logic.game.bigtwo.preference;

import fun.logic.game.bigtwo.BigTwoGame;

public class CommonPreference {

    public static synchronized void removeSetting(String path) {
        BigTwoGame.getPlatformAdapter().removeSetting(path);
    }

    public static synchronized String readSetting(String path) {
        return BigTwoGame.getPlatformAdapter().readSetting(path);
    }

    public static synchronized void writeSetting(String path, String content) {
        BigTwoGame.getPlatformAdapter().writeSetting(path, content);
    }

}
