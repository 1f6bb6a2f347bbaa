// Stand-in for NeoForge's ItemCapability: a named way to reach a handler on an item stack; one instance per name.
package net.neoforged.neoforge.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> BY_NAME = new ConcurrentHashMap<>();
    private final ResourceLocation name;

    private ItemCapability(ResourceLocation name) { this.name = name; }

    @SuppressWarnings("unchecked")
    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> type) {
        // The type argument is ignored here; NeoForge keeps it.
        return (ItemCapability<T, Void>) BY_NAME.computeIfAbsent(name, ItemCapability::new);
    }

    public ResourceLocation name() { return name; }
}
