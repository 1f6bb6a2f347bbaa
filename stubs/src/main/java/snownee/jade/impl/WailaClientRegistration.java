// Stand-in for Jade's client side: keeps the registered block providers and builds the overlay of a looked-at block.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.config.IPluginConfig;

public class WailaClientRegistration implements IWailaClientRegistration {
    public static final WailaClientRegistration INSTANCE = new WailaClientRegistration();
    private final Map<IBlockComponentProvider, Class<? extends Block>> providers = new LinkedHashMap<>();

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        providers.put(provider, blockClass);
    }

    /** The overlay lines of every provider registered for the looked-at block's class. */
    public List<Component> overlay(BlockAccessor accessor) {
        List<Component> lines = new ArrayList<>();
        IPluginConfig config = new IPluginConfig() {};
        // Providers run in registration order with an empty config. Jade orders them by priority
        // and skips any the player has turned off.
        providers.forEach((provider, blockClass) -> {
            if (blockClass.isInstance(accessor.getBlock())) provider.appendTooltip(lines::add, accessor, config);
        });
        return lines;
    }
}
