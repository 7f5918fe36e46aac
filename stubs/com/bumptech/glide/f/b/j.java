// Stand-in for Glide 3's ProGuard-shortened names that the decompiled callers use: j is a SimpleTarget of the served Glide 3.7 whose callbacks arrive as a(placeholder) on start, a(resource, transition) when ready and a(exception, errorDrawable) on failure.
package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.a.c;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class j<Z> extends SimpleTarget<Z> {

	/** The load starts; placeholder is shown meanwhile. */
	public void a(Drawable placeholder) {
	}

	/** The load failed. */
	public void a(Exception e, Drawable errorDrawable) {
	}

	/** The resource is ready. */
	public abstract void a(Z resource, c<? super Z> glideAnimation);

	@Override
	public void onLoadStarted(Drawable placeholder) {
		a(placeholder);
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		a(e, errorDrawable);
	}

	@Override
	public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
		a(resource, wrap(glideAnimation));
	}

	@SuppressWarnings("unchecked")
	private static <T> c<T> wrap(final GlideAnimation<T> animation) {
		if (animation == null || animation instanceof c) {
			return (c<T>) animation;
		}
		return new c<T>() {
			@Override
			public boolean animate(T current, ViewAdapter adapter) {
				return animation.animate(current, adapter);
			}
		};
	}
}
