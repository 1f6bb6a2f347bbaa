/*
 * Runs two end-to-end checks of the mod. The first calls the example entry point with a fresh run
 * folder, captures its standard output, and looks in it for the registered payloads, the
 * attachment type, optimizer data for each conduit type, a config value and the item counts after
 * 100 ticks. The second writes a server config, starts a TestWorld on it, and checks both the
 * values OptConfig loaded and the corrected file on disk. It then ticks one extracting chest
 * connection to see when the item conduit's west side is next scheduled.
 */
package com.cysaza.enderio_conduit_opt;

import static com.cysaza.enderio_conduit_opt.TestWorld.B;
import static com.cysaza.enderio_conduit_opt.TestWorld.connection;
import static com.cysaza.enderio_conduit_opt.TestWorld.node;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.content.conduits.network.ConduitNetworkImpl;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.cysaza.enderio_conduit_opt.config.OptConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

import org.junit.jupiter.api.Test;

import standin.Example;

class StartTest {
    @Test
    void exampleStartsTheModAndMovesItems() throws Exception {
        Path run = Files.createTempDirectory("run");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so every printed line is in the buffer when it is read after main
        // returns.
        System.setOut(new PrintStream(printed, true));
        try {
            Example.main(new String[] {run.toString()});
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        for (String line : List.of("payload enderio_conduit_opt:set_freq, version 1.1", "payload enderio_conduit_opt:toggle_auto_insert, version 1.1",
                "attachment type enderio_conduit_opt:auto_insert_mode", "enderio:item: optimizer data", "enderio:fluid: optimizer data",
                "enderio:energy: optimizer data", "enderio_modded_conduits:chemical: optimizer data", "itemMaxSleep = 40",
                "after 100 ticks: source 44, target 20")) {
            // The expected line is also the failure message, so a failed check names the line that
            // was absent.
            assertTrue(text.contains(line), line);
        }
    }

    @Test
    void serverConfigDrivesTheItemTickerAndIsCorrected() throws IOException {
        TestWorld world = new TestWorld("[General]", "enableItemCustomFrequency = false", "[Optimization]",
                "enableSmartSleepToggle = false", "itemMaxSleep = 0", "fluidMaxSleep = 5000");
        assertFalse(OptConfig.isItemCustomFreqEnabled);
        assertFalse(OptConfig.smartSleepToggleEnabled);
        assertEquals(0, OptConfig.itemMaxSleep);
        // The file asks for 5000, but the loaded value is 1200, and the next check shows the file
        // itself was rewritten with 1200.
        assertEquals(1200, OptConfig.fluidMaxSleep);
        assertTrue(Files.readString(world.runDir.resolve("serverconfig/enderio_conduit_opt-server.toml")).contains("fluidMaxSleep = 1200"));

        world.chest(WEST);
        Holder<Conduit<?, ?>> conduit = Holder.direct(new ItemConduit(4, 20));
        var bundle = world.bundle(B, conduit);
        ConduitNetworkImpl network = world.network(conduit);
        // The chest is empty and the connection has no insert paths, so the west side has nothing
        // to move when it runs.
        network.addExtractConnection(DyeColor.RED, connection(bundle, WEST), List.of());
        // The item conduit's rate is 20, and after 19 ticks its network has no tickable conduits
        // yet; the check after the 20th tick shows the side ran then.
        world.tick(19);
        assertTrue(network.getTickableConduits().isEmpty());
        world.tick(1);
        // With sleep off for items, an idle side waits just its frequency.
        assertEquals(20 + 20, node(bundle).getNextRunTime(WEST));
    }
}
