/*
 * Creates one ViewModelProvider for each view model kind. Kind 0 gives chat and kind 1 gives
 * theme, matching the switch in ViewModelProvider.get.
 */
package app.actions2;

public final class ViewModelComponentBuilder {
	public final SingletonComponent singletonComponent;
	public final ViewModelProvider chatProvider;
	public final ViewModelProvider themeProvider;

	public ViewModelComponentBuilder(SingletonComponent singletonComponent, ActivityComponent activityComponent) {
		this.singletonComponent = singletonComponent;
		// Passing this lets the chat provider reach the singleton component through the builder;
		// the kind number chooses the branch in get.
		ViewModelProvider viewModelProvider = new ViewModelProvider(singletonComponent, this, 0);
		this.chatProvider = viewModelProvider;
		ViewModelProvider viewModelProvider2 = new ViewModelProvider(singletonComponent, this, 1);
		this.themeProvider = viewModelProvider2;
	}
}
