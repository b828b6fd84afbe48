/*
 * Stores a single referral code as UTF-8 bytes in a file named "REFERRAL" in the working
 * directory. On WebGL every method skips storage, and getReferralCode returns null. It also
 * returns null when the file is absent or reading fails.
 */
package fun.logic.game.bigtwo.preference;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import fun.logic.common.util.io.FileUtils;
import fun.logic.game.bigtwo.BigTwoGame;

import java.io.File;

public class ReferralPreference {

    public static void removeReferralCode() {

        if(Gdx.app.getType() != Application.ApplicationType.WebGL) {
            File lastPreferencePath = new File(BigTwoGame.getWorkingDirectory() + "REFERRAL");
            if(lastPreferencePath.exists()) {
                // The boolean result of delete is ignored.
                lastPreferencePath.delete();
            }
        }

    }

    public static void saveReferralCode(String code) {

        if(Gdx.app.getType() != Application.ApplicationType.WebGL) {
            File lastPreferencePath = new File(BigTwoGame.getWorkingDirectory() + "REFERRAL");
            lastPreferencePath.getParentFile().mkdirs();
            try {
                // A null code makes getBytes throw, and the catch below tracks that exception like
                // any write failure.
                FileUtils.writeByteArrayToFile(new File(lastPreferencePath.getPath()), code.getBytes("UTF-8"));
            } catch (Exception e) {
                BigTwoGame.trackException("ReferralPreference.saveReferralCode", e);
            }
        }

    }

    public static String getReferralCode() {

        if(Gdx.app.getType() != Application.ApplicationType.WebGL) {
            File lastPreferencePath = new File(BigTwoGame.getWorkingDirectory() + "REFERRAL");
            // Reading creates missing parent directories as a side effect.
            lastPreferencePath.getParentFile().mkdirs();
            if(lastPreferencePath.exists()) {
                try {
                    byte[] data = FileUtils.readFileToByteArray(new File(lastPreferencePath.getPath()));
                    if(data != null) {
                        return new String(data, "UTF-8");
                    }
                } catch (Exception e) {
                    BigTwoGame.trackException("ReferralPreference.saveReferralCode", e);
                }
            }
        }

        return null;
    }

}
