package com.belrovel.airplaneotp.totp;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells its listener, on the main thread, how much of the current time step is left every refresh
 * period, and when a new step begins.
 */
public class TotpCountdownTask implements Runnable {

    public interface Listener {
        void onTotpCountdown(long millisRemaining);

        void onTotpCounterValueChanged();
    }

    private final TotpCounter mCounter;
    private final TotpClock mClock;
    /**
     * Delay between runs; each run posts itself once more.
     */
    private final long mRefreshMillis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    /**
     * -1 is never a step at or after the epoch, so the first run always reports a change.
     */
    private long mLastCounterValue = -1;
    private boolean mStopped;

    public TotpCountdownTask(TotpCounter counter, TotpClock clock, long refreshMillis) {
        mCounter = counter;
        mClock = clock;
        mRefreshMillis = refreshMillis;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Notifies the listener at once, then every refresh period until stop(). */
    public void startAndNotifyListener() {
        // This first run happens on the caller's thread; later ones run on the main thread.
        run();
    }

    public void stop() {
        mStopped = true;
        // Removing the callback drops the pending run; the flag keeps a run already under way from
        // posting again.
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mStopped) {
            return;
        }
        long now = mClock.currentTimeMillis();
        long value = mCounter.getValueAtTime(now / 1000);
        if (value != mLastCounterValue) {
            mLastCounterValue = value;
            if (mListener != null) {
                mListener.onTotpCounterValueChanged();
            }
        }
        if (mListener != null) {
            // Milliseconds until the next step starts. At 65,400 ms, step 2 ends at 90,000 ms,
            // leaving 24,600.
            mListener.onTotpCountdown(Utilities.secondsToMillis(mCounter.getValueStartTime(value + 1)) - now);
        }
        mHandler.postDelayed(this, mRefreshMillis);
    }
}
