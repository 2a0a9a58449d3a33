/*
 * Image target that delivers a loaded resource either through a transition or directly. The
 * variant field picks the branch. Variant 0 casts the resource to Drawable; any other variant
 * treats it as a plain Object. When the transition animates, the target keeps the resource as its
 * animatable and starts it if it can be animated; otherwise it clears that field.
 */
package app.actions2;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import target.ImageTarget;
import transition.ResourceTransition;

public final class ImageViewTarget extends ImageTarget {
	/**
	 * Only 0 is special; every other value takes the default branch.
	 */
	public final int variant;

	@Override
	public final void onResourceReady(Object obj, ResourceTransition transition) {
		switch (this.variant) {
			case 0:
				Drawable drawable = (Drawable) obj;
				// A null transition, or one whose animate returns false, means the resource is set
				// directly; otherwise the transition has shown it.
				if (transition == null || !transition.animate(drawable, this)) {
					setResource(drawable);
				} else if (drawable instanceof Animatable) {
					Animatable animatable = (Animatable) drawable;
					this.animatable = animatable;
					animatable.start();
				} else {
					this.animatable = null;
				}
				return;
			default:
				if (transition == null || !transition.animate(obj, this)) {
					setResource(obj);
				} else if (obj instanceof Animatable) {
					Animatable resourceAnimatable = (Animatable) obj;
					this.animatable = resourceAnimatable;
					resourceAnimatable.start();
				} else {
					this.animatable = null;
				}
				return;
		}
	}

	public ImageViewTarget(ImageView imageView, int i) {
		super(imageView);
		this.variant = i;
	}
}
