/*
 * Hands a same-process client the service object itself instead of an IPC interface. Clients call
 * serviceReference.get(), which returns null once the service has been collected.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that a local service returns from onBind. A client in the same process takes the service
 * itself from serviceReference. The reference is weak, so a client holding the binder does not
 * keep a destroyed service alive.
 */
public class LocalBinder<T> extends Binder {
	public final WeakReference<T> serviceReference;

	public LocalBinder(T service) {
		serviceReference = new WeakReference<>(service);
	}
}
