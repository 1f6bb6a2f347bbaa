/*
 * Defines the mod's settings as a NeoForge config spec and mirrors them into plain static fields.
 * The static block builds two sections and then builds SPEC: General holds three booleans for
 * custom extraction frequency, one per conduit type, and Optimization holds the smart-sleep toggle
 * and three maximum sleep times in ticks. onConfigLoad copies every value into the cached fields
 * whenever this spec loads or reloads, so other code reads fields instead of calling get().
 */
package com.cysaza.enderio_conduit_opt.config;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Registers the static onConfigLoad handler on the event bus for this mod id, which keeps the
 * cached fields in step with the file.
 */
@EventBusSubscriber(modid = "enderio_conduit_opt")
public class OptConfig {
    /**
     * Used only inside the static block. Each define lands in the section last pushed and not yet
     * popped, so the push/pop order decides where a key sits in the file.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Assigned last in the static block, after every value is defined; onConfigLoad compares event
     * configs against it by identity.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_ITEM_CUSTOM_FREQUENCY;
    public static final ModConfigSpec.BooleanValue ENABLE_FLUID_CUSTOM_FREQUENCY;
    public static final ModConfigSpec.BooleanValue ENABLE_CHEMICAL_CUSTOM_FREQUENCY;

    // 缓存读取到的配置开关值（配置加载后快速获取开关状态，避免频繁调用 .get()）
    public static boolean isItemCustomFreqEnabled = true;
    /**
     * Starts at true, matching the defined default, so code that reads these before the first load
     * behaves as if the file held defaults.
     */
    public static boolean isFluidCustomFreqEnabled = true;
    public static boolean isChemicalCustomFreqEnabled = true;

    public static final ModConfigSpec.BooleanValue SMART_SLEEP_TOGGLE;
    public static final ModConfigSpec.IntValue ITEM_MAX_SLEEP;
    public static final ModConfigSpec.IntValue FLUID_MAX_SLEEP;
    public static final ModConfigSpec.IntValue CHEMICAL_MAX_SLEEP;

    // 缓存读取到的配置值
    public static int itemMaxSleep = 40;
    /**
     * Starts at 40, the defineInRange default; the spec allows 0 to 1200, and 0 means that conduit
     * type never sleeps.
     */
    public static int fluidMaxSleep = 40;
    public static int chemicalMaxSleep = 40;

    // 智能休眠开关显示的缓存，true = GUI 显示智能休眠开关
    // false = GUI 不显示开关，所有连接面始终开启智能休眠
    public static boolean smartSleepToggleEnabled = true;

    static {
        // Opens the General section. The pop below must run before Optimization is pushed, or
        // those keys would nest inside General.
        BUILDER.push("General");

        // The comment text for this key is picked once from the JVM default locale, so a
        // Chinese-language machine gets the Chinese lines.
        ENABLE_ITEM_CUSTOM_FREQUENCY = BUILDER
                .comment(ConfigUtil.localized(
                        new String[]{
                                "Enable custom extraction frequency for Item Conduits (1-200 ticks)."
                        },
                        new String[]{
                                "是否允许玩家自定义【物品导管】的抽取频率（1~200 tick）。"
                        }
                ))
                .define("enableItemCustomFrequency", true);

        ENABLE_FLUID_CUSTOM_FREQUENCY = BUILDER
                .comment(ConfigUtil.localized(
                        new String[]{
                                "Enable custom extraction frequency for Fluid Conduits (1-200 ticks)."
                        },
                        new String[]{
                                "是否允许玩家自定义【流体导管】的抽取频率（1~200 tick）。"
                        }
                ))
                .define("enableFluidCustomFrequency", true);

        ENABLE_CHEMICAL_CUSTOM_FREQUENCY = BUILDER
                .comment(ConfigUtil.localized(
                        new String[]{
                                "Enable custom extraction frequency for Chemical Conduits (1-200 ticks)."
                        },
                        new String[]{
                                "是否允许玩家自定义【化学品导管】的抽取频率（1~200 tick）。"
                        }
                ))
                .define("enableChemicalCustomFrequency", true);

        BUILDER.pop();

        BUILDER.push("Optimization");

        SMART_SLEEP_TOGGLE = BUILDER
                .comment(ConfigUtil.localized(
                        new String[]{
                                "Show the Smart Sleep toggle in the pipe GUI. [true / false]",
                                "When disabled, the toggle disappears from the GUI and smart sleep is always ON for every connection.",
                                "Note: if a pipe type's max sleep time is set to 0, that type never sleeps regardless of this setting."
                        },
                        new String[]{
                                "是否在管道 GUI 中显示【智能休眠】开关。 [true / false]",
                                "关闭后，GUI 中的智能休眠开关完全消失，所有连接面默认开启智能休眠。",
                                "注意：若某管道类型的最大休眠时间配置为 0，则该类型永远不进入休眠，与此项无关。"
                        }
                ))
                .define("enableSmartSleepToggle", true);

        // Default 40 ticks, allowed range 0 to 1200; the fluid and chemical limits use the same
        // bounds.
        ITEM_MAX_SLEEP = BUILDER
                .comment(ConfigUtil.localized(
                        new String[]{
                                "Max sleep ticks for Item Conduits when empty/full. 0 = disable sleep for this conduit type."
                        },
                        new String[]{
                                "物品导管在空/满时的最大休眠时间（tick）。0 = 关闭该类型休眠。"
                        }
                ))
                .defineInRange("itemMaxSleep", 40, 0, 1200);

        FLUID_MAX_SLEEP = BUILDER
                .comment(ConfigUtil.localized(
                        new String[]{
                                "Max sleep ticks for Fluid Conduits when empty/full. 0 = disable sleep for this conduit type."
                        },
                        new String[]{
                                "流体导管在空/满时的最大休眠时间（tick）。0 = 关闭该类型休眠。"
                        }
                ))
                .defineInRange("fluidMaxSleep", 40, 0, 1200);

        CHEMICAL_MAX_SLEEP = BUILDER
                .comment(ConfigUtil.localized(
                        new String[]{
                                "Max sleep ticks for Chemical Conduits when empty/full. 0 = disable sleep for this conduit type."
                        },
                        new String[]{
                                "化学品导管在空/满时的最大休眠时间（tick）。0 = 关闭该类型休眠。"
                        }
                ))
                .defineInRange("chemicalMaxSleep", 40, 0, 1200);

        BUILDER.pop();

        // Only values defined before this call belong to SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * 在配置文件加载或更新到内存时触发（卸载时忽略）。
     * 将自定义频率的开关、智能休眠开关显示和最大休眠时间从 ModConfigSpec 中缓存到静态变量。
     */
    @SubscribeEvent
    public static void onConfigLoad(final ModConfigEvent event) {
        // Unloading events are skipped, so the cached fields keep their last values instead of
        // being read from a config that is going away.
        if (event instanceof ModConfigEvent.Unloading) return;

        // Events for other configs can reach this handler, so only those carrying this exact spec
        // refresh the caches.
        if (event.getConfig().getSpec() == SPEC) {
            isItemCustomFreqEnabled = ENABLE_ITEM_CUSTOM_FREQUENCY.get();
            isFluidCustomFreqEnabled = ENABLE_FLUID_CUSTOM_FREQUENCY.get();
            isChemicalCustomFreqEnabled = ENABLE_CHEMICAL_CUSTOM_FREQUENCY.get();
            itemMaxSleep = ITEM_MAX_SLEEP.get();
            fluidMaxSleep = FLUID_MAX_SLEEP.get();
            chemicalMaxSleep = CHEMICAL_MAX_SLEEP.get();
            smartSleepToggleEnabled = SMART_SLEEP_TOGGLE.get();
        }
    }
}
