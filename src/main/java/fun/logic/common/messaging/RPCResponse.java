/*
 * Base for RPC replies, carrying a status (1 unless given) and the time the reply was built.
 * Jackson stores the concrete class name in a _class property, so subclasses deserialize as
 * themselves.
 */
package fun.logic.common.messaging;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fun.logic.common.data.Model;

import java.util.Date;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "_class", use = JsonTypeInfo.Id.CLASS)
public class RPCResponse extends Model {

    private int  responseStatus             =   1;
    private Date responseTime               =   new Date();

    protected RPCResponse() {}

    public RPCResponse(int responseStatus){
        this.responseStatus = responseStatus;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public Date getResponseTime() {
        return responseTime;
    }

}
