/*
 * Maps AddressSystem to and from a bare JSON string of its name, writing with getName and reading
 * with fromName; Company's parcel code stores the same name.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class AddressSystemAdapter implements JsonDeserializer, JsonSerializer<AddressSystem> {
    @Override
    public AddressSystem deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        String value = json.getAsString();
        return AddressSystem.fromName(value);
    }

    @Override
    public JsonElement serialize(AddressSystem src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getName());
    }
}
