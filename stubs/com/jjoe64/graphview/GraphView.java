// Stand-in for GraphView (jjoe64): holds the GraphViewData type, one point of a graph (x position and label, y value, state).
package com.jjoe64.graphview;

public class GraphView {

	private GraphView() {
	}

	public static class GraphViewData {
		public final KeyValuePair valueX;
		public final double valueY;
		public final String state;

		public GraphViewData(KeyValuePair valueX, double valueY) {
			this(valueX, valueY, null);
		}

		public GraphViewData(KeyValuePair valueX, double valueY, String state) {
			this.valueX = valueX;
			this.valueY = valueY;
			this.state = state;
		}
	}
}
