// Stand-in for Ender IO's conduit item: a stack places the conduit in its CONDUIT component; its tooltip ends with the graph tick rate.
package com.enderio.enderio.content.conduits.bundle;

import com.enderio.enderio.api.EnderIODataComponents;
import com.enderio.enderio.api.conduits.Conduit;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ConduitBlockItem extends Item {
    public ConduitBlockItem() { super("conduit", 64); }

    public ItemStack stackOf(Holder<Conduit<?, ?>> conduit, int count) {
        ItemStack stack = new ItemStack(this, count);
        stack.set(EnderIODataComponents.CONDUIT, conduit);
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Holder<Conduit<?, ?>> conduit = stack.get(EnderIODataComponents.CONDUIT);
        conduit.value().addToTooltip(context, tooltip::add, flag);
        tooltip.add(Component.empty().append(Component.translatable("tooltip.enderio.conduit.graph_tick_rate",
                conduit.value().type().getTickRate(conduit)).withStyle(ChatFormatting.GRAY)));
    }
}
