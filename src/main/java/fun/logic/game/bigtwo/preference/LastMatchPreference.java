/*
 * Loads and saves a player's MatchPreference for each lobby under the name
 * "PREFERENCE.<playerID>.<lobbyID>", either in the working directory or, on WebGL, in HTML5
 * storage. getMatchPreference falls back to a new MatchPreference for the current player and lobby
 * when nothing is stored, decoding yields null or reading throws. setMatchPreference builds the
 * name from the preference's own lobby and the current player's id.
 */
package fun.logic.game.bigtwo.preference;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Serializer;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.MatchPreference;

import java.io.File;
import java.io.IOException;

public class LastMatchPreference {

    public static MatchPreference getMatchPreference(GameConfig.Lobby gameLobby) {

        if(Gdx.app.getType() != Application.ApplicationType.WebGL) {
            // The name combines player and lobby ids, so each player has a separate entry per
            // lobby. For example, player 7 in lobby 3 gives "PREFERENCE.7.3".
            File lastPreferencePath = new File(BigTwoGame.getWorkingDirectory() + "PREFERENCE." + BigTwoGame.getPlayer().getPlayerID() + "." + gameLobby.getLobbyID());
            if(lastPreferencePath.exists()) {
                MatchPreference lastPreference = null;
                try {
                    lastPreference = Serializer.deserialize(FileUtils.readFileToByteArray(new File(lastPreferencePath.getPath())), MatchPreference.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    BigTwoGame.trackException("MatchPreference.getMatchPreference", e);
                }
                if(lastPreference != null) {
                    return lastPreference;
                }
            }
        } else {
            String jsonPreference = FileUtils.html5ReadString("PREFERENCE." + BigTwoGame.getPlayer().getPlayerID() + "." + gameLobby.getLobbyID());
            if (jsonPreference != null) {
                MatchPreference lastPreference = Encoder.jsonDecode(jsonPreference, MatchPreference.class);
                if(lastPreference != null) {
                    return lastPreference;
                }
            }
        }

        return new MatchPreference(BigTwoGame.getPlayer().getPlayerID(), gameLobby);
    }

    public static void setMatchPreference(MatchPreference matchPreference) {
        if(Gdx.app.getType() != Application.ApplicationType.WebGL) {
            File lastPreferencePath = new File(BigTwoGame.getWorkingDirectory() + "PREFERENCE." + BigTwoGame.getPlayer().getPlayerID() + "." + matchPreference.getPreferenceLobby().getLobbyID());
            // Missing parent directories are created first so the write does not fail because of
            // them.
            lastPreferencePath.getParentFile().mkdirs();
            try {
                FileUtils.writeByteArrayToFile(new File(lastPreferencePath.getPath()), Serializer.serialize(matchPreference));
            } catch (Exception e) {
                BigTwoGame.trackException("MatchPreference.setMatchPreference", e);
            }
        } else {
            String jsonPreference = Encoder.jsonEncode(matchPreference);
            FileUtils.html5WriteString("PREFERENCE." + BigTwoGame.getPlayer().getPlayerID() + "." + matchPreference.getPreferenceLobby().getLobbyID(), jsonPreference);
        }
    }

}
