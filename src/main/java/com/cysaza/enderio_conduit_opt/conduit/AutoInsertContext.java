package com.cysaza.enderio_conduit_opt.conduit;

/**
 * 基于 ThreadLocal 的上下文控制类，用于在特定操作（如自动插入导管时）强制绕过连接配置的检查。
 */
public class AutoInsertContext {
    /**
     * The ThreadLocal gives each thread its own flag, so setting it on one thread never changes
     * what another thread reads.
     */
    private static final ThreadLocal<Boolean> CONTEXT = new ThreadLocal<>();

    /**
     * 设置当前操作是否强制导管提取/插入。
     *
     * @param value true 表示强制操作，false 表示遵循默认规则
     */
    public static void set(boolean value) {
        CONTEXT.set(value);
    }

    /**
     * 清除上下文状态。
     * 建议在操作结束后调用 (例如配合 try-finally)，防止线程复用时出现状态污染。
     */
    public static void clear() {
        // Calling remove() rather than set(false) brings back the unset state, and
        // shouldForceInsert treats that state as true.
        CONTEXT.remove();
    }

    /**
     * 查询当前是否处于强制绕过导管限制的上下文。
     *
     * @return 如果未设置或明确设置为 true，返回 true；否则返回 false。
     */
    public static boolean shouldForceInsert() {
        Boolean val = CONTEXT.get();
        // 未调用 set 时 val 为 null，默认兜底为 true
        return val == null || val;
    }
}
