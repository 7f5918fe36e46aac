// Stand-in for GraphView (jjoe64): an x position with the label shown for it.
package com.jjoe64.graphview;

public class KeyValuePair {

	public final int key;
	public final String value;

	public KeyValuePair(int key, String value) {
		this.key = key;
		this.value = value;
	}
}
