// Stand-in for RxLife (com.rxjava.rxlife.RxLife, not served): the `.to(RxLife.to(owner))` form.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    /** Delivers on the main thread and disposes the subscription when the owner is destroyed. */
    public static <T> ObservableConverter<T, ObservableLife<T>> to(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
