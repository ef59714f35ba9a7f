package com.mivorio.dev260045.app399342;

/**
 * Polls the elapsed time of Radio75020 while its poller runs. A position of -1 means the service
 * has none to report, and 0:00 is shown instead.
 */
final class Radio75020TickerCallback implements PositionPoller.Callback {
    final Radio75020 activity;

    Radio75020TickerCallback(Radio75020 radio75020) {
        this.activity = radio75020;
    }

    // The result follows serviceBound, so polling ends once the service is unbound.
    public final boolean update() {
        if (this.activity.serviceBound && this.activity.audioService != null) {
            int pos = this.activity.audioService.getPosition();
            if (pos != -1) {
                this.activity.setTimeText(TimeFormatter.format(pos));
            } else {
                this.activity.setTimeText("0:00");
            }
        } else {
            this.activity.setTimeText("0:00");
        }
        return this.activity.serviceBound;
    }
}
