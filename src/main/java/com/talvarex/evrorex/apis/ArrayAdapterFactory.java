/*
 * Reads JSON into List-typed fields even when the value is a single element rather than an array.
 * For any List type, Gson gets an adapter that passes arrays and nulls to the list adapter it
 * would otherwise use, and wraps any other value in a new list of one element. Writing goes
 * unchanged through that same list adapter.
 */
package com.talvarex.evrorex.apis;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Lets the API send a single value (usually an object) where a List is declared: the value is read
 * as a list of one element. Arrays and nulls are read as usual.
 */
public class ArrayAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson goes on to its
        // next factory.
        if (!List.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // A raw List has no type argument, so its elements are read as Object.
        Type elementType = Object.class;
        if (type.getType() instanceof ParameterizedType) {
            elementType = ((ParameterizedType) type.getType()).getActualTypeArguments()[0];
        }
        // getDelegateAdapter skips this factory, so the list adapter is the one Gson would pick
        // without it. Asking gson.getAdapter here would return this factory's own adapter and
        // loop.
        final TypeAdapter<T> listAdapter = gson.getDelegateAdapter(this, type);
        final TypeAdapter<Object> elementAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(elementType));
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                listAdapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.NULL) {
                    return listAdapter.read(in);
                }
                // Reading an empty JSON array through the list adapter gives an empty list of the
                // declared type. For example, an object {"id":1} then becomes a list holding that
                // one element.
                T list = listAdapter.fromJsonTree(new JsonArray());
                ((List<Object>) list).add(elementAdapter.read(in));
                return list;
            }
        };
    }
}
