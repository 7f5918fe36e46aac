// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2): told of data transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
