/*
 * Declares getters and setters keyed by Direction for a node's next run time, penalty, custom
 * frequency, math-split flag, last slot and sleep-disabled flag. It also declares penalty, success
 * and awake queries keyed by BlockPos, and a call that clears the sleep cache.
 */
package com.cysaza.enderio_conduit_opt.conduit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public interface IOptimizedNode {
    long getNextRunTime(Direction dir);

    void resetPenalty(Direction dir);

    void markSuccessful(Direction dir);

    void addPenalty(Direction dir);

    int getPenalty(Direction dir);

    void setPenalty(Direction dir, int penalty);

    void setNextRunTime(Direction dir, long time);

    int getCustomFreq(Direction dir);

    void setCustomFreq(Direction dir, int value);

    boolean isMathSplit(Direction dir);

    void setMathSplit(Direction dir, boolean value);

    void markDestPenalty(BlockPos pos);

    void markDestSuccess(BlockPos pos);

    boolean isDestAwake(BlockPos pos);

    void clearSleepCache();

    int getLastSlot(Direction dir);

    void setLastSlot(Direction dir, int slot);

    boolean isSleepDisabled(Direction dir);

    void setSleepDisabled(Direction dir, boolean value);
}
