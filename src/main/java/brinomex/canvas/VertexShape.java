package brinomex.canvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The implementation of canvas vertices. Vertices are always circles,
 * optionally filled.
 */
public class VertexShape implements GraphShape {
    
    /**
     * This will be the position of the origin and is where the vertex will
     * be drawn.
     */
    private Point origin;
    
    /**
     * Creates a new shape with given radius and origin
     * @param origin The origin, where this vertex will be drawn.
     * @param radius The radius
     * @param filled Whether this vertex is filled or not
     */
    public VertexShape(Point origin, int radius, boolean filled) {
        // The caller's Point is kept, not copied, so moving it later moves this vertex.
        this.origin = origin;
        this.radius = radius;
        this.filled = filled;
    }
    
    /**
     * Creates a VertexShape object
     * @param xml XML node with tag name, "vertex".
     * @throws Exception Thrown when the tag is illegal
     */
    public VertexShape(Node xml) throws Exception {
        // The tag is checked before any attribute is read.
        if (!xml.getNodeName().equals(VertexShape.getTagName()))
            throw new Exception("Illegal tag name (expected \"vertex\")");
        
        NamedNodeMap attrs = xml.getAttributes();
        
        // A missing attribute gives a NullPointerException here, and a non-numeric value gives a
        // NumberFormatException.
        id = Integer.parseInt(attrs.getNamedItem("id").getNodeValue());
        radius = Integer.parseInt(attrs.getNamedItem("radius").getNodeValue());
        origin = new Point(Integer.parseInt(attrs.getNamedItem("x").getNodeValue()),
                Integer.parseInt(attrs.getNamedItem("y").getNodeValue()));
        // Any value other than "true", in any case, reads as false.
        filled = Boolean.parseBoolean(attrs.getNamedItem("filled").getNodeValue());
    }
    
    /**
     * Paints the vertex shape into the canvas.
     * @param g The graphics context on which to paint
     */
    public void draw(Graphics2D g) {
        Rectangle bbox = getBoundingBox();
        
        if (highlight) {
            g.setColor(GraphCanvas.HIGHLIGHT_COLOR);
            g.fillOval(bbox.x, bbox.y, bbox.width, bbox.height);
            // The outline drawn next must be black, not the highlight colour; unhighlighted
            // vertices use whatever colour the caller set.
            g.setColor(Color.BLACK);
        }
        
        // A highlighted vertex only gets its outline drawn over the highlight
        if (filled && !highlight)
            g.fillOval(bbox.x, bbox.y, bbox.width, bbox.height);
        else
            g.drawOval(bbox.x, bbox.y, bbox.width, bbox.height);
    }
    
    /**
     * @return The origin of this oval.
     */
    public Point getOrigin() {
        // Returns the stored Point itself, so changing it moves the vertex.
        return origin;
    }
    
    /**
     * @return The dimension of this circle, which is (2r, 2r).
     */
    public Dimension getDimension() {
        // Same size as the bounding box from getBoundingBox.
        return new Dimension(2 * radius, 2 * radius);
    }
    
    /**
     * Sets the origin
     * @param p The new origin
     */
    public void setOrigin(Point p) {
        this.origin = p;
    }
    
    /**
     * Sets the radius. Notice that we force vertices to be circles, making the
     * height and width to the same size.
     * @param d New dimensions
     */
    public void setDimension(Dimension d) {
        // The larger side sets the radius, and integer division drops odd pixels: (21, 10) gives
        // radius 10, a 20 by 20 circle.
        radius = Math.max(d.width, d.height) / 2;
    }
    
    /**
     * @return The bounding square of this circle
     */
    public Rectangle getBoundingBox() {
        // Every argument here is an int, so rounding changes nothing: origin (50, 40) with radius
        // 10 gives the box (40, 30, 20, 20).
        return new Rectangle(Math.round(origin.x - radius), Math.round(origin.y - radius),
                Math.round(radius * 2), Math.round(radius * 2));
    }
    
    /**
     * @return The radius of the oval.
     */
    public double getRadius() {
        return radius;
    }
    
    /**
     * Writes the vertex into an XML element. The DOM document should be
     * provided.
     * @param doc The DOM document
     * @return The XML node containing this vertex
     */
    public Node toXML(Document doc) {
        Element node = doc.createElement(getTagName());
        
        // These attribute names must match the ones the XML constructor reads, or saved vertices
        // cannot be loaded back.
        node.setAttribute("id", Integer.toString(id));
        node.setAttribute("x", Integer.toString(origin.x));
        node.setAttribute("y", Integer.toString(origin.y));
        node.setAttribute("radius", Integer.toString(radius));
        node.setAttribute("filled", Boolean.toString(filled));
        
        return node;
    }
    
    /**
     * @return The XML tag. Useful for identifying which <code>GraphObject</code>
     * type is a xml node.
     */
    public static String getTagName() {
        return tagName;
    }
    
    /**
     * @param p The point to be scored
     * @return 1 - d/r, where d is the distance between the center of this
     * vertex and <code>p</code> and r is the radius of this vertex. Larger
     * values means the point is closer to the shape.
     */
    public double calcPickingScore(Point p) {
        // The distance between point and node center
        double dist = this.origin.distance(p);
        
        // Normalised by the radius
        return 1.0 - dist / radius;
    }
    
    /**
     * Sets the highlight status for this vertex. If the status is set to TRUE,
     * the painter will paint a highlighter over this vertex. If the status is
     * FALSE, the otherwise.
     * @param highlight Highlight or not
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
    
    /**
     * @return Whether the vertex is highlighted at the moment or not
     */
    public boolean isHighlighted() {
        return highlight;
    }
    
    /**
     * @return The ID of this vertex, used mostly for comparasion. Each ID value
     * should be unique in a graph.
     */
    public int getId() {
        return id;
    }
    
    /**
     * Sets the ID. This method should not be used by external classes
     * @param id New ID
     */
    public void setId(int id) {
        this.id = id;
    }
    
    /**
     * @return True
     */
    @Override
    public boolean isResizable() {
        return true;
    }
    
    /**
     * @return <code>true</code> if this vertex is filled, or <code>false</code> if
     * otherwise.
     */
    public boolean isFilled() {
        return filled;
    }
    
    /**
     * Sets this vertex filled or not.
     * @param v <code>true</code> to set this vertex filled, <code>false</code> to
     * set otherwise.
     */
    public void setFilled(boolean v) {
        filled = v;
    }
    
    /**
     * Stores the current highlight status of this vertex.
     */
    private boolean highlight = false;
    
    /**
     * The radius of the vertex, in pixels.
     */
    private int radius;
    
    /**
     * The XML tag name for vertex.
     */
    private final static String tagName = "vertex";
    
    /**
     * Each vertex has an ID, -1 until one is assigned.
     */
    private int id;
    
    /**
     * Is the vertex filled?
     */
    private boolean filled;
    
    {
        // This runs before either constructor body, so vertices built from a point keep id -1; the
        // XML constructor then overwrites it.
        id = -1;
        filled = false;
    }
}
