package brinomex.canvas;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Minimal drawing contract. SelectionShape implements it to draw its frame.
 */
public interface Shape {
    
    /**
     * Draw this shape to the specified Graphics2D
     * @param g The graphics object to draw with
     */
    public void draw(Graphics2D g);
    
    /**
     * Get the bounding rectangle of this shape
     * @return The bounding rectangle of this shape
     */
    public Rectangle getBoundingBox();
}
