/*
 * Checks the mod's registry of optimizer data for each conduit type. The first test registers
 * fresh ConduitType instances with ConduitExtData built from three or four functions, then reads
 * back resolveMaxSleep and isSleepEnabled. The second swaps in new data for the item type, runs an
 * item conduit in a TestWorld, and puts the previous data back in finally, so later tests see the
 * original item data.
 */
package com.cysaza.enderio_conduit_opt.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import static com.cysaza.enderio_conduit_opt.TestWorld.B;
import static com.cysaza.enderio_conduit_opt.TestWorld.connection;
import static com.cysaza.enderio_conduit_opt.TestWorld.node;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.network.ConduitNetworkImpl;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;
import com.enderio.enderio.init.EIOConduitTypes;
import com.cysaza.enderio_conduit_opt.TestWorld;

import java.io.IOException;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

import org.junit.jupiter.api.Test;

class EIOOptimizerAPITest {
    /**
     * Each call makes a new type object, so each registration below goes in under its own key.
     */
    private static ConduitType<ItemConduit, ItemConduitConnectionConfig> newType() {
        return new ConduitType<>(ItemConduit::networkTickRate, null, null);
    }

    @Test
    void maxSleepIsTheDefaultUnlessSuppliedAndNeverNegative() {
        // Never registered, yet it resolves to 40, the same as the three-argument data, which
        // supplies no max sleep.
        ConduitType<?, ?> unregistered = newType();
        ConduitType<?, ?> threeArgs = newType();
        ConduitType<?, ?> negative = newType();
        ConduitType<?, ?> positive = newType();
        EIOOptimizerAPI.register(threeArgs, new EIOOptimizerAPI.ConduitExtData(() -> true, holder -> 20, conduit -> 4L));
        EIOOptimizerAPI.register(negative, new EIOOptimizerAPI.ConduitExtData(() -> true, holder -> 20, conduit -> 4L, () -> -5));
        EIOOptimizerAPI.register(positive, new EIOOptimizerAPI.ConduitExtData(() -> true, holder -> 20, conduit -> 4L, () -> 25));

        assertEquals(40, EIOOptimizerAPI.resolveMaxSleep(unregistered));
        assertEquals(40, EIOOptimizerAPI.resolveMaxSleep(threeArgs));
        // A negative supplier resolves to 0, and a max sleep of 0 also makes isSleepEnabled false
        // for that type.
        assertEquals(0, EIOOptimizerAPI.resolveMaxSleep(negative));
        assertFalse(EIOOptimizerAPI.isSleepEnabled(negative));
        assertEquals(25, EIOOptimizerAPI.resolveMaxSleep(positive));
    }

    @Test
    void registeredDataIsWhatTheTickerAndSchedulingUse() throws IOException {
        EIOOptimizerAPI.ConduitExtData original = EIOOptimizerAPI.getData(EIOConduitTypes.ITEM.get());
        try {
            // Item data whose holder function returns 3 and whose max sleep is 0. The idle west
            // side is then rescheduled 3 ticks after tick 20, where StartTest sees 20 with the
            // default data.
            EIOOptimizerAPI.register(EIOConduitTypes.ITEM.get(), new EIOOptimizerAPI.ConduitExtData(() -> false, holder -> 3, conduit -> 4L, () -> 0));
            TestWorld world = new TestWorld();
            world.chest(WEST);
            Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
            ConduitBundleBlockEntity bundle = world.bundle(B, conduit);
            ConduitNetworkImpl network = world.network(conduit);
            network.addExtractConnection(DyeColor.RED, connection(bundle, WEST), List.of());
            world.tick(19);
            assertTrue(network.getTickableConduits().isEmpty());
            world.tick(1);
            assertEquals(20 + 3, node(bundle).getNextRunTime(WEST));
        } finally {
            // Runs even when an assertion fails, so other tests get the original item data back.
            EIOOptimizerAPI.register(EIOConduitTypes.ITEM.get(), original);
        }
    }
}
