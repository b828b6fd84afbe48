package fun.logic.game.bigtwo.server;

import com.beltania.sdk.SdkSettingsServer;

import fun.logic.common.messaging.client.RabbitMQConfig;
import fun.logic.common.util.io.Encoder;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * Starts the stand-in for the game's server (not part of the game) on this machine, at the port
 * of the Socket.IO server that the client's data/config.json names, with the hand table
 * (data/combination.json) beside it. When the broker of data/connection.json answers
 * (stubs/rabbitmq.sh starts it), the RabbitMQ transport too, with its HTTP endpoint at the port
 * of clientHttpServer. It starts the SDK's settings server stand-in too ({@link SdkSettingsServer}).
 * Run from the project root; it then reads an operator's commands, one a
 * line: "players", "replay &lt;playerID&gt; [&lt;matchID&gt;]".
 * Argument: the config file, by default src/main/assets/data/config.json.
 */
public class GameServer {

    private static final Logger logger = LoggerFactory.getLogger(GameServer.class);
    private static final String HOST = "127.0.0.1";

    public static void main(String[] args) throws IOException {
        String configFile = args.length > 0 ? args[0] : "src/main/assets/data/config.json";
        // the hand table beside the config, and the desktop's Facebook sign-in identity
        ServerGameManager.loadEvaluator(Paths.get(configFile).resolveSibling("combination.json"));
        if (System.getProperty("bigtwo.facebook") == null) {
            System.setProperty("bigtwo.facebook", "stubs/facebook.json");
        }
        ServerGameManager manager = new ServerGameManager(ServerGameManager.Data.load(), HOST, getSocketPort(configFile));
        manager.start();
        Runtime.getRuntime().addShutdownHook(new Thread(manager::stop));
        RabbitMQConfig connection = Encoder.jsonDecode(new String(Files.readAllBytes(Paths.get(configFile).resolveSibling("connection.json")),
                StandardCharsets.UTF_8), RabbitMQConfig.class);
        if (!new RabbitMQServer(manager, connection, HOST, getHttpPort(configFile)).start()) {
            logger.warn("No RabbitMQ broker: Socket.IO only");
        }
        SdkSettingsServer.start();
        logger.info("Game server stand-in started");
        // the operator's commands, one a line, e.g. "replay <playerID>"
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            manager.command(line);
        }
    }

    /**
     * The port of clientHttpServer, the client's HTTP RPC for RabbitMQ.
     */
    private static int getHttpPort(String configFile) throws IOException {
        return URI.create(String.valueOf(readConfig(configFile).get("clientHttpServer"))).getPort();
    }

    private static Map<?, ?> readConfig(String configFile) throws IOException {
        Map<?, ?> config = Encoder.jsonDecode(new String(Files.readAllBytes(Paths.get(configFile)), StandardCharsets.UTF_8), Map.class);
        if (config == null) {
            throw new IOException("Unable to read " + configFile);
        }
        return config;
    }

    /**
     * The port of the first of clientSocketServers, else of clientSocketServer.
     */
    private static int getSocketPort(String configFile) throws IOException {
        Map<?, ?> config = readConfig(configFile);
        List<?> servers = (List<?>) config.get("clientSocketServers");
        Object server = servers != null && !servers.isEmpty() ? servers.get(0) : config.get("clientSocketServer");
        if (server == null) {
            throw new IOException("No Socket.IO server in " + configFile);
        }
        return URI.create(String.valueOf(server)).getPort();
    }
}
