package com.mivorio.dev260045.app399342;

/**
 * Ticks the elapsed time of Radio75019 while its PositionPoller runs. A position of -1 means the
 * service has none to report, and 0:00 is shown instead.
 */
final class TickerCallback implements PositionPoller.Callback {
    final Radio75019 activity;

    TickerCallback(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    public final boolean update() {
        if (this.activity.serviceBound) {
            int pos = this.activity.audioService.getPosition();
            if (pos != -1) {
                this.activity.setTimeText(TimeFormatter.format(pos));
            } else {
                this.activity.setTimeText("0:00");
            }
        } else {
            this.activity.setTimeText("0:00");
        }
        // The poller goes on while the service stays bound; onStop unbinds it.
        return this.activity.serviceBound;
    }
}
