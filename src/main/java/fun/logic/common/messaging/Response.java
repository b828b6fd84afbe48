/*
 * Base reply message. Each instance gets a random UUID as its own ID, a status that defaults to 1,
 * and the time it was built. The request-based constructor copies the request's ID, so a reply can
 * be matched to the request it answers. Jackson stores the concrete class name in _class.
 */
package fun.logic.common.messaging;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fun.logic.common.data.Model;

import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "_class", use = JsonTypeInfo.Id.CLASS)
public class Response extends Model {

    private String responseID       = UUID.randomUUID().toString();
    /**
     * Stays null unless the response is built from a Request.
     */
    private String requestID        = null;
    private int    responseStatus   =   1;
    private Date   responseTime     =   new Date();

    protected Response() {}

    protected Response(int responseStatus){
        this.responseStatus = responseStatus;
    }

    protected Response(@NotNull Request request, int responseStatus) {
        this.requestID = request.getRequestID();
        this.responseStatus = responseStatus;
    }

    public String getResponseID() {
        return responseID;
    }

    public String getRequestID() {
        return requestID;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public Date getResponseTime() {
        return responseTime;
    }

}
