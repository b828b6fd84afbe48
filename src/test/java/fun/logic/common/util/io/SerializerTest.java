/*
 * Round-trips a RequestPlayGo through Serializer. serialize gives compressed bytes, and their
 * decompressed JSON names the concrete class in a "_class" field. deserialize, asked only for the
 * Request base type, uses that field to rebuild a RequestPlayGo.
 */
package fun.logic.common.util.io;

import fun.logic.common.messaging.Request;
import fun.logic.game.bigtwo.logic.model.Card;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.request.RequestPlayGo;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SerializerTest {

    @Test
    public void requestComesBackAsItsOwnClassWithTheSameFields() {
        Hand hand = new Hand(1021, Arrays.asList(new Card(31), new Card(32)));
        RequestPlayGo request = new RequestPlayGo(hand, "table", "match", "player", 7, 500L);

        byte[] wire = Serializer.serialize(request);
        assertTrue(Serializer.decompress(wire).contains("\"_class\":\"" + RequestPlayGo.class.getName() + "\""));

        Request back = Serializer.deserialize(wire, Request.class);
        assertEquals(RequestPlayGo.class, back.getClass());
        // Comparing JSON encodings checks every encoded field at once, including the nested hand
        // and its cards.
        assertEquals(Encoder.jsonEncode(request), Encoder.jsonEncode(back));
    }
}
