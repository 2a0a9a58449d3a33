/*
 * Holds the app context and six lazily built, app-wide objects. Each is an ApiProvider selected by
 * an index, wrapped in Guava's memoize. The first get() builds the object, and every later get()
 * returns that same instance. ViewModelProvider reads playerProvider as a ChatService and
 * themeRepositoryProvider as a ThemeRepository.
 */
package app.actions2;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class SingletonComponent {
	public final android.content.Context module;
	public final Supplier settingsProvider;
	public final Supplier playerProvider;
	public final Supplier downloadProvider;
	public final Supplier cacheProvider;
	public final Supplier networkProvider;
	public final Supplier themeRepositoryProvider;
	public final SingletonComponent self = this;

	public SingletonComponent(android.content.Context module) {
		this.module = module;
		// Index mapping: settings 1, player 0, download 5, cache 4, network 3, theme 2; changing
		// an index changes which object a field returns.
		this.settingsProvider = Suppliers.memoize(new ApiProvider(this, 1)::get);
		this.playerProvider = Suppliers.memoize(new ApiProvider(this, 0)::get);
		this.downloadProvider = Suppliers.memoize(new ApiProvider(this, 5)::get);
		this.cacheProvider = Suppliers.memoize(new ApiProvider(this, 4)::get);
		this.networkProvider = Suppliers.memoize(new ApiProvider(this, 3)::get);
		this.themeRepositoryProvider = Suppliers.memoize(new ApiProvider(this, 2)::get);
	}
}
