// Stand-in for Ender IO's ItemConduit: items moved per cycle, and how often its network ticks.
package com.enderio.enderio.content.conduits.type.item;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.path.PathProperty;
import com.enderio.enderio.api.conduits.connection.path.SpeedAndTickRatePair;
import com.enderio.enderio.init.EIOConduitTypes;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public record ItemConduit(int transferRatePerCycle, int networkTickRate) implements Conduit<ItemConduit, ItemConduitConnectionConfig> {
    /** The slowest conduit's speed along a path, and the tick rate it moves at. */
    public static final PathProperty<SpeedAndTickRatePair> PATH_SPEED_AND_TICK_RATE = new PathProperty<>("speed_and_tick_rate");

    @Override
    public ConduitType<ItemConduit, ItemConduitConnectionConfig> type() { return EIOConduitTypes.ITEM.get(); }

    @Override
    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        tooltipAdder.accept(Component.translatable("tooltip.enderio.conduit.item.rate", transferRatePerCycle));
    }
}
