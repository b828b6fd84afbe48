/*
 * Maps friend ids to expiry times in milliseconds: an invite blocks an id for a week and a steal
 * blocks it for three hours. The map is a FilterMap, stored as serialized bytes in a file or, on
 * WebGL, as JSON in HTML5 storage. log loads the shared mData through readLog when mData is unset,
 * adds the entry, then writes the whole map back. Once mData is set, readLog returns it instead of
 * reading storage.
 */
package fun.logic.game.bigtwo.preference;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Serializer;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.widget.FilterMap;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class FacebookFriendPreference {

    private static final String FILE_NAME = "FRIEND";
    private static FilterMap mData = null;

    /**
     * When mData is null, each call builds a new map without assigning it to mData, and returns an
     * empty FilterMap if nothing is stored or reading fails.
     */
    public static FilterMap readLog() {

        if(mData == null) {
            File furniturePath = new File(BigTwoGame.getWorkingDirectory() + FILE_NAME);
            FilterMap data = null;

            if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                if (furniturePath.exists()) {
                    try {
                        byte[] blobByte = FileUtils.readFileToByteArray(furniturePath);
                        data = Serializer.deserialize(blobByte, FilterMap.class);

                        if(data != null) {
                            // Iterator.remove lets entries be deleted during the loop without a
                            // ConcurrentModificationException; this pruning runs only on the file
                            // branch.
                            for (Iterator<Map.Entry<String, Double>> it = data.getData().entrySet().iterator(); it.hasNext(); ) {
                                Map.Entry<String, Double> entry = it.next();
                                // Values are absolute expiry times, so an entry that expired one
                                // millisecond ago is removed.
                                if (System.currentTimeMillis() > entry.getValue()) {
                                    it.remove();
                                }
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        BigTwoGame.trackException("StealFromFriendPreference.readLog", e);
                    }
                }
            } else {
                String jsonBH = FileUtils.html5ReadString(FILE_NAME);
                if (jsonBH != null) {
                    data = Encoder.jsonDecode(jsonBH, FilterMap.class);
                }
            }

            if (data == null) {
                data = new FilterMap();
            }

            return data;
        } else {
            return mData;
        }

    }

    private static void log(String id, long duration) {

        if(mData == null) {
            mData = readLog();
        }

        // A repeated id replaces its old expiry, so a later call resets the time.
        mData.getData().put(id, (double)duration);

        if(Gdx.app.getType() != Application.ApplicationType.WebGL) {
            try {
                File furniturePath = new File(BigTwoGame.getWorkingDirectory() + FILE_NAME);
                FileUtils.writeByteArrayToFile(furniturePath, Serializer.serialize(mData));
            } catch (IOException e) {
                e.printStackTrace();
                BigTwoGame.trackException("StealFromFriendPreference.logHelpButtonPressed", e);
            }
        } else {
            FileUtils.html5WriteString(FILE_NAME, Encoder.jsonEncode(mData));
        }

    }

    public static void logInvite(String id) {
        // 1000*60*60*24*7 is 604,800,000, which fits in int before the value is widened to long.
        long duration = 1000 * 60 * 60 * 24 * 7; //a week
        log(id, System.currentTimeMillis() + duration);

    }

    public static void logSteal(String id) {
        // 1000*60*60*3 is 10,800,000 milliseconds.
        long duration = 1000 * 60 * 60 * 3; //3 hours
        log(id, System.currentTimeMillis() + duration);
    }

}
