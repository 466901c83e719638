/*
 * Chooses the concrete Address subclass for Gson from the JSON "type" member, and picks the
 * subclass again when serializing. With no "type" member the JSON becomes a FreeTextAddress. The
 * Korea system's name gives a DetailedAddress, and any other value fails with JsonParseException.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class AddressAdapter implements JsonDeserializer, JsonSerializer<Address> {
    @Override public Address deserialize(JsonElement json, Type type,
            JsonDeserializationContext context) {
        JsonObject jobj = json.getAsJsonObject();
        String addressType = null;
        if (jobj != null) {
            JsonElement val = jobj.get("type");
            addressType = val == null ? null : val.getAsString();
        }
        if (addressType == null) {
            return context.deserialize(json, FreeTextAddress.class);
        }
        if (AddressSystem.KOREA.getName().equals(addressType)) {
            return context.deserialize(json, DetailedAddress.class);
        }
        throw new JsonParseException("Unparseable address: \"" + json.toString());
    }

    @Override public JsonElement serialize(Address src, Type typeOfSrc,
            JsonSerializationContext context) {
        // Anything that is not a DetailedAddress, including any other Address subclass, is written
        // with FreeTextAddress's layout.
        if (src instanceof DetailedAddress) {
            return context.serialize(src, DetailedAddress.class);
        } else {
            return context.serialize(src, FreeTextAddress.class);
        }
    }
}
