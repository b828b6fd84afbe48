/*
 * Abstract client side of a messaging channel that adds connect, reconnect and reset for
 * subclasses to implement. The listener constructor is left out of GWT builds and passes the
 * listener to the base channel.
 */
package fun.logic.game.bigtwo.client.messaging;

import com.google.common.annotations.GwtIncompatible;

import fun.logic.common.messaging.MessagingChannel;
import fun.logic.common.messaging.ResponseListener;

import org.jetbrains.annotations.NotNull;

public abstract class MessagingChannelClient extends MessagingChannel {
    public MessagingChannelClient() {}

    @GwtIncompatible("")
    public MessagingChannelClient (@NotNull ResponseListener responseListener) {
        super(responseListener);
    }

    /**
     * Address and port are both strings; the listener receives the result code.
     */
    public abstract void connect (@NotNull String address, @NotNull String port, @NotNull ConnectionListener listener);

    public abstract void reconnect ();

    public abstract void reset ();
}
