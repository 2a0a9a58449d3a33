/*
 * Links the app-wide and activity-level components and builds the arguments for a view model
 * factory. The factory covers the chat and theme view models, and each call gives it a new
 * ComponentBuilder that carries both components.
 */
package app.actions2;

import com.google.common.collect.ImmutableSet;

public final class ViewModelComponent {
	public final SingletonComponent singletonComponent;
	public final ActivityComponent activityComponent;
	public final ViewModelComponent self;

	public ViewModelComponent(SingletonComponent singletonComponent, ActivityComponent activityComponent) {
		this.self = this;
		this.singletonComponent = singletonComponent;
		this.activityComponent = activityComponent;
	}

	/**
	 * Each call builds a new ComponentBuilder, so separate factories never share builder state.
	 */
	public final ViewModelFactoryArgs createViewModelFactory() {
		// Names of the view models this factory can create.
		ImmutableSet<String> set = ImmutableSet.of("com.at.ui.chat.ChatViewModel", "com.at.ui.themes.ThemeViewModel");
		ComponentBuilder builder = new ComponentBuilder();
		builder.singletonComponent = this.singletonComponent;
		builder.activityComponent = this.activityComponent;
		return new ViewModelFactoryArgs(set, builder);
	}
}
