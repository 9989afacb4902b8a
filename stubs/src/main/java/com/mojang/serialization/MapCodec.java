// Plain stand-in for DataFixerUpper, written from the mod's calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** A named field of a record: read from and written into the record's map. */
public record MapCodec<A>(Function<Map<?, ?>, A> decoder, BiConsumer<A, Map<String, Object>> encoder) {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
