package taxi.gps.client.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class GsonUtil {

    private static final Gson sGson = new Gson();

    private GsonUtil() {
    }

    /**
     * Null for null or empty text and for text that is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return sGson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
