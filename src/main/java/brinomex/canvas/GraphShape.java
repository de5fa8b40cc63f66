/*
 * Shape that a GraphModel can pick, move, resize, number and write to XML.
 */
package brinomex.canvas;

import java.awt.Dimension;
import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface GraphShape extends Shape {

    public Point getOrigin();
    public void setOrigin(Point p);
    public Dimension getDimension();
    public void setDimension(Dimension dimension);
    /**
     * GraphModel picks the shape with the highest score above zero.
     */
    public double calcPickingScore(Point p);
    public boolean isResizable();

    public int getId();
    public void setId(int id);

    public Node toXML(Document doc);

}
