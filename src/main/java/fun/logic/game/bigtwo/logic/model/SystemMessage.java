/*
 * Holds a broadcast message as a map from locale string to text, plus a loop flag and a random
 * UUID ID written as _id. Both lookup and equality center on the en_US entry.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class SystemMessage extends Model {

    private Map<String, String> messageBody;
    private boolean messageLoop;

    @JsonProperty("_id")
    private String messageID;

    SystemMessage() {
    }

    public String getMessageID() {
        return messageID;
    }

    public boolean isMessageLoop() {
        return messageLoop;
    }

    public Map<String, String> getMessageBody() {
        return messageBody;
    }

    public SystemMessage(@NotNull Map<String, String> messageBody, boolean loop) {
        this.messageBody = messageBody;
        this.messageLoop = loop;
        this.messageID = UUID.randomUUID().toString();
    }

    @JsonIgnore
    public String getMessage(@NotNull String locale) {
        // When the locale has no key, this falls back to the en_US text, and it returns null if
        // en_US is missing too. A locale key mapped to null returns null rather than falling back.
        return messageBody.containsKey(locale) ? messageBody.get(locale) : messageBody.get("en_US");
    }

    @Override
    public boolean equals(Object obj) {
        // The whole && chain is the ternary's condition, so two messages are equal only when both
        // have bodies and their en_US texts match. The ID and the loop flag are ignored.
        return obj instanceof SystemMessage && messageBody != null && messageBody.containsKey("en_US") && messageBody.get("en_US") != null && ((SystemMessage) obj).messageBody != null ? messageBody.get("en_US").equals(((SystemMessage) obj).messageBody.get("en_US")) : false;
    }

    @Override
    public int hashCode() {
        // Without a non-null en_US text, the inherited hashCode is used.
        return messageBody != null && messageBody.containsKey("en_US") && messageBody.get("en_US") != null ? messageBody.get("en_US").hashCode() : super.hashCode();
    }

}
