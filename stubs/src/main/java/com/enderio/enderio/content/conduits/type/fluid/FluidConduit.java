// Stand-in for Ender IO's FluidConduit: millibuckets moved per tick.
package com.enderio.enderio.content.conduits.type.fluid;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.path.PathProperty;
import com.enderio.enderio.init.EIOConduitTypes;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public record FluidConduit(int transferRatePerTick) implements Conduit<FluidConduit, FluidConduitConnectionConfig> {
    /** The most a path carries in one network tick. */
    public static final PathProperty<Integer> PATH_MAX_TRANSFER_RATE = new PathProperty<>("fluid_max_transfer_rate");

    @Override
    public ConduitType<FluidConduit, FluidConduitConnectionConfig> type() { return EIOConduitTypes.FLUID.get(); }

    @Override
    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        tooltipAdder.accept(Component.translatable("tooltip.enderio.conduit.fluid.rate", transferRatePerTick));
    }
}
