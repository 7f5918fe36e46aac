// Stand-in for Glide 3's ProGuard-shortened names that the decompiled callers use: c is the transition a target gets with its resource (GlideAnimation of the served Glide 3.7).
package com.bumptech.glide.f.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface c<R> extends GlideAnimation<R> {
}
