package brinomex.canvas;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * An arrow drawn from one vertex to another vertex or a point.
 */
public class DirectedEdgeShape extends EdgeShape {

    /**
     * Create a new arrow between two vertices.
     * 
     * @param vertex1 start vertex.
     * @param vertex2 end vertex.
     */
    public DirectedEdgeShape(VertexShape vertex1, VertexShape vertex2) {
        super(vertex1, vertex2);
    }

    /**
     * Create a new arrow from a vertex to a point.
     * 
     * @param vertex1 start vertex.
     * @param endPoint end point.
     */
    public DirectedEdgeShape(VertexShape vertex1, Point endPoint) {
        super(vertex1, endPoint);
    }

    /**
     * Create a new loop arrow on a vertex.
     * 
     * @param vertex1 vertex the loop is attached to.
     */
    public DirectedEdgeShape(VertexShape vertex1) {
        super(vertex1);
    }

    /**
     * Create new edge from a XML tag.
     * 
     * @param xml XML tag containg the edge settings.
     * @param model GraphModel currently active.
     * @param idMap optional map from given IDs to actual IDs, or null.
     * @throws Exception if the tag contains invalid settings.
     */
    public DirectedEdgeShape(Node xml, GraphModel model, Map<Integer, Integer> idMap) throws Exception {
        // The superclass checks the tag against getShapeTagName, which resolves to this class's
        // override even during super construction, so the XML must use "directedEdge".
        super(xml, model, idMap);
    }

    /**
     * Draw the arrow to a GraphCanvas.
     * 
     * @param g graphics context to draw to.
     */
    @Override
    public void draw(Graphics2D g) {
        super.draw(g);
        // The tip is drawn after the base drawing because super.draw refreshes the curve, and the
        // tip reads the end direction from it.
        drawArrowTip(g);
    }

    /**
     * Draw the arrow's head to a given graphics context
     * 
     * @param g graphics context
     */
    protected void drawArrowTip(Graphics2D g) {
        // Point 0 is the tip; the two strokes run from it to each barb.
        Point[] points = calcArrowHeadPoints();
        g.drawLine(points[0].x, points[0].y, points[1].x, points[1].y);
        g.drawLine(points[0].x, points[0].y, points[2].x, points[2].y);
    }

    /**
     * Calculate points for drawing an arrow's tip.
     * 
     * @return an array with three points that can be used to draw an arrow tip
     */
    protected Point[] calcArrowHeadPoints() {
        // Calculate points to draw arrow tip
        Point endPoint = getVisibleEndPoint();
        Point2D.Double dir = getEndDirection();
        Point2D.Double normal = new Point2D.Double(-dir.y, dir.x);
        // With a 15 degree head and length 20, xComp is about 19.32 and yComp about 5.18.
        double xComp = Math.cos(headAngle / 180.0 * Math.PI) * headLength;
        double yComp = Math.sin(headAngle / 180.0 * Math.PI) * headLength;
        Point[] points = new Point[3];
        points[0] = endPoint;
        points[1] = new Point();
        points[2] = new Point();
        // Each barb lies xComp back along the end direction and yComp to either side. For an end
        // at (100,100) pointing along (1,0), the barbs land at (81,105) and (81,95).
        points[1].x = (int) Math.round(endPoint.x - xComp * dir.x + yComp * normal.x);
        points[1].y = (int) Math.round(endPoint.y - xComp * dir.y + yComp * normal.y);
        points[2].x = (int) Math.round(endPoint.x - xComp * dir.x - yComp * normal.x);
        points[2].y = (int) Math.round(endPoint.y - xComp * dir.y - yComp * normal.y);
        return points;
    }

    /**
     * Calculates a bounding box that contains the arrow. For selection purposes
     * e.g. in a selection rubber band the bounding box must be bigger than the
     * object. This makes sure that a selection rubber band does not show glitches.
     * 
     * @return the smallest bounding box that contains the arrow.
     */
    @Override
    public Rectangle getBoundingBox() {
        getVisibleStartPoint();
        getVisibleEndPoint();

        // For curved edges the edge might stick out
        Point[] headPoints = calcArrowHeadPoints();

        // Include arrow tip in bounding box
        Rectangle bbox = super.getBoundingBox();
        // The barbs can reach past the edge's own box, so all three head points are added to it.
        for (Point p : headPoints) {
            increaseBBox(bbox, p);
        }

        return bbox;
    }

    /**
     * The name of the XML-tag for this object.
     * 
     * @return tag name of this object.
     */
    public static String getTagName() {
        return tagName;
    }

    /**
     * The name of the XML-tag for this object.
     * 
     * @return tag name of this object.
     */
    @Override
    protected String getShapeTagName() {
        return getTagName();
    }

    // XML-Tag for this object type.
    private static final String tagName = "directedEdge";

    // Angle of the arrow head
    private static final double headAngle = 15.0;

    // Length of the arrow head
    private static final double headLength = 20.0;

}
