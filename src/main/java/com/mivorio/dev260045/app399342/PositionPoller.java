package com.mivorio.dev260045.app399342;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main looper for the screens' elapsed time: from start() its task runs
 * at once and then every 500 ms until stop(). The task is a Callback, which also says whether to
 * go on, or a Runnable, which runs until stopped.
 */
public final class PositionPoller {
    /** One run of the task; false stops the timer. */
    public interface Callback {
        boolean update();
    }

    static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Callback callback;

    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A stop() from inside the task wins over its answer.
            if (callback.update() && running) {
                handler.postDelayed(this, INTERVAL_MS);
            } else {
                running = false;
            }
        }
    };

    public PositionPoller(Callback callback) {
        this.callback = callback;
    }

    public PositionPoller(final Runnable task) {
        this(new Callback() {
            @Override
            public boolean update() {
                task.run();
                return true;
            }
        });
    }

    /** Does nothing while the timer runs already. */
    public void start() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
