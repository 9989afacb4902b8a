// Plain stand-in for DataFixerUpper, written from the mod's calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** Turns a value into plain data (maps, lists, strings, numbers) and back. */
public interface Codec<A> {
    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return of(list -> list.stream().map(this::encode).toList(),
                data -> ((List<?>) data).stream().map(this::decode).toList());
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), data -> to.apply(decode(data)));
    }

    /** A field that may be absent: it decodes as empty, and an empty value is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new MapCodec<>(fields -> Optional.ofNullable(fields.get(name)).map(this::decode),
                (value, fields) -> value.ifPresent(present -> fields.put(name, encode(present))));
    }

    /** A field that decodes as {@code defaultValue} when absent. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // This always writes the field, even when it equals the default; DataFixerUpper leaves
        // such a field out.
        return new MapCodec<>(fields -> fields.containsKey(name) ? decode(fields.get(name)) : defaultValue,
                (value, fields) -> fields.put(name, encode(value)));
    }
}
