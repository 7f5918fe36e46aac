// Stand-in for ExoPlayer 2: makes the readers of media containers.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
