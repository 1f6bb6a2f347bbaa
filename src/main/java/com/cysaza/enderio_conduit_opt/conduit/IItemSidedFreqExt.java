/*
 * Per-side extraction scheduling state: base frequency in ticks, next absolute run tick, current
 * backoff penalty, and whether the side moved items.
 */
package com.cysaza.enderio_conduit_opt.conduit;

public interface IItemSidedFreqExt {
    int enderio_opt$getFreq();
    void enderio_opt$setFreq(int freq);

    long enderio_opt$getNextRunTime();
    void enderio_opt$setNextRunTime(long time);

    int enderio_opt$getPenalty();
    void enderio_opt$setPenalty(int penalty);

    boolean enderio_opt$isSuccessful();
    void enderio_opt$setSuccessful(boolean successful);
}
