package app.actions2;

/**
 * Carries the two parent components from which each view model's component is built. Both fields
 * are set by ViewModelComponent before the builder is used.
 */
public final class ComponentBuilder {
	public SingletonComponent singletonComponent;
	public ActivityComponent activityComponent;

	/**
	 * Each call makes a new component, so each view model gets its own providers.
	 */
	public final ViewModelComponentBuilder build() {
		return new ViewModelComponentBuilder(singletonComponent, activityComponent);
	}
}
