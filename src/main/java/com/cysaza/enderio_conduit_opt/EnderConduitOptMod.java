/*
 * Bootstraps the mod. The constructor hooks attachment registration, the static payload listener,
 * common setup and the server config onto the mod event bus. During common setup, the item, fluid
 * and energy conduit types each get a ConduitExtData record in EIOOptimizerAPI. At most one
 * chemical type, found by reflection, gets one too. The record's lambdas read OptConfig fields
 * each time they are called, so later config changes take effect without registering again.
 */
package com.cysaza.enderio_conduit_opt;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.content.conduits.type.energy.EnergyConduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.init.EIOConduitTypes;
import com.mojang.logging.LogUtils;
import com.cysaza.enderio_conduit_opt.api.EIOOptimizerAPI;
import com.cysaza.enderio_conduit_opt.attachment.ConduitAttachments;
import com.cysaza.enderio_conduit_opt.config.OptConfig;
import com.cysaza.enderio_conduit_opt.network.ServerboundSetFreqPacket;
import com.cysaza.enderio_conduit_opt.network.ServerboundToggleAutoInsertPacket;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(EnderConduitOptMod.MODID)
public class EnderConduitOptMod {
    public static final String MODID = "enderio_conduit_opt";
    public static final Logger LOGGER = LogUtils.getLogger();

    public EnderConduitOptMod(IEventBus modEventBus, ModContainer modContainer) {
        // Hands the DeferredRegister to the mod bus so the Supplier fields in ConduitAttachments
        // become resolvable once registries are built.
        ConduitAttachments.ATTACHMENT_TYPES.register(modEventBus);
        // Registering the class object rather than an instance makes the bus pick up static
        // @SubscribeEvent methods, which is how registerPayloads gets called.
        modEventBus.register(EnderConduitOptMod.class);
        modEventBus.addListener(this::commonSetup);
        // SERVER type, so the OptConfig values read by the lambdas below come from the server-side
        // config.
        modContainer.registerConfig(ModConfig.Type.SERVER, OptConfig.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The casts in the lambdas hold because this entry is keyed to the item type. Item
        // conduits report their amount per cycle, while fluid and energy conduits report it per
        // tick.
        EIOOptimizerAPI.register(EIOConduitTypes.ITEM.get(), new EIOOptimizerAPI.ConduitExtData(
                () -> OptConfig.isItemCustomFreqEnabled,
                (holder) -> ((ItemConduit) holder.value()).networkTickRate(),
                (conduit) -> (long) ((ItemConduit) conduit).transferRatePerCycle(),
                () -> OptConfig.itemMaxSleep
        ));

        EIOOptimizerAPI.register(EIOConduitTypes.FLUID.get(), new EIOOptimizerAPI.ConduitExtData(
                () -> OptConfig.isFluidCustomFreqEnabled,
                (holder) -> holder.value().type().getTickRate(holder),
                (conduit) -> (long) ((FluidConduit) conduit).transferRatePerTick(),
                () -> OptConfig.fluidMaxSleep
        ));

        // Uses the three-argument constructor, so maxSleep is null and resolveMaxSleep returns
        // DEFAULT_MAX_SLEEP (40) for energy. Custom frequency is off, and the default frequency is
        // fixed at 1.
        EIOOptimizerAPI.register(EIOConduitTypes.ENERGY.get(), new EIOOptimizerAPI.ConduitExtData(
                () -> false, // 能量管禁用跳频
                (holder) -> 1,
                (conduit) -> (long) ((EnergyConduit) conduit).transferRatePerTick()
        ));

        // 化学管兼容
        // 遍历注册表，找到第一个路径包含 chemical 的模组管类型并进行注册
        try {
            // Throws when the chemical conduit class is absent, which jumps to the outer catch and
            // registers nothing.
            Class<?> chemClass = Class.forName("com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduit");
            // The Method is looked up once and captured by the lambda, so each transfer-rate query
            // only pays for the invoke.
            Method transferMethod = chemClass.getMethod("transferRatePerTick");

            for (ConduitType<?, ?> type : EnderIORegistries.CONDUIT_TYPE) {
                ResourceLocation id = EnderIORegistries.CONDUIT_TYPE.getKey(type);
                // getKey can return null for a type with no registry key, hence the check before
                // reading the path.
                if (id != null && id.getPath().contains("chemical")) {
                    EIOOptimizerAPI.register(type, new EIOOptimizerAPI.ConduitExtData(
                            () -> OptConfig.isChemicalCustomFreqEnabled,
                            (holder) -> holder.value().type().getTickRate(holder),
                            (conduit) -> {
                                try {
                                    // invoke returns Object and the cast unboxes it as a Long. Any
                                    // reflective failure, or a result that is not a Long, makes
                                    // the getter report 0.
                                    return (long) transferMethod.invoke(conduit);
                                } catch (Exception e) {
                                    return 0L;
                                }
                            },
                            () -> OptConfig.chemicalMaxSleep
                    ));
                    // Stops at the first match, so any further types whose path contains chemical
                    // stay unregistered.
                    break;
                }
            }
        } catch (Throwable e) {
            // 模组没安 静默跳过
        }
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both serverbound payloads share this version string during network negotiation.
        final PayloadRegistrar registrar = event.registrar(MODID).versioned("1.1");
        registrar.playToServer(
                        ServerboundSetFreqPacket.TYPE,
                        ServerboundSetFreqPacket.STREAM_CODEC,
                        (payload, context) -> ServerboundSetFreqPacket.handle(payload, context)
                )
                .playToServer(
                        ServerboundToggleAutoInsertPacket.TYPE,
                        ServerboundToggleAutoInsertPacket.STREAM_CODEC,
                        (payload, context) -> ServerboundToggleAutoInsertPacket.handle(payload, context)
                );
    }
}
