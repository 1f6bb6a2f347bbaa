/*
 * Returns a connection config with both insert and extract set to true. Item and fluid configs go
 * through their typed with-methods, and any other type goes through public methods found by
 * reflection.
 */
package com.cysaza.enderio_conduit_opt.conduit;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;

import java.lang.reflect.Method;

public class ConduitConfigHelper {
    /**
     * 强制同时开启插入和提取权限
     */
    public static ConnectionConfig forceInsert(ConnectionConfig config) {
        // 处理物品导管
        if (config instanceof ItemConduitConnectionConfig itemCfg) {
            return itemCfg.withIsInsert(true).withIsExtract(true);
        }
        // 处理流体导管
        else if (config instanceof FluidConduitConnectionConfig fluidCfg) {
            return fluidCfg.withIsInsert(true).withIsExtract(true);
        }

        // 其他导管类型：通过反射调用 withIsInsert / withIsExtract，失败时原样返回
        try {
            Method insertFunc = config.getClass().getMethod("withIsInsert", boolean.class);
            ConnectionConfig temp = (ConnectionConfig) insertFunc.invoke(config, true);

            // If withIsExtract is missing or any step throws, the original config is returned, not
            // the insert-only result; a null config also ends up in the catch and comes back as
            // null.
            Method extractFunc = temp.getClass().getMethod("withIsExtract", boolean.class);
            return (ConnectionConfig) extractFunc.invoke(temp, true);
        } catch (Exception e) {
            return config;
        }
    }
}
