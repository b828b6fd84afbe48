/*
 * Base request message. Each instance gets a random UUID as its ID, may name the Response it
 * follows up, and may carry a due time. Jackson records the concrete class name in _class, so
 * subclasses round-trip as themselves.
 */
package fun.logic.common.messaging;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fun.logic.common.data.Model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "_class", use = JsonTypeInfo.Id.CLASS)
public class Request extends Model {

    private String requestID       = UUID.randomUUID().toString();
    /**
     * Absolute time in epoch milliseconds, or 0 when unscheduled. For example, a delay of 5000 at
     * time T stores T + 5000.
     */
    private double requestScheduledTime = 0;
    private String responseID       = null;

    protected Request(){}

    // requestScheduledTime is a delay in milliseconds from now
    private Request(String responseID, long requestScheduledTime) {

        this.responseID = responseID;
        this.requestScheduledTime = System.currentTimeMillis() + requestScheduledTime;

    }

    public String getRequestID() {
        return requestID;
    }

    public double getRequestScheduledTime() {
        return requestScheduledTime;
    }

    public String getResponseID() {
        return responseID;
    }

    /**
     * The response ID is set to an empty string here rather than left null.
     */
    protected Request(long requestScheduledTime) { this("", requestScheduledTime); }

    protected Request(@NotNull Response message, long requestScheduledTime) {
        this(message.getResponseID(), requestScheduledTime);
    }

}
