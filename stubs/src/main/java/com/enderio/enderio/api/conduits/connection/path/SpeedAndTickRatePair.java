// Stand-in for Ender IO's SpeedAndTickRatePair: the slowest speed along a path, at the tick rate it was given for.
package com.enderio.enderio.api.conduits.connection.path;

public record SpeedAndTickRatePair(int speed, int tickRate) {
    /** The same throughput for a conduit that ticks every given number of ticks. */
    public int getAdjustedSpeed(int tickRate) { return speed * tickRate / this.tickRate; }
}
