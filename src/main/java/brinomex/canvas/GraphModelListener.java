/*
 * Callbacks a GraphModel sends: a repaint area with non-negative size, and selection changes.
 */
package brinomex.canvas;

import java.awt.Rectangle;

public interface GraphModelListener {
    public void modelUpdated(Rectangle boundingBox);
    public void selectionChanged();
}
