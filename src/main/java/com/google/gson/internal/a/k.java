package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.b.a;
import com.google.gson.r;
import com.google.gson.s;
import com.google.gson.stream.JsonToken;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class k extends r {
    public static final s a = new s() {
        @Override
        public <T> r<T> a(com.google.gson.e gson, a<T> typeToken) {
            return typeToken.a() == Time.class ? new k() : null;
        }
    };
    private final DateFormat b = new SimpleDateFormat("");

    public synchronized Time a(com.google.gson.stream.a in) {
        if (in.f() == JsonToken.NULL) {
            in.j();
            return null;
        }
        try {
            return new Time(this.b.parse(in.h()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public void a(com.google.gson.stream.b out, Object value) {
        a(out, (Time) value);
    }

    public synchronized void a(com.google.gson.stream.b out, Time value) {
        out.b(value == null ? null : this.b.format(value));
    }

    @Override
    public Object b(com.google.gson.stream.a in) {
        return a(in);
    }
}
