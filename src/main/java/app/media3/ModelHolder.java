/*
 * Carries one Model, fixed at construction and never reassigned.
 */
package app.media3;

import model.Model;

public final class ModelHolder
{
    public final Model model;

    public ModelHolder( final Model model ) {
        this.model = model;
    }
}
