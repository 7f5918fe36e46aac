// Stand-in for ExoPlayer 2: the readers of the usual containers.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
