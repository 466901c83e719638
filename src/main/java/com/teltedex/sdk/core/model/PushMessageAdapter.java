/*
 * Deserializes a push-message envelope. It reads the "messageType" string, maps it to one of the
 * three PushMessage classes and parses the "payload" object as that class. A missing type or an
 * unknown name ends in JsonParseException.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.teltedex.sdk.core.StringUtils;

import java.lang.reflect.Type;

public class PushMessageAdapter implements JsonDeserializer {
    @Override
    public PushMessage deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject jobj = json.getAsJsonObject();
        String messageType = null;
        if (jobj != null) {
            JsonElement typeElement = jobj.get("messageType");
            messageType = typeElement == null ? null : typeElement.getAsString();
        }
        if (messageType != null) {
            JsonObject payload = jobj.getAsJsonObject("payload");
            Class<? extends PushMessage> clazz = PushMessageAdapter.classForMessageType(messageType);
            if (clazz != null) {
                // The payload is parsed with the shared GsonHelper rather than the passed context,
                // so only the payload object, not the envelope, maps onto the message fields.
                return StringUtils.GsonHelper.fromJson(payload, clazz);
            }
        }
        throw new JsonParseException("Unparseable pushMessage: \"" + json.toString());
    }

    /**
     * Names must match exactly, case included, and any other name returns null. A null name would
     * throw from the switch, which deserialize avoids by checking first.
     */
    public static Class<? extends PushMessage> classForMessageType(String messageType) {
        switch (messageType) {
            case "RunSheetUpsertedMessage":
                return PushMessage.RunSheetUpsertedMessage.class;
            case "RunSheetDeletedMessage":
                return PushMessage.RunSheetDeletedMessage.class;
            case "TaskUpdatedMessage":
                return PushMessage.TaskUpdatedMessage.class;
            default:
                return null;
        }
    }
}
