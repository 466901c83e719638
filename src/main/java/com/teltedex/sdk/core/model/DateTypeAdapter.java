/*
 * Converts Date to and from JSON strings in UTC. Writing always uses one fixed pattern with
 * milliseconds and a literal Z. Reading tries each pattern in SdkConstants.datePatterns in turn
 * and returns the first one that parses.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.teltedex.sdk.core.internal.SdkConstants;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTypeAdapter implements JsonDeserializer, JsonSerializer<Date> {

    /**
     * Shared by every serialize call; the constructor sets it to UTC so the trailing literal Z
     * matches the zone actually used.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public DateTypeAdapter() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // A new parser is made per attempt. Order matters because SimpleDateFormat.parse(String)
        // may accept only a leading part of the text, so an earlier, shorter pattern can win over
        // a fuller one.
        for (String pattern : SdkConstants.datePatterns) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                return parser.parse(json.getAsString());
            } catch (ParseException ignored) {
                // this is expected... try other parsers
            }
        }
        // Reached only when no pattern parses, including for an empty string.
        throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                + "\". Supported formats: " + Arrays.toString(SdkConstants.datePatterns));
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        String date = dateFormat.format(src);
        return new JsonPrimitive(date);
    }
}
