package com.cysaza.enderio_conduit_opt.capability;

import com.cysaza.enderio_conduit_opt.EnderConduitOptMod;
import com.cysaza.enderio_conduit_opt.network.ECOProtocol;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;

/**
 * Listens on the Forge event bus for attachment, respawn cloning and login, and on the mod bus for
 * capability registration.
 */
@Mod.EventBusSubscriber(modid = "enderio_conduit_opt")
public class ECOCapabilities {

    public static final Capability<IAutoInsertPref> AUTO_INSERT_PREF =
            CapabilityManager.get(new CapabilityToken<>() {});

    public static final ResourceLocation PREF_ID = new ResourceLocation("enderio_conduit_opt", "auto_insert_pref");

    static {
        // RegisterCapabilitiesEvent is a mod bus event, so the Forge bus subscription never sees it.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ECOCapabilities::registerCaps);
    }

    @SubscribeEvent
    public static void registerCaps(RegisterCapabilitiesEvent event) {
        // The interface must be registered here so that AUTO_INSERT_PREF resolves to a working
        // capability.
        event.register(IAutoInsertPref.class);
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the preference; other entities never carry it, so lookups on them come
        // back empty.
        if (event.getObject() instanceof Player) {
            event.addCapability(PREF_ID, new AutoInsertPrefProvider());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Every clone, after death or on return from the End, carries the stored flag over to the
        // new player entity; the original's capabilities are already invalidated, so they are
        // revived for the copy and invalidated again after it.
        event.getOriginal().reviveCaps();
        // Either side may lack the capability, in which case ifPresent skips the copy and the
        // new player keeps the default.
        event.getOriginal().getCapability(AUTO_INSERT_PREF).ifPresent(oldStore ->
                event.getEntity().getCapability(AUTO_INSERT_PREF).ifPresent(newStore ->
                        newStore.setAutoInsertEnabled(oldStore.isAutoInsertEnabled())
                )
        );
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the server-side flag to the joining client so its local copy matches the stored
        // preference.
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(AUTO_INSERT_PREF).ifPresent(pref ->
                    EnderConduitOptMod.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new ECOProtocol.S2CSyncAutoInsert(pref.isAutoInsertEnabled())
                    )
            );
        }
    }
}
