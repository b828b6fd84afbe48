package fun.logic.common.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base of every model, request and response. It holds no fields, since the encoder reads fields
 * and each of them would go over the wire.
 */
public class Model {

    /**
     * @return the model as other players may see it; the base shows everything
     */
    @JsonIgnore
    public Model getMasked() {
        // The same object, not a copy, so changing the result changes the model.
        return this;
    }

    /**
     * @return the model with only what a listing needs; the base keeps everything
     */
    @JsonIgnore
    public Model getSimplified() {
        return this;
    }
}
