/*
 * Adds Jade tooltip lines for the conduit under the crosshair in a conduit bundle. It finds the
 * hit side and conduit, then looks up that conduit type's ConduitExtData. It starts from the
 * default tick interval and, when the type's custom switch is on, takes a positive per-side value
 * from IOptimizedNode instead. It then scales the per-transfer amount to one second. Energy
 * conduits get a rate line plus a fixed rate of 1, and other registered types get three lines.
 */
package com.cysaza.enderio_conduit_opt.compat.jade;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.init.EIOConduitTypes;
import com.mojang.datafixers.util.Pair;
import com.cysaza.enderio_conduit_opt.EnderConduitOptMod;
import com.cysaza.enderio_conduit_opt.api.EIOOptimizerAPI;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade 提示框追加管道传输量 + 当前频率统一 provider。
 *
 * <p>只要管道类型已通过 {@link EIOOptimizerAPI#register} 注册了扩展数据，
 * 这里就显示三条：</p>
 * <ul>
 *   <li>**每次传输**：单次传输量</li>
 *   <li>**每秒总量**：按该侧当前频率缩放得到 1 秒总量</li>
 *   <li>**当前频率**</li>
 * </ul>
 *
 * <p>能量管频率恒定 1，此时只显示有效传输速率和频率 1 两条。</p>
 */
class OptimizerJadeProvider implements IBlockComponentProvider {

    /**
     * The single shared instance that OptimizerJadePlugin registers.
     */
    public static final OptimizerJadeProvider INSTANCE = new OptimizerJadeProvider();

    /**
     * Identifies this provider to Jade, even though it handles every registered conduit type and
     * not only items.
     */
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(
            EnderConduitOptMod.MODID, "item_conduit_info");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // The plugin registers this provider for Block.class, so it runs for every block; anything
        // that is not a conduit bundle exits here.
        if (!(accessor.getBlockEntity() instanceof ConduitBundleBlockEntity bundle)) return;

        Pair<Direction, Holder<Conduit<?, ?>>> hit = bundle.getShape()
                .getConnectionFromHit(accessor.getPosition(), accessor.getHitResult());
        // Null when the hit point does not land on a conduit connection.
        if (hit == null) return;

        Direction side = hit.getFirst();
        Conduit<?, ?> hitConduit = hit.getSecond().value();
        EIOOptimizerAPI.ConduitExtData extData = EIOOptimizerAPI.getData(hitConduit.type());
        if (extData == null) return;  // 兜底：未注册则不显示

        int currentFreq = extData.defaultFreq().apply(hit.getSecond());
        if (extData.isCustomFreqEnabled().get() && bundle instanceof IOptimizedNode optNode) {
            int custom = optNode.getCustomFreq(side);
            // A custom value of 0 or below counts as unset and keeps the default interval.
            if (custom > 0) currentFreq = custom;
        }

        long singleTransfer = extData.transferRateGetter().apply(hitConduit);
        // With 20 ticks per second and currentFreq as ticks between transfers, 64 per transfer at
        // interval 3 gives 64 × 6.67 = 426.67, which floors to 426.
        long secondTransfer = (long) Math.floor(singleTransfer * (20.0 / currentFreq));

        // 文案键：物品管用 item，其余管道沿用 fluid
        String typeKey = (hitConduit.type() == EIOConduitTypes.ITEM.get()) ? "item" : "fluid";

        // 能量管：频率恒定 1，只显示有效传输速率
        if (hitConduit.type() == EIOConduitTypes.ENERGY.get()) {
            // The per-second line is skipped for energy. "%,d" inserts thousands separators, e.g.
            // 1,000,000.
            tooltip.add(Component.translatable(
                            "tooltip.enderio_conduit_opt.energy_effective_rate",
                            String.format("%,d", singleTransfer))
                    .withStyle(ChatFormatting.AQUA));
            // 能量管频率固定显示 1
            tooltip.add(Component.translatable(
                            "tooltip.enderio_conduit_opt.graph_tick_rate",
                            1)
                    .withStyle(ChatFormatting.AQUA));
            // Returning here keeps the generic three lines from also being added.
            return;
        }

        // For fluid and chemical types this resolves to keys such as
        // tooltip.enderio_conduit_opt.fluid_single.
        tooltip.add(Component.translatable(
                        "tooltip.enderio_conduit_opt." + typeKey + "_single",
                        String.format("%,d", singleTransfer))
                .withStyle(ChatFormatting.AQUA));
        // The per-second figure comes from the floored value computed above, so it can be below
        // the exact rate.
        tooltip.add(Component.translatable(
                        "tooltip.enderio_conduit_opt." + typeKey + "_second",
                        String.format("%,d", secondTransfer))
                .withStyle(ChatFormatting.AQUA));
        // 第三行：当前频率
        tooltip.add(Component.translatable(
                        "tooltip.enderio_conduit_opt.graph_tick_rate",
                        currentFreq)
                .withStyle(ChatFormatting.AQUA));
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
