package app.actions2;

import component.InjectionComponent;
import injection.ChildComponentEntry;
import themes.ThemeComponentEntry;

/**
 * Child scope that only holds its parent ViewModelComponent.
 */
public final class ViewModelComponentImpl implements ThemeComponentEntry, ChildComponentEntry, InjectionComponent {
	public final ViewModelComponent viewModelComponent;

	public ViewModelComponentImpl(ViewModelComponent viewModelComponent) {
		this.viewModelComponent = viewModelComponent;
	}
}
