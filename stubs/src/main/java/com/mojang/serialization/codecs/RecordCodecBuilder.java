// Plain stand-in for DataFixerUpper, written from the mod's calls.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** One field of a record codec and how to read it off the record. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    /** A codec of records saved as maps of their fields. */
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void encode(O value, Map<String, Object> fields) {
        field.encoder().accept(getter.apply(value), fields);
    }

    private F decode(Map<?, ?> fields) {
        return field.decoder().apply(fields);
    }

    @FunctionalInterface
    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 first, T2 second, T3 third, T4 fourth);
    }

    public static final class Instance<O> {
        public <F1, F2, F3, F4> Group4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second,
                RecordCodecBuilder<O, F3> third, RecordCodecBuilder<O, F4> fourth) {
            return new Group4<>(first, second, third, fourth);
        }
    }

    public record Group4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second,
            RecordCodecBuilder<O, F3> third, RecordCodecBuilder<O, F4> fourth) {
        public Codec<O> apply(Instance<O> instance, Function4<F1, F2, F3, F4, O> constructor) {
            return Codec.of(value -> {
                Map<String, Object> fields = new LinkedHashMap<>();
                first.encode(value, fields);
                second.encode(value, fields);
                third.encode(value, fields);
                fourth.encode(value, fields);
                return fields;
            }, data -> {
                // Data that is not a map throws a ClassCastException here, and a failing field
                // throws as well, where DataFixerUpper returns a failed DataResult instead.
                Map<?, ?> fields = (Map<?, ?>) data;
                return constructor.apply(first.decode(fields), second.decode(fields), third.decode(fields), fourth.decode(fields));
            });
        }
    }
}
