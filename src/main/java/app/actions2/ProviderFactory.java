package app.actions2;

import injection.RetainedLifecycle;
import provider.ValueProvider;

public final class ProviderFactory implements ValueProvider {
	@Override
	public final Object get() {
		// Returns a new instance on every call. Sharing depends on the wrapper used in
		// ActivityComponent.
		return new RetainedLifecycle();
	}
}
