// Stand-in for NeoForge's AttachmentType: a kind of attached data with its default, its save codec and its sync codec.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> serializer;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
        this.syncCodec = builder.syncCodec;
    }

    /**
     * Only the Supplier form exists here; NeoForge also has a builder that takes a function of the
     * holder.
     */
    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public T createDefault() { return defaultValue.get(); }

    public Codec<T> serializer() { return serializer; }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() { return syncCodec; }

    @SuppressWarnings("unchecked")
    public RegistryFriendlyByteBuf writeSynced(Object value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        syncCodec.encode(buf, (T) value);
        return buf;
    }

    public void readSynced(AttachmentHolder holder, RegistryFriendlyByteBuf buf) {
        holder.setData(() -> this, syncCodec.decode(buf));
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> serializer;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        /** The codec's type becomes the attachment's type, so a default of a subtype (an EnumMap for a Map) fits. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <S> Builder<S> serialize(Codec<S> codec) {
            this.serializer = (Codec) codec;
            return (Builder<S>) this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.syncCodec = codec;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
