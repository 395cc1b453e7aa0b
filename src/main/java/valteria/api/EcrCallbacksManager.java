/*
 * Wraps a caller's EcrCallbacks in a new NativeEcrCallbacks and exposes its register call,
 * returning the native int code unconverted.
 */
package valteria.api;

import valteria.terminal.NativeEcrCallbacks;

public class EcrCallbacksManager {
	private final NativeEcrCallbacks callbacks;

	public EcrCallbacksManager(final EcrCallbacks callObj) {
		callbacks = new NativeEcrCallbacks();
		callbacks.setCallbacks(callObj);
	}

	public int register() {
		return callbacks.register();
	}
}
