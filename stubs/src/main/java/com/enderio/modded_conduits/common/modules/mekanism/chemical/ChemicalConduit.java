// Stand-in for Ender IO's modded chemical conduit (Mekanism): chemical moved per tick; its type registers when this class loads.
package com.enderio.modded_conduits.common.modules.mekanism.chemical;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.path.PathProperty;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public record ChemicalConduit(long transferRatePerTick) implements Conduit<ChemicalConduit, ChemicalConduitConnectionConfig> {
    public static final ConduitType<ChemicalConduit, ChemicalConduitConnectionConfig> TYPE = EnderIORegistries.CONDUIT_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("enderio_modded_conduits", "chemical"),
            new ConduitType<>(conduit -> 5, new ChemicalTicker(), new ChemicalConduitConnectionConfig(false, false)));
    /** The most a path carries in one network tick. */
    public static final PathProperty<Long> PATH_MAX_TRANSFER_RATE = new PathProperty<>("chemical_max_transfer_rate");

    @Override
    public ConduitType<ChemicalConduit, ChemicalConduitConnectionConfig> type() { return TYPE; }

    @Override
    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        tooltipAdder.accept(Component.translatable("tooltip.enderio.conduit.chemical.rate", transferRatePerTick));
    }
}
