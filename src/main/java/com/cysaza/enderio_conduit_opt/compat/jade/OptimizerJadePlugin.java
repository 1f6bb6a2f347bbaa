package com.cysaza.enderio_conduit_opt.compat.jade;

import net.minecraft.world.level.block.Block;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade 客户端插件。向 Jade 注册 {@link OptimizerJadeProvider}，
 * 为 EIO ConduitBundle 显示"每次传输量 / 每秒总量 / 当前频率"。
 */
@WailaPlugin
public class OptimizerJadePlugin implements IWailaPlugin {

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Registered against Block so every block is considered; the provider itself filters to
        // conduit bundles.
        registration.registerBlockComponent(OptimizerJadeProvider.INSTANCE, Block.class);
    }
}
