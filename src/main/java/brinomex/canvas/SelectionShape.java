package brinomex.canvas;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/**
 * SelectionShape references a single GraphShape or a set of GraphShapes to
 *  display as selected.
 */
public class SelectionShape implements Shape {
    
    /**
     * Create a new selection of shapes from an existing selection
     * @param sel Existing selection
     */
    public SelectionShape(SelectionShape sel) {
        // The list is new, but it holds the same GraphShape objects and the same Point instances
        // as sel.
        shapes.addAll(sel.getBaseShapes());
        type = sel.getType();
        endPoint = sel.endPoint;
        startPoint = sel.startPoint;
    }
    
    /**
     * Create a new selection of visible shapes
     * @param baseShape The shape to select
     */
    public SelectionShape(GraphShape baseShape) {
        // A null shape gives an empty selection, whose bounding box is an empty Rectangle.
        if (baseShape != null) {
            shapes.add(baseShape);
        }
        type = SelectionType.VISIBLE;
    }
    
    /**
     * Create a new selection of shapes of the specified selection type
     * @param baseShape The shape to select
     * @param type      The type of the selection
     */
    public SelectionShape(GraphShape baseShape, SelectionType type) {
        if (baseShape != null) {
            shapes.add(baseShape);
        }
        this.type = type;
    }
    
    /**
     * Create a new selection of shapes of dragging type
     * @param start The starting point of the dragged selection
     */
    public SelectionShape(Point start) {
        // Start and end share one Point. setDraggingEndPoint replaces endPoint rather than
        // mutating it, so startPoint stays unchanged.
        startPoint = start;
        endPoint = start;
        type = SelectionType.DRAGGING;
    }
    
    public void draw(Graphics2D g) {
        // The box is computed even for HIDDEN selections, though nothing is drawn for them.
        Rectangle box = getBoundingBox();
        if (type != SelectionType.HIDDEN) {
            Stroke oldStroke = g.getStroke();
            if (type == SelectionType.DRAGGING) {
                g.setStroke(draggingStroke);
            } else {
                g.setStroke(visibleStroke);
            }
            g.drawRect(box.x, box.y, box.width, box.height);
            // Restores the caller's stroke. The colour is left unchanged.
            g.setStroke(oldStroke);
        }
    }
    
    public Rectangle getBoundingBox() {
        // A DRAGGING selection without points, made via the GraphShape constructor, falls through
        // to the shape union.
        if (type == SelectionType.DRAGGING && startPoint != null &&endPoint != null) {
            // Create rectangle between |startPoint| and |endPoint|
            int w = endPoint.x - startPoint.x;
            int h = endPoint.y - startPoint.y;
            // Normalises the corners so width and height are never negative. For example, start
            // (50,40) and end (10,70) give (10,40,40,30).
            return new Rectangle((w > 0) ? startPoint.x : endPoint.x,
                                 (h > 0) ? startPoint.y : endPoint.y, 
                                 Math.abs(w), Math.abs(h));
        } else {
            // Return union of all selected shapes' bounding rectangles
            Rectangle box = null;
            for (GraphShape shape : shapes) {
                if (box == null) {
                    box = shape.getBoundingBox();
                } else {
                    box = box.union(shape.getBoundingBox());
                }
            }
            // An empty selection gives a zero-size rectangle at (0,0).
            if (box == null) return new Rectangle();

            // Grow by 1 to account for boundaries
            if (type != SelectionType.HIDDEN) {
                // Grows by 1 so the frame sits just outside the shapes. HIDDEN selections report
                // the exact union.
                box.grow(1, 1);
            }
            return box;
        }
    }
    
    /**
     * Set the end point of a dragging selection frame
     * @param p The new end point of the dragging selection frame
     */
    public void setDraggingEndPoint(Point p) {
        endPoint = p;
    }
    
    /**
     * Get all shapes making up this selection
     * @return List of selected GraphShapes
     */
    public List<GraphShape> getBaseShapes() {
        // Returns the live list, so changes made through it alter this selection.
        return shapes;
    }
    
    /**
     * Get the type of this selection
     * @return The current type of selection
     */
    public SelectionType getType() {
        return type;
    }
    
    /**
     * Get the cursor type for point |p| when interaction with this object
     * @param p The location the cursor interacts with this selection
     * @return The cursor type to use
     */
    public int getCursorType(Point p) {
        int cursorType = Cursor.DEFAULT_CURSOR;
        // Resize cursors appear only for a single resizable shape in a non-hidden selection.
        if (type != SelectionType.HIDDEN && shapes.size() == 1 &&
                shapes.get(0).isResizable()) {
            Rectangle box = getBoundingBox();
            Rectangle maxBox = new Rectangle(box);
            maxBox.grow(cursorThreshold, cursorThreshold);
            // Only points within 3 pixels outside the box or inside it can give a resize cursor.
            if (maxBox.contains(p)) {
                // Determine which edge was clicked
                boolean north = false, east = false, west = false, south = false;
                // West is tested before east and north before south. On a box 6 pixels or less
                // across, the west or north edge wins.
                if (p.x >= box.x - cursorThreshold && p.x <= box.x + cursorThreshold)
                    west = true;
                else if (p.x >= box.x + box.width - cursorThreshold &&
                        p.x <= box.x + box.width + cursorThreshold)
                    east = true;
                if (p.y >= box.y - cursorThreshold &&
                        p.y <= box.y + cursorThreshold)
                    north = true;
                else if (p.y >= box.y + box.height - cursorThreshold &&
                        p.y <= box.y + box.height + cursorThreshold)
                    south = true;

                // Set cursor type
                if (north && east)
                    cursorType = Cursor.NE_RESIZE_CURSOR;
                else if (south && east)
                    cursorType = Cursor.SE_RESIZE_CURSOR;
                else if (south && west)
                    cursorType = Cursor.SW_RESIZE_CURSOR;
                else if (north && west)
                    cursorType = Cursor.NW_RESIZE_CURSOR;
                else if (north)
                    cursorType = Cursor.N_RESIZE_CURSOR;
                else if (east)
                    cursorType = Cursor.E_RESIZE_CURSOR;
                else if (south)
                    cursorType = Cursor.S_RESIZE_CURSOR;
                else if (west)
                    cursorType = Cursor.W_RESIZE_CURSOR;
            }
        }
        return cursorType;
    }
    
    /**
     * If the selection contains a single GraphShape object of |type|, return
     *  that object. Otherwise return null.
     * @param type  Class of GraphShape object to return
     * @return      Single GraphShape of |type| if exists, otherwise null.
     */
    public Object getSingleShape(Class type) {
        // Return the only element if there is only one shape in the class
        if (shapes.size() == 1 &&
            type.isAssignableFrom(shapes.get(0).getClass())) {
            // isAssignableFrom means a subclass of type also matches.
            return shapes.get(0);
        } else {
            return null;
        }
    }
    
    public enum SelectionType {
        HIDDEN, VISIBLE, DRAGGING
    };
    
    private Point startPoint = null;
    private Point endPoint = null;
    private SelectionType type;
    
    private ArrayList<GraphShape> shapes = new ArrayList<GraphShape>();
    /**
     * Dashed frame: 5 pixels on, 6 pixels off.
     */
    private Stroke visibleStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                                                     BasicStroke.JOIN_BEVEL,
                                                     0, new float[] { 5, 6 }, 0);
    /**
     * A solid 1-pixel line for a dragged frame.
     */
    private Stroke draggingStroke = new BasicStroke();
    
    // Cursor interaction threshold in pixels
    private final int cursorThreshold = 3;
}
