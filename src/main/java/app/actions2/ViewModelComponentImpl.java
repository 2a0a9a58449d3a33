/*
 * Wraps a ViewModelComponent in a single field fixed at construction.
 */
package app.actions2;

public final class ViewModelComponentImpl {
	public final ViewModelComponent viewModelComponent;

	public ViewModelComponentImpl(ViewModelComponent viewModelComponent) {
		this.viewModelComponent = viewModelComponent;
	}
}
