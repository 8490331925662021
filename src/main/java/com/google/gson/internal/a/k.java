/*
 * Gson type adapter for java.sql.Time using the 12-hour "hh:mm:ss a" pattern, where a is the AM/PM
 * marker, with a factory that returns it only for that exact type. Null maps to JSON null in both
 * directions, and unparsable text raises JsonSyntaxException.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class k extends TypeAdapter<Time> {
    public static final TypeAdapterFactory a = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new k() : null;
        }
    };
    /**
     * Both methods share this formatter and are synchronized because SimpleDateFormat is not
     * thread-safe. The AM/PM marker text follows the default locale.
     */
    private final DateFormat b = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // hh runs from 1 to 12, so "12:30:00 AM" reads as half past midnight.
            return new Time(this.b.parse(in.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Time value) throws IOException {
        // Writes JSON null when value is null, which read turns back into null.
        out.value(value == null ? null : this.b.format(value));
    }
}
