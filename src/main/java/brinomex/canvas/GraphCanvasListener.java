/*
 * Callbacks GraphCanvas sends to listeners added through addListener.
 */
package brinomex.canvas;

public interface GraphCanvasListener {

	/**
	 * Sent only when setDrawingMode actually changes the mode.
	 */
	public void drawingModeUpdated();

	/**
	 * Sent on the mouse release that ends an edge mid-point drag.
	 */
	public void edgeDragged();
}
