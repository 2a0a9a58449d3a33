package app.actions2;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class ActivityComponent {

	public final SingletonComponent singletonComponent;

	public final Supplier lazyProvider;

	public final ActivityComponent self;

	public ActivityComponent(SingletonComponent singletonComponent) {
		this.self = this;
		this.singletonComponent = singletonComponent;
		// The factory makes a new lifecycle on each call, so reuse relies on the memoizing
		// wrapper.
		this.lazyProvider = Suppliers.memoize(new ProviderFactory()::get);
	}

}
