package com.cysaza.enderio_conduit_opt.api;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;

import java.util.IdentityHashMap;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.core.Holder;

/**
 * 优化模组对外 API。
 *
 * <p>可通过 {@link #register} 为 EIO 管道类型注册扩展数据。</p>
 */
public class EIOOptimizerAPI {

    /**
     * 默认最大睡眠 tick 数 (sleepDelta 上限，2秒)
     */
    public static final int DEFAULT_MAX_SLEEP = 40;

    /**
     * 管道类型的扩展数据。
     *
     * @param isCustomFreqEnabled   是否启用自定义频率（配置开关）
     * @param defaultFreq           根据节点 Holder 读取管道默认 tick 频率
     * @param transferRateGetter    根据 Conduit 实例返回单次传输量
     * @param maxSleep              最大睡眠 tick 数。
     *                              返回值意义：
     *                              - null → 使用 DEFAULT_MAX_SLEEP
     *                              - 0 或负数 → 禁用睡眠
     *                              - 正整数 → 启用睡眠，且这是 delta 上限
     */
    public record ConduitExtData(
            Supplier<Boolean> isCustomFreqEnabled,
            Function<Holder<Conduit<?, ?>>, Integer> defaultFreq,
            Function<Conduit<?, ?>, Long> transferRateGetter,
            IntSupplier maxSleep
    ) {
        /**
         * 仅 3 参构造，等效于 maxSleep = null（使用 DEFAULT_MAX_SLEEP）。
         */
        public ConduitExtData(Supplier<Boolean> isCustomFreqEnabled,
                              Function<Holder<Conduit<?, ?>>, Integer> defaultFreq,
                              Function<Conduit<?, ?>, Long> transferRateGetter) {
            this(isCustomFreqEnabled, defaultFreq, transferRateGetter, null);
        }
    }

    /**
     * Keyed by identity because conduit types are registry singletons; a different instance with
     * equal content would not be found.
     */
    private static final IdentityHashMap<ConduitType<?, ?>, ConduitExtData> REGISTRY = new IdentityHashMap<>();

    /**
     * 为一个 EIO 管道类型注册扩展数据。
     */
    public static void register(ConduitType<?, ?> type, ConduitExtData data) {
        // A later registration for the same type replaces the earlier one.
        REGISTRY.put(type, data);
    }

    /**
     * 获取管道类型对应的扩展数据。
     */
    public static ConduitExtData getData(ConduitType<?, ?> type) {
        return REGISTRY.get(type);
    }

    /**
     * 获取该管道的最大睡眠 tick delta。
     *
     * <p>未注册或未提供 maxSleep 时返回 {@link #DEFAULT_MAX_SLEEP}；
     * 返回 0 表示禁用睡眠。</p>
     */
    public static int resolveMaxSleep(ConduitType<?, ?> type) {
        ConduitExtData data = REGISTRY.get(type);
        // A null maxSleep supplier (from the three-argument constructor) and an unregistered type
        // both yield the default of 40 ticks.
        if (data == null || data.maxSleep() == null) return DEFAULT_MAX_SLEEP;
        int value = data.maxSleep().getAsInt();
        // Clamps any negative value to 0, so callers only ever see 0 for disabled or a positive
        // cap.
        return value <= 0 ? 0 : value;
    }

    /**
     * 判断该管道是否启用了睡眠机制。
     */
    public static boolean isSleepEnabled(ConduitType<?, ?> type) {
        return resolveMaxSleep(type) > 0;
    }
}
