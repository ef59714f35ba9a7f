package com.mivorio.dev260045.app399342;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class ServiceBinder extends Binder {
    private WeakReference<Object> reference;
    private String tag;

    public ServiceBinder(Object service) {
        this.tag = "LocalBinder";
        // Held weakly, so getService() returns null once the service has been garbage collected.
        this.reference = new WeakReference<>(service);
    }

    public final Object getService() {
        return this.reference.get();
    }
}
