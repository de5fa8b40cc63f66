package brinomex.canvas;

import com.graphbuilder.curve.ControlPath;
import com.graphbuilder.curve.GroupIterator;
import com.graphbuilder.curve.NaturalCubicSpline;
import com.graphbuilder.curve.ShapeMultiPath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Class to represent an edge between two vertices or a free point.
 */
public class EdgeShape implements GraphShape {

    /**
     * Create a new edge between two vertices.
     * 
     * @param vertex1 start vertex.
     * @param vertex2 end vertex.
     */
    public EdgeShape(VertexShape vertex1, VertexShape vertex2) {
        // Fields are set before updateCurve, which reads them; a straight edge leaves the curve
        // objects null until it first becomes curved.
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
        updateCurve();
    }

    /**
     * Create a new edge from a vertex to a point.
     * 
     * @param vertex1 start vertex.
     * @param endPoint end point.
     */
    public EdgeShape(VertexShape vertex1, Point endPoint) {
        this.vertex1 = vertex1;
        fixEndPoint = endPoint;
        updateCurve();
    }

    /**
     * Create a new loop edge on a vertex.
     * 
     * @param vertex1 vertex the loop is attached to.
     */
    public EdgeShape(VertexShape vertex1) {
        this.vertex1 = vertex1;
        loop = true;
        updateCurve();
    }

    /**
     * Create new edge from a XML tag.
     * 
     * @param xml XML tag containing the edge settings.
     * @param model GraphModel which contains this shape (and the vertices).
     * @param idMap optional map from given IDs to actual IDs, or null.
     * @throws Exception if the tag contains invalid settings.
     */
    public EdgeShape(Node xml, GraphModel model, Map<Integer, Integer> idMap) throws Exception {
        // The expected tag comes from the overridable getShapeTagName, so a subclass reads its own
        // tag through this constructor.
        if (!xml.getNodeName().equals(getShapeTagName())) {
            throw new Exception("Illegal tag name (expected \"edge\")");
        }

        NamedNodeMap attrs = xml.getAttributes();

        // A missing attribute makes getNamedItem return null and the following call throw; a
        // non-numeric value throws NumberFormatException.
        id = Integer.parseInt(attrs.getNamedItem("id").getNodeValue());

        int v1 = Integer.parseInt(attrs.getNamedItem("vertex1").getNodeValue());
        int v2 = Integer.parseInt(attrs.getNamedItem("vertex2").getNodeValue());
        if (idMap != null) {
            // An ID absent from the map yields null, which throws NullPointerException on unboxing
            // into int.
            v1 = idMap.get(v1);
            v2 = idMap.get(v2);
        }
        // The cast throws ClassCastException if the ID names a shape that is not a vertex.
        vertex1 = (VertexShape) model.getShapeById(v1);
        vertex2 = (VertexShape) model.getShapeById(v2);

        // A midpoint is restored only when both coordinates are present; otherwise the default
        // midpoint is computed on demand.
        if (attrs.getNamedItem("midX") != null && attrs.getNamedItem("midY") != null) {
            midPoint = new Point(Integer.parseInt(attrs.getNamedItem("midX").getNodeValue()),
                    Integer.parseInt(attrs.getNamedItem("midY").getNodeValue()));
        }

        // Boolean.parseBoolean treats any value other than "true", ignoring case, as false; the
        // attribute itself must exist.
        loop = Boolean.parseBoolean(attrs.getNamedItem("loop").getNodeValue());

        // Runs after every field is read, since the curve depends on the loop flag, the vertices
        // and the midpoint.
        updateCurve();
    }

    public void setLoop(boolean l) {
        // Skipping an unchanged flag avoids a needless curve rebuild.
        if (loop == l) {
            return;
        }

        loop = l;
        updateCurve();
    }

    public boolean isLoop() {
        return loop;
    }

    /**
     * Initialize / reset the curve representation of this edge.
     */
    private void initCurve() {
        // Initialize control path and curve
        controlPath = new ControlPath();
        curvePoints = new ArrayList<Point>();

        // In a first step, we will only need three points
        controlPath.addPoint(pointToCurvePoint(new Point()));
        // The three placeholders stand for start, middle and end; updateCurve overwrites them and
        // adds two more for loops.
        controlPath.addPoint(pointToCurvePoint(new Point()));
        controlPath.addPoint(pointToCurvePoint(new Point()));

        // "0:n-1" covers control points 0 to n-1; updateCurve replaces the iterator whenever the
        // point count may have changed.
        curve = new NaturalCubicSpline(controlPath, new GroupIterator("0:n-1", controlPath.numPoints()));
        controlPath.addCurve(curve);
        multiPath = new ShapeMultiPath();
        // This nested call finds controlPath set and fills the placeholders; the calling
        // updateCurve then continues and sets them again.
        updateCurve();
    }

    /**
     * Whether this edge has a curved shape or is a linear edge.
     * 
     * @return true for a curved line.
     */
    private boolean isCurved() {
        // A fixed end point overrides an explicit midpoint, so a non-loop edge with a free end is
        // always straight.
        return loop || (fixEndPoint == null && midPoint != null);
    }

    /**
     * Update the curve representation of this edge.
     */
    private void updateCurve() {
        if (!isCurved()) {
            return;
        }

        if (controlPath == null) {
            // controlPath is created lazily, the first time the edge is curved.
            initCurve();
        }

        int index = 0;

        // Need start- and endpoints
        Point startPoint = getStartPoint();
        Point endPoint = getEndPoint();
        // Control points are ordered start, then either three loop points or one midpoint, then
        // end; index tracks the next slot.
        controlPath.setPoint(pointToCurvePoint(startPoint), index++);

        // Calculate points for the curve.
        if (loop) { // Loop is a special case
            // Make sure we have five points.
            if (controlPath.numPoints() != 5) {
                // Grows the path from three to five points when the edge becomes a loop.
                controlPath.addPoint(pointToCurvePoint(new Point()));
                controlPath.addPoint(pointToCurvePoint(new Point()));
            }

            // With a vertex radius of 10, the loop reaches 70 from the origin and bulges 16 to
            // each side.
            double length = vertex1.getRadius() * loopLength;
            double width = vertex1.getRadius() * loopWidth;

            // Get loop properties
            Point2D.Double dirY = getLoopDirection();
            Point2D.Double dirX = new Point2D.Double(-dirY.y, dirY.x);

            // Control points for the loop
            controlPath.setPoint(pointToCurvePoint(new Point((int) Math.round(startPoint.x + width * dirX.x + length
                    * 0.6 * dirY.x), (int) Math
                    .round(startPoint.y + width * dirX.y + length * 0.6 * dirY.y))), index++);
            // The apex sits along the loop direction at the full loop length from the vertex
            // origin; the flanking points use 0.6 of that length.
            controlPath.setPoint(pointToCurvePoint(new Point((int) Math.round(vertex1.getOrigin().x + length * dirY.x),
                    (int) Math.round(vertex1.getOrigin().y + length * dirY.y))), index++);
            controlPath.setPoint(pointToCurvePoint(new Point((int) Math.round(endPoint.x - width * dirX.x + length
                    * 0.6 * dirY.x), (int) Math
                    .round(endPoint.y - width * dirX.y + length * 0.6 * dirY.y))), index++);
        } else {
            // Make sure we have only three points
            if (controlPath.numPoints() == 5) {
                // Removing index 3 twice drops the fourth and fifth points, leaving start, middle
                // and end.
                controlPath.removePoint(3);
                controlPath.removePoint(3);
            }
            // Middle control point of the curve
            controlPath.setPoint(pointToCurvePoint(getMidPoint()), index++);
        }

        // Recalculate curve
        curve.setGroupIterator(new GroupIterator("0:n-1", controlPath.numPoints()));
        // The end point takes the last slot, index 2 for a plain curve or 4 for a loop.
        controlPath.setPoint(pointToCurvePoint(endPoint), index++);

        // Update multipath and curve points
        multiPath.setNumPoints(0);
        // The multipath is emptied just before, so it holds only the current curve instead of
        // accumulating samples.
        curve.appendTo(multiPath);
        // The clipped curve points derive from the multipath and must follow its refill.
        calcCurvePoints();
    }

    /**
     * Calculate the curve points used for drawing the edge and get the bounding
     * box. Note that this is only possible if the multiPath has been calculated. If
     * this method is called the multiPath should be up to date.
     */
    private void calcCurvePoints() {
        // For curves the visible points read directions from the multipath, so it must already be
        // refilled.
        Point visibleStart = getVisibleStartPoint();
        Point visibleEnd = getVisibleEndPoint();
        Point start = getStartPoint();
        Point end = getEndPoint();

        curvePoints.clear();
        curvePoints.add(visibleStart);
        // Squared radii match the squared distances below and avoid square roots. Loop ends
        // already lie on the vertex boundary, so loops use zero and nothing is clipped; vertex2 is
        // only read for non-loops.
        double r1 = (loop ? 0.0 : vertex1.getRadius() * vertex1.getRadius());
        double r2 = (loop ? 0.0 : vertex2.getRadius() * vertex2.getRadius());
        boolean startFound = false;
        for (int i = 1; i < multiPath.getNumPoints(); i++) {
            // Repeated samples are skipped.
            if (multiPath.get(i)[0] == multiPath.get(i - 1)[0] && multiPath.get(i)[1] == multiPath.get(i - 1)[1]) {
                continue;
            }
            if (!startFound) {
                // Find the first point that is outside the start vertex
                double sqrStartDist = (multiPath.get(i)[0] - start.x) * (multiPath.get(i)[0] - start.x) + //
                        (multiPath.get(i)[1] - start.y) * (multiPath.get(i)[1] - start.y);
                // The first sample outside the start vertex begins the visible curve; earlier ones
                // lie under the vertex.
                if (sqrStartDist > r1) {
                    startFound = true;
                    curvePoints.add(new Point((int) Math.round(multiPath.get(i)[0]), (int) Math
                            .round(multiPath.get(i)[1])));
                }
            } else {
                // Find the last point that is outside the end vertex
                double sqrEndDist = (multiPath.get(i)[0] - end.x) * (multiPath.get(i)[0] - end.x) + //
                        (multiPath.get(i)[1] - end.y) * (multiPath.get(i)[1] - end.y);
                // If we are inside the end vertex, we are done
                if (sqrEndDist < r2) {
                    // The first sample inside the end vertex ends the visible curve; all later
                    // samples are dropped.
                    break;
                }
                curvePoints.add(new Point((int) Math.round(multiPath.get(i)[0]), (int) Math.round(multiPath.get(i)[1])));
            }
        }
        // The visible end closes the polyline, so it always holds at least the two visible
        // endpoints.
        curvePoints.add(visibleEnd);
    }

    public void setFixEndpoint(Point p) {
        // Passing null returns the edge to its end vertex.
        fixEndPoint = p;
        updateCurve();
    }

    public Point getFixEndPoint() {
        return fixEndPoint;
    }

    public void setStartVertex(VertexShape v) {
        vertex1 = v;
        updateCurve();
    }

    public void setEndVertex(VertexShape v) {
        vertex2 = v;
        updateCurve();
    }

    public VertexShape getStartVertex() {
        return vertex1;
    }

    public VertexShape getEndVertex() {
        return vertex2;
    }

    /**
     * Get the direction of the loop depending on the midpoint.
     * 
     * @return vector which signifies the loop direction.
     */
    public Point2D.Double getLoopDirection() {
        Point2D.Double dir = new Point2D.Double(0.0, -1.0);
        // A midpoint of (0,0) would give a zero-length vector, so it falls back to the default
        // upward direction; screen y grows downward.
        if (midPoint != null && !midPoint.equals(new Point(0, 0))) {
            dir = new Point2D.Double(midPoint.x, midPoint.y);
        }
        // Normalizes; a midpoint of (30,-40) gives (0.6,-0.8).
        double len = dir.distance(0.0, 0.0);
        dir.x /= len;
        dir.y /= len;
        return dir;
    }

    /**
     * Get the start point or end point of the loop.
     * 
     * @param start true to get start point, false for the end point.
     * @return one end point of a loop.
     */
    public Point getLoopEndPoint(boolean start) {
        Point2D.Double loopDir = getLoopDirection();
        double angle = Math.atan2(loopDir.y, loopDir.x);
        if (start) {
            // The ends sit 40 degrees either side of the loop direction. For the default direction
            // (-90 degrees) on a vertex at (100,100) with radius 10, start is at -50 degrees,
            // about (106,92), and end at -130 degrees, about (94,92).
            angle += loopBisector / 180.0 * Math.PI;
        } else {
            angle -= loopBisector / 180.0 * Math.PI;
        }
        Point2D.Double startDir = new Point2D.Double(Math.cos(angle), Math.sin(angle));
        return new Point((int) Math.round(vertex1.getOrigin().x + vertex1.getRadius() * startDir.x),
                (int) Math.round(vertex1.getOrigin().y + vertex1.getRadius() * startDir.y));
    }

    public Point getStartPoint() {
        if (loop) { // For loops, return start point of the loop on vertex1
            return getLoopEndPoint(true);
        } else {
            // Make copy so changes to the point do not change the vertex itself
            return (Point) vertex1.getOrigin().clone();
        }
    }

    public Point getVisibleStartPoint() {
        // Get real start point
        Point startPoint = getStartPoint();
        if (loop) { // Loops are a special case
            return startPoint;
        }

        // Get direction to cut the edge and show the start point at the vertex
        // boundary
        Point2D.Double dir;
        if (!isCurved()) {
            dir = getDirection();
        } else { // For curves, use the direction of the start of the curve
            dir = getStartDirection();
        }
        // The copy is shifted by one radius along the start direction, placing the visible start
        // on the vertex boundary.
        startPoint.translate((int) Math.round(dir.x * vertex1.getRadius()), (int) Math.round(dir.y
                * vertex1.getRadius()));
        return startPoint;
    }

    public Point2D.Double getStartDirection() {
        if (!isCurved()) {
            return getDirection();
        }
        double[] p1 = multiPath.get(0);
        int index = 1;
        double[] p2 = multiPath.get(index);
        // First try to find the direction of the first two points that are more
        // than one pixel apart
        while (Math.abs(p1[0] - p2[0]) < 1.0 && Math.abs(p1[1] - p2[1]) < 1.0 && index < multiPath.getNumPoints() - 1) {
            p2 = multiPath.get(++index);
        }
        double dx = p2[0] - p1[0];
        double dy = p2[1] - p1[1];
        double length = Math.sqrt(dx * dx + dy * dy);
        return new Point2D.Double(dx / length, dy / length);
    }

    public Point getEndPoint() {
        if (loop) { // For loops, return end point of the loop on vertex1
            return getLoopEndPoint(false);
        } else if (fixEndPoint == null) { // Edge ends at vertex2
            return (Point) vertex2.getOrigin().clone();
        } else {
            return (Point) fixEndPoint.clone();
        }
    }

    public Point getVisibleEndPoint() {
        // Get real end point
        Point endPoint = getEndPoint();
        if (loop) { // Loops are a special case
            return endPoint;
        } else if (fixEndPoint != null) { // Fixed end points are also special case
            return endPoint;
        }

        // Get direction to cut the edge and show the end point at the vertex
        // boundary
        Point2D.Double dir;
        if (!isCurved()) {
            dir = getDirection();
        } else { // For curves, use the direction of the end of the curve
            dir = getEndDirection();
        }

        // Shifts back by the end radius, against the arriving direction, onto the end vertex
        // boundary.
        endPoint.translate((int) Math.round(-dir.x * vertex2.getRadius()), (int) Math.round(-dir.y
                * vertex2.getRadius()));
        return endPoint;
    }

    public Point2D.Double getEndDirection() {
        if (!isCurved()) {
            return getDirection();
        }
        // Mirrors getStartDirection, scanning backwards from the last sample with index 0 as the
        // lower bound.
        double[] p2 = multiPath.get(multiPath.getNumPoints() - 1);
        int index = multiPath.getNumPoints() - 2;
        double[] p1 = multiPath.get(index);
        // First try to find the direction of the last two points that are more
        // than one pixel appart
        while (Math.abs(p1[0] - p2[0]) < 1.0 && Math.abs(p1[1] - p2[1]) < 1.0 && index > 0) {
            p1 = multiPath.get(--index);
        }

        double dx = p2[0] - p1[0];
        double dy = p2[1] - p1[1];
        double length = Math.sqrt(dx * dx + dy * dy);
        return new Point2D.Double(dx / length, dy / length);
    }

    @Override
    public Point getOrigin() {
        if (loop) { // For loops, return vertex origin
            return vertex1.getOrigin();
        } else {
            return getMidPoint();
        }
    }

    @Override
    public void setOrigin(Point p) {
        // Moving a loop has no effect; it follows its vertex.
        if (loop) {
            // Do nothing
        } else {
            setMidPoint(p);
        }
    }

    @Override
    public Dimension getDimension() {
        // Derived from the bounding box; setDimension ignores sizes.
        return getBoundingBox().getSize();
    }

    @Override
    public void setDimension(Dimension d) {
        // Do nothing
    }

    @Override
    public Rectangle getBoundingBox() {
        if (!isCurved()) {
            // For linear edges, the bounding box is just the smallest rectangle
            // that encloses the edge extended by 1 pixel in all directions.
            return getLinearEdgeBBox();
        } else { // For curved edge
            return getCurvedEdgeBBox();
        }
    }

    /**
     * Calculates the bounding box for the curved shape of this edge. The shape is
     * given by the vertices and points of the Shape object. For selection purposes
     * the bounding box must be bigger than the object, i.e. the smallest bounding
     * box that contains the edge plus one pixel in each direction.
     * 
     * @return the smallest bounding box that contains the edge.
     */
    private Rectangle getCurvedEdgeBBox() {
        // Calculate bounding box from start point
        Point mp = getMidPoint();
        Rectangle bbox;
        // With a handle size of 8, the box starts as a 10 by 10 square around the midpoint, e.g.
        // (45,45,10,10) for a midpoint at (50,50).
        if (selected) { // If selected the selection handle will increase the
                        // bounding box
            bbox = new Rectangle(mp.x - selectionHandleSize / 2 - 1, mp.y - selectionHandleSize / 2 - 1,
                    selectionHandleSize + 2, selectionHandleSize + 2);
        } else {
            // When not selected start from the visible start point
            bbox = new Rectangle(getVisibleStartPoint());
        }

        // Now enlarge the bounding box to contain all curve points.
        for (Point p : curvePoints) {
            increaseBBox(bbox, p);
        }

        return bbox;
    }

    /**
     * Increases a bounding box such that a point is included in the box.
     * 
     * @param bbox the bounding box
     * @param p the point to include
     */
    protected void increaseBBox(Rectangle bbox, Point p) {
        // A point on or past an edge pushes the box one pixel beyond it. For a box (10,10,5,5) and
        // x 8, the width becomes 8 and x becomes 7, spanning 7 to 15.
        if (p.x <= bbox.x) {
            bbox.width += bbox.x - p.x + 1;
            bbox.x = p.x - 1;
        } else if (p.x >= bbox.x + bbox.width) {
            // For x 20 in the same box, the width becomes 11, reaching 21.
            bbox.width = p.x - bbox.x + 1;
        }
        if (p.y <= bbox.y) {
            bbox.height += bbox.y - p.y + 1;
            bbox.y = p.y - 1;
        } else if (p.y >= bbox.y + bbox.height) {
            bbox.height = p.y - bbox.y + 1;
        }
    }

    /**
     * Gets a bounding box for a linear edge.
     * 
     * @return bounding box.
     */
    public Rectangle getLinearEdgeBBox() {
        Point p1 = getVisibleStartPoint();
        Point p2 = getVisibleEndPoint();
        // Adds one pixel on every side; ends (10,20) and (30,5) give (9,4,22,17).
        return new Rectangle((p1.x < p2.x ? p1.x : p2.x) - 1, (p1.y < p2.y ? p1.y : p2.y) - 1, Math.abs(p1.x - p2.x)
                + 2, Math.abs(p1.y - p2.y) + 2);
    }

    /**
     * Calculate normalized direction between start- and endpoint.
     * 
     * @return normalized direction.
     */
    protected Point2D.Double getDirection() {
        return getDirection(getStartPoint(), getEndPoint());
    }

    /**
     * Calculate the normalized direction from the first to the second point.
     * 
     * @param point1 first point.
     * @param point2 second point.
     * @return normalized direction between the two points
     */
    protected Point2D.Double getDirection(Point point1, Point point2) {
        // Coinciding points get an arbitrary unit vector instead of a division by zero.
        if (point1.equals(point2)) {
            return new Point2D.Double(1.0, 0.0);
        }

        double dist = point1.distance(point2);
        return new Point2D.Double((point2.x - point1.x) / dist, (point2.y - point1.y) / dist);
    }

    /**
     * Calculate normal of the current edge.
     * 
     * @return normal vector of the edge.
     */
    protected Point2D.Double getNormal() {
        Point2D.Double lineDir = getDirection();
        return new Point2D.Double(-lineDir.y, lineDir.x);
    }

    @Override
    public double calcPickingScore(Point p) {
        // Free point's are not shown and therefore not selectable.
        if (fixEndPoint != null) {
            // This check comes before any use of vertex2.
            return -1.0;
        }

        // Do not pick edge if inside one of the vertices of the edge. A loop has only vertex1.
        if (p.distance(vertex1.getOrigin()) < vertex1.getRadius()
                || (!loop && p.distance(vertex2.getOrigin()) < vertex2.getRadius())) {
            return -1.0;
        }

        // The score is 1 - dist / 3: 1 on the edge, 0 at three pixels, negative beyond.
        double dist = 0.0;
        if (!isCurved()) { // Straight edges
            dist = calcLineDistance(p);
        } else { // Curves
            // Use multipath to determine the distance from the edge.
            dist = Math.sqrt(multiPath.getDistSq(p.x, p.y));
        }

        // When the edge is selected the selection handle still needs to be
        // clickable.
        if (selected) {
            double handleDist = getMidPoint().distance(p);
            // The handle counts as its whole disc of radius 4; any point inside scores as distance
            // 0.
            handleDist -= selectionHandleSize / 2;
            if (handleDist < 0.0) {
                handleDist = 0.0;
            }
            // For linear edges, the selection handle might be closer than the
            // actual object
            if (handleDist < dist) {
                dist = handleDist;
            }
        }
        // Outside of the defined picking tolerance the score is negative.
        // Higher scores should be closer.
        return 1.0 - dist / pickingTolerance;
    }

    /**
     * Determine whether the given point is inside the visible selection handle of
     * the edge.
     * 
     * @param p point to test.
     * @return true, if the point is inside the selection handle.
     */
    public boolean insideSelectionHandle(Point p) {
        return selected && getMidPoint().distance(p) < selectionHandleSize / 2;
    }

    /**
     * Calculate the distance of a point from a line.
     * 
     * @param p point to calculate distance of.
     * @return distance between the given point and the line.
     */
    private double calcLineDistance(Point p) {
        Point point1 = getVisibleStartPoint();
        Point point2 = getVisibleEndPoint();
        // After the swap point1 has the smaller x, so the range checks below compare x only.
        if (point2.x < point1.x) { // Swap points to guarantee the
            Point buffer = point1; // starting
            point1 = point2; // point to be at increasing x.
            point2 = buffer;
        }

        double dist = 0.0;
        if (p.x < point1.x) { // Projection is outside the line
            dist = p.distance(point1);
        } else if (p.x > point2.x) {
            dist = p.distance(point2);
        } else {
            Point2D.Double normal = getNormal();
            Point2D.Double pointVec = new Point2D.Double(p.x - point1.x, p.y - point1.y);
            // The dot product with the unit normal gives the perpendicular distance to the line.
            dist = Math.abs(pointVec.x * normal.x + pointVec.y * normal.y);
        }

        return dist;
    }

    /**
     * Store the edge to XML.
     * 
     * @param doc document to use to store the edge (needed as a factory for the
     *        XML-nodes).
     * @return XML tag containing all information about this edge.
     */
    @Override
    public Node toXML(Document doc) {
        Element node = doc.createElement(getShapeTagName());

        node.setAttribute("id", Integer.toString(id));
        node.setAttribute("vertex1", Integer.toString(vertex1.getId()));
        // A loop stores its one vertex as both ends.
        node.setAttribute("vertex2", Integer.toString((loop ? vertex1 : vertex2).getId()));
        // Written only when set explicitly; for loops the values are offsets from the vertex
        // origin, as the XML constructor reads them back.
        if (midPoint != null) {
            node.setAttribute("midX", Integer.toString(midPoint.x));
            node.setAttribute("midY", Integer.toString(midPoint.y));
        }
        node.setAttribute("loop", Boolean.toString(loop));

        return node;
    }

    /**
     * Draw the edge customly.
     * 
     * Normally the edge is drawn just by drawing a straight line or a curve between
     * start and end point of the edge. This might be overridden though, if a
     * different kind of shape is needed to display the edge.
     * 
     * @param g graphics context. Note that this is only valid within the scope of
     *        this method.
     */
    @Override
    public void draw(Graphics2D g) {
        // Vertices may have moved since the last update, so the curve is rebuilt before drawing.
        updateCurve();

        Point p1 = getVisibleStartPoint();
        Point p2 = getVisibleEndPoint();

        if (!isCurved()) {
            g.drawLine(p1.x, p1.y, p2.x, p2.y);
        } else {
            drawCurve(g);
        }

        if (selected) {
            drawSelectionHandle(g);
        }
    }

    /**
     * Draw the edge as a curve using the curve representaiton of the edge.
     * 
     * @param g graphics context to draw the edge to.
     */
    private void drawCurve(Graphics2D g) {
        for (int i = 1; i < curvePoints.size(); i++) {
            g.drawLine(curvePoints.get(i - 1).x, curvePoints.get(i - 1).y, curvePoints.get(i).x, curvePoints.get(i).y);
        }
    }

    /**
     * Convert integer point to curve point.
     * 
     * @param p integer point to convert.
     * @return converted point which can be used with curve methods.
     */
    com.graphbuilder.curve.Point pointToCurvePoint(final Point p) {
        return new com.graphbuilder.curve.Point() {
            @Override
            public void setLocation(double[] value) {
                // Cloning keeps the stored location independent of the caller's array.
                location = value.clone();
            }

            @Override
            public double[] getLocation() {
                return location;
            }

            // Takes p's coordinates at creation; later changes to p do not move this point.
            private double[] location = {p.x, p.y};
        };
    }

    /**
     * Has no effect for edges.
     * 
     * @param selection ignored.
     */
    public void setSelection(boolean selection) {
        // Do nothing
    }

    /**
     * Draw the selection handle of the edge.
     * 
     * @param g g graphics context to draw the selection handle to.
     */
    private void drawSelectionHandle(Graphics2D g) {
        Point handle = getMidPoint();
        // An implicit midpoint shows the handle in the inactive colour.
        if (midPoint == null) {
            g.setColor(GraphCanvas.INACTIVE_COLOR);
        } else {
            g.setColor(GraphCanvas.HIGHLIGHT_COLOR);
        }
        g.fillOval(handle.x - selectionHandleSize / 2, handle.y - selectionHandleSize / 2, selectionHandleSize,
                selectionHandleSize);
        // The outline is black whatever the fill.
        g.setColor(Color.BLACK);
        g.drawOval(handle.x - selectionHandleSize / 2, handle.y - selectionHandleSize / 2, selectionHandleSize,
                selectionHandleSize);
    }

    /**
     * The XML tag name of this class.
     * 
     * @return the tag name of this class.
     */
    public static String getTagName() {
        return tagName;
    }

    /**
     * The XML tag name of this class.
     * 
     * Since this is allowed to be override, it must be a method and not a static
     * method.
     * 
     * @return the tag name of this class.
     */
    protected String getShapeTagName() {
        return getTagName();
    }

    /**
     * Get the ID of this edge in the currently open model. Note that the ID has no
     * global meaning and may change at model reloads.
     * 
     * @return initialized model id or -1 if not initialized
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    public void setSelected(boolean sel) {
        selected = sel;
    }

    /**
     * Get the position of this object.
     * 
     * Since points of edges change, the position of an edge is defined as its
     * midpoint.
     * 
     * @return position of edge's midpoint.
     */
    public Point getMidPoint() {
        // Loop is a special case
        if (loop) {
            if (midPoint != null) { // User defined loop
                // Stored loop midpoints are offsets, so they are added to the current vertex
                // origin.
                return new Point(vertex1.getOrigin().x + midPoint.x, vertex1.getOrigin().y + midPoint.y);
            } else { // Default loop
                // The default loop apex is straight above the vertex at seven radii.
                return new Point(vertex1.getOrigin().x, (int) Math
                        .round(vertex1.getOrigin().y - vertex1.getRadius() * loopLength));
            }
        } else {
            if (midPoint != null && fixEndPoint == null) {
                // This is the stored Point itself; changing it changes the edge without rebuilding
                // the curve.
                return midPoint;
            } else { // Default midpoint is equidistant to start and end point
                Point p1 = getStartPoint();
                Point p2 = getEndPoint();
                // Integer division truncates; (0,0) and (5,3) give (2,1).
                return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
            }
        }
    }

    /**
     * Check if the midpoint has been set explicit.
     * 
     * @return true if the midpoint has been set explicit
     */
    public boolean isMidPointExplicit() {
        return midPoint != null;
    }

    /**
     * Set the position of this object.
     * 
     * As edges are positioned relative to their fix points, this method changes the
     * midpoint of the edge.
     * 
     * @param p new position of this object.
     */
    public void setMidPoint(Point p) {
        midPoint = p;

        // Loop midpoints are relative to the vertex origin instead!
        if (loop && midPoint != null) {
            // The passed Point becomes the stored midpoint and is changed in place. For a vertex
            // at (100,100), a point (120,60) is stored as (20,-40).
            Point origin = vertex1.getOrigin();
            midPoint.x = midPoint.x - origin.x;
            midPoint.y = midPoint.y - origin.y;
        }

        updateCurve();
    }

    // The two vertices that are connected by this edge.
    private VertexShape vertex1 = null;
    /**
     * Stays null for loops and for edges built with a free end point.
     */
    private VertexShape vertex2 = null;

    // Fixed end point used instead of the end vertex while it is set
    private Point fixEndPoint;

    // XML-Tag for edges
    private static final String tagName = "edge";

    // ID of this edge in the current model
    private int id = -1;

    // Maximum distance for the picking algorithm to select the edge
    private static final double pickingTolerance = 3.0;

    // The selection does not need to be saved since ist is only needed in editor
    // mode. Also it should start unselected when reloading.
    private boolean selected = false;
    /**
     * Diameter in pixels; every use halves it with integer division.
     */
    private int selectionHandleSize = 8;

    // The mid point is used to select the shape of the edge. For loops it is
    // relative to the vertex origin.
    private Point midPoint = null;

    // The control path of the edge, needed to calculate the curved edge
    private ControlPath controlPath;

    // The curve of the edge, which contains the points along the edge. The curve
    // points are given by the set of points in the multipath.
    private NaturalCubicSpline curve;

    // The actual multipath representing the edge. The points in the multipath are
    // the points used to draw the edge on screen.
    private ShapeMultiPath multiPath;

    // Points drawn for the curve.
    private ArrayList<Point> curvePoints;

    // Loop defines this edge to be a loop.
    private boolean loop = false;
    // Angle in degrees between the loop direction and each end of the loop
    private static final double loopBisector = 40.0;
    // Length of the loop relative to the vertex radius
    private static final double loopLength = 7.0;
    // Width of the loop relative to the vertex radius
    private static final double loopWidth = 1.6;
}
