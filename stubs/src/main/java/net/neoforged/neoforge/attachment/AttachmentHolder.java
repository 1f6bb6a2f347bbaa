// Stand-in for NeoForge's AttachmentHolder: attached data by type, saved under "neoforge:attachments" by registry id.
package net.neoforged.neoforge.attachment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    /** True once data of this type was set or read, even if it equals the default. */
    public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return attachments.containsKey(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), AttachmentType::createDefault);
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        T old = (T) attachments.put(type.get(), value);
        onDataSet(type.get(), value);
        return old;
    }

    protected void onDataSet(AttachmentType<?> type, Object value) {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected CompoundTag serializeAttachments() {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (type.serializer() != null) tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), ((AttachmentType) type).serializer().encode(value));
        });
        return tag;
    }

    protected void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            // Unknown ids are skipped silently; NeoForge logs an error for each.
            if (type != null && type.serializer() != null) attachments.put(type, type.serializer().decode(tag.get(key)));
        }
    }
}
