/*
 * Provider that makes a new RetainedLifecycle on every get call, caching nothing.
 */
package app.actions2;

import javax.inject.Provider;

public final class ProviderFactory implements Provider {
	@Override
	public final Object get() {
		return new RetainedLifecycle();
	}
}
