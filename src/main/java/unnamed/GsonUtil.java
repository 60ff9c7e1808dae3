/*
 * Parses JSON text into a given type with Gson, adding a date adapter for strings that wrap a
 * millisecond count. Empty-looking input and any parse failure both give null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {

    static class DateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfSrc,
                                JsonDeserializationContext context) {
            return parseDate(json, typeOfSrc, context);
        }

        public Date parseDate(JsonElement json, Type typeOfSrc,
                              JsonDeserializationContext context) {
            String jsonString = json.getAsJsonPrimitive().getAsString();
            // 截取字符串中的毫秒数
            jsonString = jsonString.substring(6, jsonString.length() - 2);
            long time = Long.parseLong(jsonString);
            return new Date(time);
        }
    }

    public static <T> T fromJson(String json, Type type) {
        T result = null;
        if (json == null || json.equalsIgnoreCase("null") || json.equals("{}") || json.equals("[]")) {
            return result;
        }
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
                    new DateDeserializer()).serializeNulls().create();
            result = gson.fromJson(json, type);
        } catch (Exception e) {
        }
        return result;
    }
}
