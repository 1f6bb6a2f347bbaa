// Stand-in for Ender IO's EnergyConduit: energy moved per tick.
package com.enderio.enderio.content.conduits.type.energy;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.init.EIOConduitTypes;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public record EnergyConduit(int transferRatePerTick) implements Conduit<EnergyConduit, ConnectionConfig> {
    @Override
    public ConduitType<EnergyConduit, ConnectionConfig> type() { return EIOConduitTypes.ENERGY.get(); }

    @Override
    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        tooltipAdder.accept(Component.translatable("tooltip.enderio.conduit.energy.rate", transferRatePerTick));
    }
}
