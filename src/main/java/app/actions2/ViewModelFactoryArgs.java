package app.actions2;

import androidx.lifecycle.ViewModel;

import java.util.Set;

/**
 * The view model factory of an activity: a class whose name is in keys is made by the provider of
 * a newly built component (chat or theme); any other class is refused.
 */
public final class ViewModelFactoryArgs implements androidx.lifecycle.ViewModelProvider.Factory {
	public final Set<String> keys;
	public final ComponentBuilder builder;

	public ViewModelFactoryArgs(Set<String> keys, ComponentBuilder builder) {
		this.keys = keys;
		this.builder = builder;
	}

	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {
		String name = modelClass.getName();
		if (!keys.contains(name)) {
			throw new IllegalArgumentException("No provider for view model " + name);
		}
		ViewModelComponentBuilder component = builder.build();
		ViewModelProvider provider = name.equals("com.at.ui.chat.ChatViewModel") ? component.chatProvider : component.themeProvider;
		return modelClass.cast(provider.get());
	}
}
