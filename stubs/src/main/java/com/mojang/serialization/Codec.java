// Stand-in for DataFixerUpper's Codec: turns a value into NBT-style data (Integer, Boolean, String, CompoundTag) and back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public interface Codec<A> {
    Codec<Integer> INT = of(i -> i, o -> ((Number) o).intValue());
    Codec<Boolean> BOOL = of(b -> b, o -> (Boolean) o);

    /**
     * Works on plain objects and throws on bad data; the real Codec goes through DynamicOps and
     * returns a DataResult.
     */
    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            public Object encode(A value) { return encoder.apply(value); }
            public A decode(Object data) { return decoder.apply(data); }
        };
    }

    /** Keys must encode to strings; the map is written as a compound keyed by them. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            CompoundTag tag = new CompoundTag();
            map.forEach((k, v) -> tag.put((String) keyCodec.encode(k), valueCodec.encode(v)));
            return tag;
        }, data -> {
            Map<K, V> map = new LinkedHashMap<>();
            CompoundTag tag = (CompoundTag) data;
            for (String key : tag.getAllKeys()) map.put(keyCodec.decode(key), valueCodec.decode(tag.get(key)));
            return map;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encode(from.apply(s)), data -> to.apply(decode(data)));
    }
}
