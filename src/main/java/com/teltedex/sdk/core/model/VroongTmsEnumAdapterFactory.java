/*
 * Gives Gson a string adapter for every class type that implements Labeled. Values are written as
 * their getValue() label and read back by finding the enum constant with an equal label. For any
 * other type create returns null, so Gson falls back to its other adapters.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class VroongTmsEnumAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        java.lang.reflect.Type type = typeToken.getType();
        // Only plain Class types qualify, and the class must be an enum because reading looks up
        // its getEnumConstants.
        if (type instanceof Class && Labeled.class.isAssignableFrom((Class<?>) type)) {
            TypeAdapter<T> result = new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter writer, T value) throws IOException {
                    if (value == null) {
                        writer.nullValue();
                    } else {
                        writer.value(((Labeled) value).getValue());
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public T read(JsonReader reader) throws IOException {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                        return null;
                    }
                    String value = reader.nextString();
                    for (Object constant : ((Class) type).getEnumConstants()) {
                        if (((Labeled) constant).getValue().equals(value)) {
                            return (T) constant;
                        }
                    }
                    // A label that matches no constant reads as null rather than failing; matching
                    // is exact and case-sensitive.
                    return null;
                }
            };
            return result;
        }
        return null;
    }
}
