package fun.logic.game.bigtwo.logic;

import fun.logic.common.util.io.Encoder;
import fun.logic.game.bigtwo.logic.model.Match;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Test data: the shipped hand table, loaded as BigTwoGame loads it, and a 3-seat lobby.
 */
public final class TestData {

    private TestData() {
    }

    /**
     * Decodes src/main/assets/data/combination.json (the libGDX internal root) into the Evaluator.
     */
    public static void initEvaluator() throws IOException {
        // Several test classes call this method, and the table is decoded only once per JVM.
        if (!Evaluator.initialized()) {
            // The path is relative to the working directory, so the tests must run from the module
            // root.
            String json = new String(Files.readAllBytes(Paths.get("src/main/assets", "data/combination.json")), StandardCharsets.UTF_8);
            Evaluator.initialize(Encoder.jsonDecode(json, Evaluator.class));
        }
    }

    public static GameConfig.Lobby lobby() {
        // Lobby "1" with three seats and a bet of 10; every other field keeps its default.
        return Encoder.jsonDecode("{\"lobbyID\":\"1\",\"lobbyMaxPlayer\":3,\"lobbyBet\":10}", GameConfig.Lobby.class);
    }

    /**
     * A match dealt to players a, b and c, none of them asking to change cards.
     */
    public static Match deal() {
        // With an empty preference map, nobody asks to change cards.
        return new Match(Arrays.asList("a", "b", "c"), new HashMap<>(), lobby());
    }
}
