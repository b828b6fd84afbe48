package com.beltania.sdk;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the SDK's settings server (not part of the game), which SDK.onCreate asks at every
 * start with a form post of game, ip, appVersion and otherAPK. It listens on 127.0.0.1 at the port
 * and path of the address that the app's string _SDK_TOPUP_URL_ names, and answers
 * {"err_code": 1, "data": ...} with the "data" of its settings file, read at each post:
 * version_android (the newest versionCode: above the app's, the SDK's login forces the update),
 * value (the magic number), splash_interval, splash_urls (a JSON list, as a string), and any of
 * the optional keys that SDK reads (game_website_url, game_facebook_login_switch, game_admob_id,
 * game_ads_fb_id, game_ads_fb_switch_percentage). A post whose game is not the file's "game" gets
 * err_code ERR_GAMEID_NULL, which leaves the SDK's cached settings as they were.
 * Paths are from the project root.
 */
public class SdkSettingsServer {
    /**
     * The app's strings, which name the server's address.
     */
    public static final String STRINGS = "src/main/res/values/strings.xml";
    /**
     * The settings file that GameServer gives it.
     */
    public static final String SETTINGS = "stubs/com/beltania/sdk/sdk-settings.json";

    private static final Logger logger = LoggerFactory.getLogger(SdkSettingsServer.class);
    private static final ObjectMapper sMapper = new ObjectMapper();

    private final Path mSettings;
    private final HttpServer mServer;

    /**
     * Starts it at the address of _SDK_TOPUP_URL_, answering from the settings file.
     */
    public SdkSettingsServer(Path settings) throws IOException {
        URI address = URI.create(getAddress());
        mSettings = settings;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
        mServer.createContext(address.getPath(), this::answer);
        mServer.start();
        logger.info("SDK settings server stand-in on " + address + ", from " + settings);
    }

    /**
     * Starts it with the settings file SETTINGS, as GameServer does; a failure (e.g. the port is
     * taken) is only logged.
     */
    public static void start() {
        try {
            new SdkSettingsServer(Paths.get(SETTINGS));
        } catch (IOException e) {
            logger.warn("No SDK settings server: " + e);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String getAddress() throws IOException {
        try {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Paths.get(STRINGS).toFile())
                    .getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                if ("_SDK_TOPUP_URL_".equals(((Element) strings.item(i)).getAttribute("name"))) {
                    return strings.item(i).getTextContent();
                }
            }
        } catch (Exception e) {
            throw new IOException("Unable to read " + STRINGS, e);
        }
        throw new IOException("No _SDK_TOPUP_URL_ in " + STRINGS);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String game = null;
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("game=")) {
                game = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
            }
        }
        ObjectNode answer = sMapper.createObjectNode();
        try {
            JsonNode settings = sMapper.readTree(mSettings.toFile());
            if (settings.path("game").asText().equals(game)) {
                answer.put("err_code", 1).set("data", settings.get("data"));
            } else {
                answer.put("err_code", ERR.ERR_GAMEID_NULL);
            }
        } catch (IOException e) {
            logger.warn("Unable to read " + mSettings, e);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] body = sMapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
