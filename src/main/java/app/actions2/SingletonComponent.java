package app.actions2;

import component.InjectionComponent;
import provider.CachedProvider;
import provider.ValueProvider;
import singleton.SingletonEntry;

public final class SingletonComponent implements AppEntryPoint, SingletonEntry, dagger.hilt.android.internal.managers.c_2, InjectionComponent {
	public final androidx.compose.ui.platform.p0_2 module;
	public final ValueProvider settingsProvider;
	public final ValueProvider playerProvider;
	public final ValueProvider downloadProvider;
	public final ValueProvider cacheProvider;
	public final ValueProvider networkProvider;
	public final ValueProvider themeRepositoryProvider;
	public final SingletonComponent self = this;

	public SingletonComponent(androidx.compose.ui.platform.p0_2 module) {
		this.module = module;
		// Each index picks what ApiProvider builds. Keep each index paired with its field. Each
		// provider is wrapped for caching.
		this.settingsProvider = CachedProvider.of(new ApiProvider(this, 1));
		this.playerProvider = CachedProvider.of(new ApiProvider(this, 0));
		this.downloadProvider = CachedProvider.of(new ApiProvider(this, 5));
		this.cacheProvider = CachedProvider.of(new ApiProvider(this, 4));
		this.networkProvider = CachedProvider.of(new ApiProvider(this, 3));
		this.themeRepositoryProvider = CachedProvider.of(new ApiProvider(this, 2));
	}
}
