package app.actions2;

import builder.ComponentBuilder;
import chat.ChatEntryPoint;
import com.google.common.collect.ImmutableSet;
import component.InjectionComponent;
import factory.ViewModelFactoryArgs;
import injection.ViewModelFactoryEntry;
import themes.ThemeEntryPoint;

public final class ViewModelComponent implements ChatEntryPoint, ThemeEntryPoint, ViewModelFactoryEntry, dagger.hilt.android.internal.managers.h_2, InjectionComponent {
	public final SingletonComponent singletonComponent;
	public final ActivityComponent activityComponent;
	public final ViewModelComponent self;

	public ViewModelComponent(SingletonComponent singletonComponent, ActivityComponent activityComponent) {
		this.self = this;
		this.singletonComponent = singletonComponent;
		this.activityComponent = activityComponent;
	}

	/**
	 * Each call makes a new builder that carries both parent components.
	 */
	public final ViewModelFactoryArgs createViewModelFactory() {
		// Names of the view models this factory can create. The count, 2, must match the names
		// that follow.
		ImmutableSet set = ImmutableSet.n(2, "com.at.ui.chat.ChatViewModel", "com.at.ui.themes.ThemeViewModel");
		ComponentBuilder builder = new ComponentBuilder();
		builder.singletonComponent = this.singletonComponent;
		builder.activityComponent = this.activityComponent;
		return new ViewModelFactoryArgs(set, builder, 23);
	}
}
