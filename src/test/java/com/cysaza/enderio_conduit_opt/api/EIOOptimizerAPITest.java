package com.cysaza.enderio_conduit_opt.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;

import org.junit.jupiter.api.Test;

class EIOOptimizerAPITest {
    private static ConduitType<ItemConduit, ItemConduitConnectionConfig> newType() {
        return new ConduitType<>(ItemConduit::networkTickRate, null, null);
    }

    @Test
    void maxSleepIsTheDefaultUnlessSuppliedAndNeverNegative() {
        ConduitType<?, ?> unregistered = newType();
        ConduitType<?, ?> threeArgs = newType();
        ConduitType<?, ?> negative = newType();
        ConduitType<?, ?> positive = newType();
        EIOOptimizerAPI.register(threeArgs, new EIOOptimizerAPI.ConduitExtData(() -> true, holder -> 20, conduit -> 4L));
        EIOOptimizerAPI.register(negative, new EIOOptimizerAPI.ConduitExtData(() -> true, holder -> 20, conduit -> 4L, () -> -5));
        EIOOptimizerAPI.register(positive, new EIOOptimizerAPI.ConduitExtData(() -> true, holder -> 20, conduit -> 4L, () -> 25));

        assertEquals(40, EIOOptimizerAPI.resolveMaxSleep(unregistered));
        assertEquals(40, EIOOptimizerAPI.resolveMaxSleep(threeArgs));
        assertEquals(0, EIOOptimizerAPI.resolveMaxSleep(negative));
        assertFalse(EIOOptimizerAPI.isSleepEnabled(negative));
        assertEquals(25, EIOOptimizerAPI.resolveMaxSleep(positive));
    }
}
