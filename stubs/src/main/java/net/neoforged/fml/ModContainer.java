// Stand-in for NeoForge's ModContainer: a loaded mod and the configs it registered.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    /** Server configs are named <modid>-server.toml and read when a server starts. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml"));
    }

    public List<ModConfig> getConfigs() { return configs; }
}
