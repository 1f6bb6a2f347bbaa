// Stand-in for NeoForge's BlockCapability: a named way to reach a handler on a block; one instance per name.
package net.neoforged.neoforge.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> BY_NAME = new ConcurrentHashMap<>();
    private final ResourceLocation name;

    private BlockCapability(ResourceLocation name) { this.name = name; }

    @SuppressWarnings("unchecked")
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> type) {
        // The type argument is ignored here; NeoForge keeps it.
        return (BlockCapability<T, Direction>) BY_NAME.computeIfAbsent(name, BlockCapability::new);
    }

    public ResourceLocation name() { return name; }
}
