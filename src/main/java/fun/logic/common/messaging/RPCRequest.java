/*
 * Empty base for RPC requests; Jackson writes and reads the concrete class name in a _class
 * property.
 */
package fun.logic.common.messaging;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fun.logic.common.data.Model;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "_class", use = JsonTypeInfo.Id.CLASS)
public class RPCRequest extends Model {

    protected RPCRequest() {
    }

}
