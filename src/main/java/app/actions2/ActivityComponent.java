package app.actions2;

import component.InjectionComponent;
import provider.CachedProvider;
import provider.ValueProvider;
import retained.RetainedComponentEntry;

public final class ActivityComponent implements RetainedComponentEntry, dagger.hilt.android.internal.managers.a_2, dagger.hilt.android.internal.managers.e_2, InjectionComponent {

	public final SingletonComponent singletonComponent;

	public final ValueProvider lazyProvider;

	public final ActivityComponent self;

	public ActivityComponent(SingletonComponent singletonComponent) {
		this.self = this;
		this.singletonComponent = singletonComponent;
		// The factory makes a new lifecycle on each call, so reuse relies on the CachedProvider
		// wrapper.
		this.lazyProvider = CachedProvider.of(new ProviderFactory());
	}

}
