package com.belrovel.airplaneotp.totp;

/**
 * Counts the time steps since the Unix epoch (RFC 6238): the step of a time is its seconds divided
 * by the step length.
 */
public class TotpCounter {

    private final long mTimeStep;

    public TotpCounter(long timeStepSeconds) {
        mTimeStep = timeStepSeconds;
    }

    /** Length of one step in seconds. */
    public long getTimeStep() {
        return mTimeStep;
    }

    public long getValueAtTime(long timeSeconds) {
        // Rounds down for non-negative times: 89 s with 30-second steps is step 2.
        return timeSeconds / mTimeStep;
    }

    /** Time in seconds at which the given step starts. */
    public long getValueStartTime(long value) {
        // Inverse of getValueAtTime at step starts: step 3 begins at 90 s.
        return value * mTimeStep;
    }
}
