// Stand-in for Minecraft's integrated server: loads the server configs at start and runs server ticks over one level.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import standin.Loader;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();

    public MinecraftServer(Path runDir) {
        Loader.loadServerConfigs(runDir);
    }

    public ServerLevel overworld() { return overworld; }

    public void tickServer() {
        overworld.tick();
        // No ServerTickEvent.Pre, which NeoForge also posts.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }
}
