/*
 * Checks the tooltip lines of conduit items and the Jade overlay for a bundle being looked at. The
 * tooltip helper builds a one-item conduit stack and reads its tooltip for whichever player the
 * client is connected to. Its output therefore depends on whether a TestWorld has just connected a
 * player or a test has connected null, and on whether Shift is held. The overlay helper builds a
 * fresh world with a chest west of a bundle, sets the west side's custom frequency through the
 * mod's node interface on the bundle entity, and asks Jade's client registration for the lines at
 * a hit on the bundle's west part.
 */
package com.cysaza.enderio_conduit_opt;

import static com.cysaza.enderio_conduit_opt.TestWorld.B;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.type.energy.EnergyConduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.init.EIOBlocks;
import com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduit;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import snownee.jade.api.BlockAccessor;
import snownee.jade.impl.WailaClientRegistration;

/** Conduit item tooltips and the Jade overlay of a looked-at conduit. */
class TooltipTest {
    private static List<String> tooltip(Conduit<?, ?> conduit) {
        List<Component> lines = EIOBlocks.CONDUIT_ITEM.stackOf(Holder.direct(conduit), 1)
                .getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    /** What Jade shows looking at the west side of a bundle holding the conduit. */
    private static List<String> overlay(Conduit<?, ?> conduit, int customFrequency) throws IOException {
        TestWorld world = new TestWorld();
        world.chest(WEST);
        // The bundle entity itself is cast to the node interface, and the custom frequency is set
        // through it.
        IOptimizedNode sides = (IOptimizedNode) world.bundle(B, Holder.direct(conduit));
        // A value of -1 leaves the conduit's own rate in place, as the fluid case below shows with
        // every 5 ticks.
        sides.setCustomFreq(WEST, customFrequency);
        // x 0.1 lies in the west part of block B, so the hit is on the bundle's west side.
        BlockHitResult hit = new BlockHitResult(new Vec3(0.1, 64.5, 0.5), B);
        return WailaClientRegistration.INSTANCE.overlay(new BlockAccessor(world.level, hit)).stream().map(Component::getString).toList();
    }

    @Test
    void conduitTooltipSwapsTheGraphTickRateForTheAutoInsertState() throws IOException {
        // This world is made only so the client is connected to a player, which the item tooltip
        // needs for its auto insert lines.
        new TestWorld();
        // 4 items every 10 ticks is 4 × 20 / 10 = 8 a second. With a player connected, the item
        // tooltip also shows the auto insert state and its key hint.
        assertEquals(List.of("conduit", "Per transfer: 4 items", "Per second: 8 items", "Auto insert: ON",
                "Press [Shift + C] to toggle auto insert"), tooltip(new ItemConduit(4, 10)));
        assertEquals(List.of("conduit", "FE per tick: 1000", "Graph tick rate: 5"), tooltip(new EnergyConduit(1000)));
        // With no player connected, the fluid tooltip has no extra lines; 100 mB every 5 ticks is
        // 400 mB a second.
        Minecraft.getInstance().connect(null);
        assertEquals(List.of("conduit", "Per transfer: 100 mB", "Per second: 400 mB"), tooltip(new FluidConduit(100)));
    }

    @Test
    void tickRateLineShowsOnlyWithShift() throws IOException {
        Minecraft.getInstance().connect(null);
        // Shift is released in finally, so later tests see the key up.
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
        try {
            // 1000 mB every 5 ticks is 4,000 mB a second, and the frequency line appears only
            // while Shift is held.
            assertEquals(List.of("conduit", "Per transfer: 1,000 mB", "Per second: 4,000 mB", "Frequency: every 5 ticks"),
                    tooltip(new ChemicalConduit(1000)));
            assertEquals("Frequency: every 10 ticks", tooltip(new ItemConduit(4, 10)).get(3));
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
        }
    }

    @Test
    void jadeShowsRatesAndTheCurrentFrequency() throws IOException {
        // 64 items every 8 ticks is 64 × 20 / 8 = 160 a second, so the custom 8 replaces the
        // conduit's own 20.
        assertEquals(List.of("Per transfer: 64 items", "Per second: 160 items", "Frequency: every 8 ticks"), overlay(new ItemConduit(64, 20), 8));
        assertEquals(List.of("Per transfer: 50 mB", "Per second: 200 mB", "Frequency: every 5 ticks"), overlay(new FluidConduit(50), -1));
        // Energy shows an effective FE/t rate and "every 1 ticks", even with 8 set.
        assertEquals(List.of("Effective rate: 1,000 FE/t", "Frequency: every 1 ticks"), overlay(new EnergyConduit(1000), 8));
        TestWorld world = new TestWorld();
        world.chest(WEST);
        BlockHitResult chest = new BlockHitResult(new Vec3(-0.5, 64.5, 0.5), B.relative(WEST));
        // A hit on the chest west of B gives no overlay lines at all.
        assertEquals(List.of(), WailaClientRegistration.INSTANCE.overlay(new BlockAccessor(world.level, chest)));
    }
}
