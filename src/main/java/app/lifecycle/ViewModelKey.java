/*
 * Pairs a view model class with the initializer taken from y0_2.c.
 */
package app.lifecycle;

import androidx.lifecycle.y0_2;

import functions.Initializer;

public final class ViewModelKey {
	public final Class modelClass;
	public final Initializer initializer;

	public ViewModelKey(Class cls) {
		y0_2 defaultInitializer = y0_2.c;
		this.modelClass = cls;
		this.initializer = defaultInitializer;
	}
}
