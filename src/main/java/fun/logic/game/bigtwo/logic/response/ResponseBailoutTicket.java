/*
 * Answers a bailout-ticket request in one of four shapes: status only, or status 1 with one of
 * three payloads. Each payload constructor fills a different subset of fields and leaves the
 * others null. A reader therefore tells the shapes apart by which getters return non-null values.
 */
package fun.logic.game.bigtwo.logic.response;

import fun.logic.common.messaging.Response;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Product;
import fun.logic.game.bigtwo.logic.request.RequestBailoutTicket;

import org.jetbrains.annotations.NotNull;

public class ResponseBailoutTicket extends Response {

    private Player responsePlayer;
    private EventPlayerStatus responseEventPlayerStatus;
    private String responseBailoutID;
    private Product responseBailoutProduct;

    public String getResponseBailoutID() {
        return responseBailoutID;
    }

    public Player getResponsePlayer() {
        return responsePlayer;
    }

    public EventPlayerStatus getResponseEventPlayerStatus() {
        return responseEventPlayerStatus;
    }

    public Product getResponseBailoutProduct() {
        return responseBailoutProduct;
    }

    private ResponseBailoutTicket() {}

    public ResponseBailoutTicket(@NotNull RequestBailoutTicket request, int requestStatus) {
        super(request, requestStatus);
    }

    /**
     * Offer shape: bailout ID and product are set, while player and event status stay null.
     */
    public ResponseBailoutTicket(
            @NotNull RequestBailoutTicket request, 
            @NotNull String responseBailoutID,
            @NotNull Product responseBailoutProduct) {
        super(request, 1);
        this.responseBailoutID = responseBailoutID;
        this.responseBailoutProduct = responseBailoutProduct;
    }

    /**
     * Player-only shape: the simplified player is set, while bailout ID, product and event status
     * stay null.
     */
    public ResponseBailoutTicket(
            @NotNull RequestBailoutTicket request,
            @NotNull Player responsePlayer) {
        super(request, 1);
        this.responsePlayer = responsePlayer.getSimplified();
    }

    /**
     * Same as the player-only shape but also carries the event status, which is stored as given
     * without any reduction.
     */
    public ResponseBailoutTicket(
            @NotNull RequestBailoutTicket request,
            @NotNull Player responsePlayer,
            @NotNull EventPlayerStatus playerStatus) {
        super(request, 1);
        this.responsePlayer = responsePlayer.getSimplified();
        this.responseEventPlayerStatus = playerStatus;
    }
}
