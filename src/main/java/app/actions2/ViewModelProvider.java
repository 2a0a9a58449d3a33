/*
 * Builds chat or theme view models on demand, choosing by the kind number. Kind 0 takes the
 * memoized ChatService from playerProvider and wraps it in a holder and a repository. It then
 * requires a non-null context. Kind 1 takes the memoized ThemeRepository. Each get call returns a
 * new view model, while the service and repository underneath are shared. Any other kind throws
 * AssertionError.
 */
package app.actions2;

import android.content.Context;

import app.chat.ChatRepository;
import app.chat.ChatService;
import app.chat.ChatServiceHolder;
import javax.inject.Provider;
import app.themes.ThemeRepository;

import com.at.ui.chat.ChatViewModel;
import com.at.ui.themes.ThemeViewModel;

public final class ViewModelProvider implements Provider {
	public final int kind;
	public final SingletonComponent singletonComponent;
	public final ViewModelComponentBuilder viewModelComponent;

	public ViewModelProvider(SingletonComponent singletonComponent, ViewModelComponentBuilder viewModelComponentBuilder, int i) {
		this.kind = i;
		this.singletonComponent = singletonComponent;
		this.viewModelComponent = viewModelComponentBuilder;
	}

	@Override
	public final Object get() {
		switch (kind) {
			case 0:
				ViewModelComponentBuilder viewModelComponentBuilder = this.viewModelComponent;
				// playerProvider is memoized, so every chat view model shares one ChatService
				// instance.
				Object obj = viewModelComponentBuilder.singletonComponent.playerProvider.get();
				ChatService service = (ChatService) obj;
				ChatServiceHolder chatServiceHolder = new ChatServiceHolder(service);
				ChatRepository chatRepository = new ChatRepository(chatServiceHolder);
				Context context = viewModelComponentBuilder.singletonComponent.module;
				// Checked after the service is fetched, so a null context still triggers creation
				// of the shared service before failing.
				if (context == null) {
					throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
				}
				ChatViewModel chatViewModel = new ChatViewModel(chatRepository, context);
				return chatViewModel;
			case 1:
				// Read through this object's own field, whereas kind 0 goes through the builder;
				// both point to the same component when built by ViewModelComponentBuilder.
				ThemeRepository themeRepository = (ThemeRepository) this.singletonComponent.themeRepositoryProvider.get();
				return new ThemeViewModel(themeRepository);
			default:
				// Only kinds 0 and 1 are valid; the error message is the bad kind value.
				throw new AssertionError(kind);
		}
	}
}
