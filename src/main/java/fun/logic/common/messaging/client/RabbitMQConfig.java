/*
 * Holds the broker connection settings as plain fields, so the JSON decoder fills them by name,
 * and the getters expose them read-only. Only the username and password have setters, so they are
 * the only values code can change after the file is read. Fields whose key is missing keep the
 * initial values written below.
 */
package fun.logic.common.messaging.client;

import fun.logic.common.data.Model;

import java.util.HashMap;
import java.util.List;

/**
 * Broker settings, read from data/connection.json; the field names are the JSON keys.
 */
public class RabbitMQConfig extends Model {

    /**
     * A list of servers, each described by a map of string keys to string values.
     */
    private List<HashMap<String, String>> rabbitMQServer = null;
    /**
     * Starts as "/" unless the configuration provides another virtual host.
     */
    private String rabbitMQVHost = "/";
    private String rabbitMQUsername = null;
    private String rabbitMQPassword = null;
    /**
     * Auto-reconnect starts enabled, with 5000 as the interval.
     */
    private boolean rabbitMQAutoReconnect = true;
    private int rabbitMQReconnectInterval = 5000;
    private int rabbitMQPrefetchCount = 0;
    private String rabbitMQCheckIPURL = null;

    public List<HashMap<String, String>> getRabbitMQServer() {
        return rabbitMQServer;
    }

    public String getRabbitMQVHost() {
        return rabbitMQVHost;
    }

    public String getRabbitMQUsername() {
        return rabbitMQUsername;
    }

    /**
     * Lets the credentials be set at run time, apart from the file.
     */
    public void setRabbitMQUsername(String rabbitMQUsername) {
        this.rabbitMQUsername = rabbitMQUsername;
    }

    public String getRabbitMQPassword() {
        return rabbitMQPassword;
    }

    public void setRabbitMQPassword(String rabbitMQPassword) {
        this.rabbitMQPassword = rabbitMQPassword;
    }

    public boolean isRabbitMQAutoReconnect() {
        return rabbitMQAutoReconnect;
    }

    public int getRabbitMQReconnectInterval() {
        return rabbitMQReconnectInterval;
    }

    public int getRabbitMQPrefetchCount() {
        return rabbitMQPrefetchCount;
    }

    public String getRabbitMQCheckIPURL() {
        return rabbitMQCheckIPURL;
    }
}
