// Stand-in for Ender IO's Conduit: one conduit (a type and its tier's rates) and its item tooltip lines.
package com.enderio.enderio.api.conduits;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public interface Conduit<T extends Conduit<T, C>, C extends ConnectionConfig> {
    ConduitType<T, C> type();

    void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag);
}
