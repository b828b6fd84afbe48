/*
 * Converts objects to and from JSON with one shared Jackson mapper, and computes MD5 and SHA-1 hex
 * digests. The mapper binds fields directly, ignores unknown properties, and routes Date through
 * the nested serializer and deserializer, which write and read a {"$date": "..."} object.
 * Serializer calls jsonEncode and jsonDecode to build its compressed byte form. Errors are logged
 * and reported as a null result rather than thrown.
 */
package fun.logic.common.util.io;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class Encoder {

    /**
     * Millisecond part preceded by a dot; the Z letter expects a numeric offset such as +0000.
     */
    private static final String MONGO_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Same layout with a colon before the milliseconds, tried only when the first format fails.
     */
    private static final String MONGO_UTC_FORMAT2 = "yyyy-MM-dd'T'HH:mm:ss:SSSZ";
    private static final Logger logger = LoggerFactory.getLogger(Encoder.class);
    /**
     * Built on first use by getJsonMapper and then reused for every encode and decode.
     */
    private static ObjectMapper mJacksonMapper = null;

    private static ObjectMapper getJsonMapper() {
        if (mJacksonMapper == null) {
            SimpleModule simpleModule = new SimpleModule();
            simpleModule.addSerializer(Date.class, new DateSerializer());
            simpleModule.addDeserializer(Date.class, new DateDeserializer());
            mJacksonMapper = new ObjectMapper();

            // Fields of any visibility are bound and getters, setters and creators are ignored, so
            // objects map by their fields alone.
            mJacksonMapper.setVisibilityChecker(mJacksonMapper.getSerializationConfig()
                    .getDefaultVisibilityChecker().withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                    .withGetterVisibility(JsonAutoDetect.Visibility.NONE).withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));

            mJacksonMapper.registerModule(simpleModule);

            // Properties in the JSON that have no matching field are skipped instead of failing
            // the whole decode.
            mJacksonMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        }

        return mJacksonMapper;
    }

    /**
     * Decoding json by type reference
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonDecode(String json, TypeReference t) {
        T t1 = null;
        try {
            // On malformed JSON the IOException is logged and null is returned.
            t1 = (T) getJsonMapper().readValue(json, t);
        } catch (IOException e) {
            logger.error("Unable to decode json", e);
        }

        return t1;
    }

    /**
     * support only html5
     */
    public static <T> T jsonDecode(String json, String clsName) {
        // This overload always throws.
        throw new IllegalStateException("Only for html5");
    }

    /**
     * Decoding json
     *
     * @return object of type T
     */
    public static <T> T jsonDecode(String json, Class<T> cls) {
        T classRef = null;

        try {
            // Returns null when parsing or binding fails.
            classRef = getJsonMapper().readValue(json, cls);
        } catch (IOException e) {
            logger.error("Unable to decode json", e);
        }

        return classRef;
    }

    /**
     * Json encoding
     *
     * @return json string
     */
    public static <T> String jsonEncode(T classRef) {
        String jsonString = null;
        try {
            // Returns null if Jackson cannot serialize the value.
            jsonString = getJsonMapper().writeValueAsString(classRef);
        } catch (JsonProcessingException e) {
            logger.error("Unable to encode json", e);
        }

        return jsonString;
    }

    /**
     * Json encoding
     *
     * @return json bytes
     */
    public static <T> byte[] jsonEncodeBytes(T classRef) {
        String jsonString = jsonEncode(classRef);
        // A failed encode gives null here, so the byte form is null too.
        if (jsonString != null) {
            try {
                return jsonString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.error("Unable to encode json", e);
            }
        }
        return null;
    }

    /**
     * Hashes the key bytes followed by the data bytes; for key "ab" and data {1} the hashed array
     * is {97, 98, 1}. The key is converted with the platform default charset.
     */
    public static String generateSha1Signature(@NotNull String key, @NotNull byte[] data) {
        byte[] keyBytes = key.getBytes();
        byte[] result = new byte[keyBytes.length + data.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = i < keyBytes.length ? keyBytes[i] : data[i - keyBytes.length];
        }
        return sha1(result);
    }

    /**
     * MD5 hash
     */
    public static String md5(@NotNull String data) {
        // Uses the platform default charset, so non-ASCII input can hash differently across
        // machines.
        return md5(data.getBytes());
    }

    /**
     * MD5 hash
     */
    public static String md5(@NotNull byte[] data) {
        String res = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            res = toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            logger.error("Generating md5 string error", e);
        }

        return res;
    }

    public static String sha1(@NotNull String data) {
        return sha1(data.getBytes());
    }

    public static String sha1(@NotNull byte[] data) {
        String sha1 = null;
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            sha1 = toHex(crypt.digest(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sha1;
    }

    /**
     * Renders the digest as lowercase hex of exactly two characters per byte.
     */
    private static String toHex(@NotNull byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        String bytesAsString = bi.toString(16);
        // BigInteger drops leading zeros, so they are added back: bytes {0x0f, 0xa0} give "fa0",
        // three characters, and one "0" is prefixed to make "0fa0".
        int paddingLength = (bytes.length * 2) - bytesAsString.length();
        if (paddingLength > 0) {
            // Formatting 0 with width N and zero padding yields N zeros.
            return String.format("%0" + paddingLength + "d", 0) + bytesAsString;
        } else {
            return bytesAsString;
        }
    }

    public static class DateDeserializer extends JsonDeserializer<Date> {

        /**
         * {@inheritDoc}
         */
        @Override
        public Date deserialize(JsonParser jsonparser, DeserializationContext context) throws IOException {
            // A new formatter per call keeps SimpleDateFormat instances unshared between threads.
            SimpleDateFormat formatter = new SimpleDateFormat(MONGO_UTC_FORMAT);

            try {
                TreeNode jsonNode = jsonparser.getCodec().readTree(jsonparser);
                if (jsonNode instanceof ObjectNode) {
                    // Accepts the object form written by DateSerializer; a trailing "Z" becomes
                    // "+0000" so the Z pattern letter can parse it. A missing $date field ends in
                    // the outer catch.
                    String date = ((ObjectNode) jsonNode).findValue("$date").asText().replace("Z", "+0000");
                    try {
                        return formatter.parse(date);
                    } catch (ParseException e) {
                        SimpleDateFormat formatter2 = new SimpleDateFormat(MONGO_UTC_FORMAT2);
                        try {
                            return formatter2.parse(date);
                        } catch (ParseException p) {
                            logger.error("Unable to deserialize json date <" + date + ">", p);
                        }
                    }
                } else if (jsonNode instanceof TextNode) {
                    // Also accepts a bare string date, normalized the same way.
                    String date = ((TextNode) jsonNode).textValue().replace("Z", "+0000");
                    try {
                        return formatter.parse(date);
                    } catch (ParseException e) {
                        SimpleDateFormat formatter2 = new SimpleDateFormat(MONGO_UTC_FORMAT2);
                        try {
                            return formatter2.parse(date);
                        } catch (ParseException p) {
                            logger.error("Unable to deserialize json date <" + date + ">", p);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any failure, or a node that is neither object nor string, yields the current time
            // rather than null.
            return new Date();
        }
    }

    public static class DateSerializer extends JsonSerializer<Date> {

        /**
         * {@inheritDoc}
         */
        @Override
        public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            // Formats in the JVM default time zone with its numeric offset.
            SimpleDateFormat formatter = new SimpleDateFormat(MONGO_UTC_FORMAT);
            jgen.writeStartObject();
            jgen.writeStringField("$date", formatter.format(value));
            jgen.writeEndObject();
        }

    }
}
