/*
 * Holds the shapes of a graph drawing in three lists (vertices, edges and everything else). It is
 * where shapes are added, removed, selected, picked by point, moved through the system clipboard,
 * and saved or loaded as XML. Changes to the shapes report the affected rectangle to registered
 * listeners through notifyUpdate, and setSelection also fires selectionChanged. The current
 * selection and the shape being drawn are stored as shapes in the model, so they appear in
 * getAllShapes next to the graph. Ids come from a running maxId counter, which importXML either
 * renews or raises.
 */
package brinomex.canvas;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GraphModel implements Cloneable {

    /**
     * Catch-all list for shapes that are neither VertexShape nor EdgeShape; addShape routes each
     * shape into exactly one of the three lists.
     */
    private ArrayList<Shape> unknownShapes;
    private ArrayList<VertexShape> vertexShapes;
    private ArrayList<EdgeShape> edgeShapes;

    /**
     * The canvas may be null; it is only handed to TextShape during import, and GraphSelection
     * builds a model without one just to serialize shapes.
     */
    public GraphModel(GraphCanvas canvas) {
        unknownShapes = new ArrayList<Shape>();
        vertexShapes = new ArrayList<VertexShape>();
        edgeShapes = new ArrayList<EdgeShape>();
        updateListeners = new ArrayList<GraphModelListener>();
        this.canvas = canvas;
    }

    @Override
    public GraphModel clone() {
        // The shape and listener lists are copied into new lists, so adding or removing in the
        // copy leaves this model's lists alone, while the shape, selection and drawing objects are
        // shared. The cached all-shapes buffer is not copied; the copy rebuilds it on first use
        // because allShapesValid starts false.
        GraphModel ret = new GraphModel(canvas);
        ret.unknownShapes.addAll(unknownShapes);
        ret.vertexShapes.addAll(vertexShapes);
        ret.edgeShapes.addAll(edgeShapes);
        ret.updateListeners.addAll(updateListeners);
        ret.selection = selection;
        ret.drawingShape = drawingShape;
        ret.maxId = maxId;
        return ret;
    }

    public void addModelListener(GraphModelListener listener) {
        updateListeners.add(listener);
    }

    public void removeModelListener(GraphModelListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Works on a clone so the caller's rectangle is unchanged, and turns a negative width or
     * height into its positive form, e.g. x=10, width=-4 becomes x=6, width=4. Does nothing while
     * updates are suppressed; that flag does not stop selectionChanged.
     */
    public void notifyUpdate(Rectangle boundingBox) {
        if (suppressUpdates) {
            return;
        }
        Rectangle box = (Rectangle)boundingBox.clone();
        if (box.width < 0) {
            box.x += box.width;
            box.width = Math.abs(box.width);
        }
        if (box.height < 0) {
            box.y += box.height;
            box.height = Math.abs(box.height);
        }
        for (GraphModelListener listener : updateListeners) {
            listener.modelUpdated(box);
        }
    }

    public void notifySelectionChange() {
        for (GraphModelListener listener : updateListeners) {
            listener.selectionChanged();
        }
    }

    /**
     * Linear search over every shape, including the selection and drawing shape if they are
     * GraphShapes; returns the first match or null.
     */
    public GraphShape getShapeById(int id) {
        for (Shape shape : getAllShapes()) {
            if (shape instanceof GraphShape) {
                GraphShape graphShape = (GraphShape)shape;
                if (graphShape.getId() == id) {
                    return graphShape;
                }
            }
        }
        return null;
    }

    public void suppressUpdates(boolean supress) {
        suppressUpdates = supress;
    }

    /**
     * Returns one shared cached list, rebuilt only after a list change marks it invalid; on
     * rebuild the same list object is cleared and refilled, so callers should not hold it across
     * changes.
     */
    public Iterable<Shape> getAllShapes() {
        if (!allShapesValid) {
            if (allShapesBuffer == null) {
                allShapesBuffer = new ArrayList<Shape>();
            }
            else {
                allShapesBuffer.clear();
            }
            // The order matters for picking: getShapeAt keeps the first of equal scores, so a
            // vertex wins a tie with an edge.
            allShapesBuffer.addAll(vertexShapes);
            allShapesBuffer.addAll(edgeShapes);
            allShapesBuffer.addAll(unknownShapes);
            allShapesValid = true;
        }
        return allShapesBuffer;
    }

    public Iterable<VertexShape> getVertices() {
        return vertexShapes;
    }

    public Iterable<EdgeShape> getEdges() {
        return edgeShapes;
    }

    public void addShape(Shape shape) {
        // A negative id marks a shape without one; it gets the next counter value, e.g. maxId 5
        // gives id 6 and leaves maxId at 6.
        if (shape instanceof GraphShape && ((GraphShape)shape).getId() < 0)
            ((GraphShape)shape).setId(++maxId);
        if (shape instanceof VertexShape) {
            vertexShapes.add((VertexShape)shape);
        }
        else if (shape instanceof EdgeShape) {
            edgeShapes.add((EdgeShape)shape);
        }
        else {
            unknownShapes.add(shape);
        }
        // Invalidates the cache before listeners run, so a listener that lists shapes sees the new
        // one.
        allShapesValid = false;
        notifyUpdate(shape.getBoundingBox());
    }

    public void removeShape(Shape shape) {
        // A shape about to vanish must not stay in the selection, so the whole selection is
        // dropped first.
        if (selection != null && selection.getBaseShapes().contains(shape)) {
            setSelection(null);
        }
        Rectangle updateBBox = shape.getBoundingBox();
        // Removing a vertex also removes every edge attached to it, and the repaint area grows to
        // cover those edges. getConnectedEdges returns a separate list, so removing from
        // edgeShapes inside the loop does not disturb the iteration.
        if (vertexShapes.contains(shape)) {
            for (EdgeShape edge : getConnectedEdges((VertexShape)shape)) {
                updateBBox = updateBBox.union(edge.getBoundingBox());
                edgeShapes.remove(edge);
            }
            vertexShapes.remove(shape);
        }
        else if (edgeShapes.contains(shape)) {
            edgeShapes.remove(shape);
        }
        else if (unknownShapes.contains(shape)) {
            unknownShapes.remove(shape);
        }
        allShapesValid = false;
        notifyUpdate(updateBBox);
    }

    public boolean hasSelection() {
        // A HIDDEN selection still exists but does not count as a selection here.
        return selection != null && selection.getType() == SelectionShape.SelectionType.VISIBLE;
    }

    public void setSelection(SelectionShape s) {
        // Suppression keeps the inner removeShape and addShape from firing their own updates; one
        // combined update over the old and new selection areas is sent at the end.
        suppressUpdates(true);
        Rectangle oldSelection = new Rectangle(0, 0);
        if (selection != null) {
            oldSelection = selection.getBoundingBox();
            removeShape(selection);
        }
        // When getSingleShape finds an edge, or else a text shape, its selected flag is cleared on
        // the outgoing selection here and set on the incoming one below.
        if (selection != null) {
            if (selection.getSingleShape(EdgeShape.class) != null) {
                ((EdgeShape)selection.getSingleShape(EdgeShape.class)).setSelected(false);
            }
            else if (selection.getSingleShape(TextShape.class) != null) {
                ((TextShape)selection.getSingleShape(TextShape.class)).setSelected(false);
            }
        }
        if (s != null && s.getSingleShape(EdgeShape.class) != null) {
            ((EdgeShape)s.getSingleShape(EdgeShape.class)).setSelected(true);
        }
        else if (s != null && s.getSingleShape(TextShape.class) != null) {
            ((TextShape)s.getSingleShape(TextShape.class)).setSelected(true);
        }
        selection = s;
        if (selection != null) {
            // Stored as an ordinary shape, so the selection is returned by getAllShapes.
            addShape(selection);
        }
        Rectangle updateRect = oldSelection;
        if (selection != null) {
            updateRect = updateRect.union(selection.getBoundingBox());
        }
        suppressUpdates(false);
        notifyUpdate(updateRect);
        notifySelectionChange();
    }

    public SelectionShape getSelection() {
        return selection;
    }

    /**
     * With add, the shape is toggled in a copy of the current selection: removed if present with
     * the same type, appended if absent, left alone if present with another type. Without add,
     * clicking a member of a selection of the same type keeps that selection, and any other case
     * starts a one-shape selection. A null shape clears the selection.
     */
    public void selectShape(GraphShape shape, boolean add, SelectionShape.SelectionType type) {
        SelectionShape newSel = null;
        if (add || (selection != null && selection.getBaseShapes().contains(shape))) {
            newSel = new SelectionShape(selection);
        }
        if (shape != null) {
            if (add) {
                if (newSel != null && newSel.getBaseShapes().contains(shape) && newSel.getType() == type) {
                    newSel.getBaseShapes().remove(shape);
                }
                else if (!newSel.getBaseShapes().contains(shape)) {
                    newSel.getBaseShapes().add(shape);
                }
            }
            else if (newSel == null || newSel.getType() != type) {
                newSel = new SelectionShape(shape, type);
            }
        }
        else {
            newSel = null;
        }
        setSelection(newSel);
    }

    /**
     * Returns whether a shape was hit; a miss passes null to selectShape and so clears the
     * selection.
     */
    public boolean selectShapeAt(Point p, boolean add, SelectionShape.SelectionType type) {
        GraphShape shape = getShapeAt(p, getAllShapes());
        selectShape(shape, add, type);
        return shape != null;
    }

    public VertexShape getVertexAt(Point p) {
        return (VertexShape)getShapeAt(p, vertexShapes);
    }

    /**
     * Keeps the shape with the highest positive picking score; a score of zero or less never
     * picks, and on equal scores the earlier shape stays because the test is strictly greater.
     */
    private GraphShape getShapeAt(Point p, Iterable shapes) {
        GraphShape select = null;
        double bestScore = -1.0;
        for (Object shape : shapes) {
            if (shape instanceof GraphShape) {
                GraphShape graphShape = (GraphShape)shape;
                double score = graphShape.calcPickingScore(p);
                if (score > bestScore && score > 0.0) {
                    bestScore = score;
                    select = graphShape;
                }
            }
        }
        return select;
    }

    /**
     * Selects only GraphShapes whose bounding box lies wholly inside the area; a partly covered
     * shape is left out, and no hit clears the selection.
     */
    public boolean selectArea(Rectangle area) {
        SelectionShape newSel = new SelectionShape(null, SelectionShape.SelectionType.VISIBLE);
        for (Shape shape : getAllShapes()) {
            if (shape instanceof GraphShape) {
                GraphShape graphShape = (GraphShape)shape;
                if (area.contains(new Rectangle(graphShape.getBoundingBox()))) {
                    newSel.getBaseShapes().add(graphShape);
                }
            }
        }
        if (newSel.getBaseShapes().size() == 0) {
            newSel = null;
        }
        setSelection(newSel);
        return selection != null;
    }

    /**
     * A non-null shape is added to the model and becomes the drawing shape; null removes the
     * current drawing shape from the model.
     */
    public void setDrawingShape(Shape shape) {
        if (shape != null) {
            addShape(shape);
        }
        else if (drawingShape != null) {
            removeShape(drawingShape);
        }
        drawingShape = shape;
    }

    public Shape getDrawingShape() {
        return drawingShape;
    }

    /**
     * Requires a current selection. The first removeShape already drops the selection since it
     * holds that shape, while the loop goes on over the list it started with; the final call
     * ensures no selection remains.
     */
    public void deleteSelection() {
        for (GraphShape shape : selection.getBaseShapes()) {
            removeShape(shape);
        }
        selectShape(null, false, SelectionShape.SelectionType.HIDDEN);
    }

    /**
     * Serializes the selected shapes to XML at copy time; the GraphSelection is both clipboard
     * content and owner.
     */
    public void copySelectionToClipboard() {
        if (selection != null) {
            GraphSelection clipSelection = new GraphSelection(selection.getBaseShapes());
            clipboard.setContents(clipSelection, clipSelection);
        }
    }

    /**
     * Any failure, including a clipboard without the BrinoMex flavor, counts as invalid.
     */
    public boolean isClipboardValid() {
        try {
            GraphSelection clipboardSel = new GraphSelection();
            return clipboard.getData(clipboardSel.getTransferDataFlavors()[0]) != null;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Lines are joined without separators before import, and keepIDs false gives pasted shapes
     * fresh ids so they do not clash with the originals.
     */
    public void pasteFromClipboard() throws Exception {
        GraphSelection clipboardSel = new GraphSelection();
        InputStream data = (InputStream)clipboard.getData(clipboardSel.getTransferDataFlavors()[0]);
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(data));
        String line = "", code = "";
        while ((line = reader.readLine()) != null) {
            code += line;
        }
        importXML(code, false);
    }

    public void cutToClipboard() {
        copySelectionToClipboard();
        deleteSelection();
    }

    /**
     * Union of all bounding boxes; e.g. boxes (0,0,10,10) and (20,5,5,5) give (0,0,25,10). An
     * empty model gives a zero rectangle at the origin.
     */
    public Rectangle getGlobalBoundingBox() {
        int minX=Integer.MAX_VALUE;
        int minY=Integer.MAX_VALUE;
        int maxX=Integer.MIN_VALUE;
        int maxY=Integer.MIN_VALUE;
        for (Shape shape : getAllShapes()) {
            Rectangle bbox = shape.getBoundingBox();
            if (bbox.x < minX)
                minX = bbox.x;
            if (bbox.y < minY)
                minY = bbox.y;
            if (bbox.x + bbox.width > maxX)
                maxX = bbox.x + bbox.width;
            if (bbox.y + bbox.height > maxY)
                maxY = bbox.y + bbox.height;
        }
        if (minX == Integer.MAX_VALUE) {
            minX = minY = maxX = maxY = 0;
        }
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Matches by identity on either end and returns a new list, so callers may remove edges from
     * the model while iterating it.
     */
    public Iterable<EdgeShape> getConnectedEdges(VertexShape vertex) {
        ArrayList<EdgeShape> edges = new ArrayList<EdgeShape>();
        for (EdgeShape edge : edgeShapes) {
            if (edge.getStartVertex() == vertex || edge.getEndVertex() == vertex) {
                edges.add(edge);
            }
        }
        return edges;
    }

    public void saveTo(String file) throws Exception {
        // Overwrites the file rather than appending.
        FileWriter writer = new FileWriter(file, false);
        writer.write(toXML());
        writer.close();
    }

    /**
     * Writes a TeXGraph root with one shapes element holding each GraphShape's own XML, in
     * getAllShapes order so vertices precede edges; shapes that are not GraphShapes are left out.
     */
    public String toXML() throws Exception {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document doc = docBuilder.newDocument();
        doc.setXmlStandalone(true);

        Element mainNode = doc.createElement("TeXGraph");
        Element shapesNode = doc.createElement("shapes");
        for (Shape shape : getAllShapes()) {
            if (shape instanceof GraphShape) {
                shapesNode.appendChild(((GraphShape)shape).toXML(doc));
            }
        }
        mainNode.appendChild(shapesNode);
        doc.appendChild(mainNode);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);
        return writer.toString();
    }

    /**
     * Reads every element inside the first shapes element, skipping text nodes and failing on an
     * unknown tag; shapes parsed before that failure stay in the model. With keepIDs false each
     * shape gets a fresh id and its old id is recorded in idMap, which is passed to edge
     * constructors and holds the mappings of all shapes read before them.
     */
    public void importXML(String xml, boolean keepIDs) throws Exception {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs from untrusted input
        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        // getBytes uses the platform default charset.
        InputStream strm = new ByteArrayInputStream(xml.getBytes());
        Document doc = docBuilder.parse(strm);
        if (!doc.getFirstChild().getNodeName().equals("TeXGraph")) {
            throw new Exception("Illegal start of document");
        }
        Node shapeNode = doc.getElementsByTagName("shapes").item(0);
        NodeList childNodes = shapeNode.getChildNodes();
        Map<Integer,Integer> idMap = null;
        if (!keepIDs) {
            idMap = new HashMap<Integer, Integer>();
        }
        for (int i = 0; i < childNodes.getLength(); i++) {
            String name = childNodes.item(i).getNodeName();
            GraphShape newShape = null;
            if (name != null && !name.equals("#text")) {
                if (name.equals(VertexShape.getTagName())) {
                    newShape = new VertexShape(childNodes.item(i));
                }
                else if (name.equals(EdgeShape.getTagName())) {
                    newShape = new EdgeShape(childNodes.item(i), this, idMap);
                }
                else if (name.equals(DirectedEdgeShape.getTagName())) {
                    newShape = new DirectedEdgeShape(childNodes.item(i), this, idMap);
                }
                else if (name.equals(TextShape.getTagName())) {
                    newShape = new TextShape(childNodes.item(i), canvas);
                }
                else {
                    throw new Exception("Illegal tag: " + name);
                }
            }
            if (newShape != null) {
                if (!keepIDs) {
                    // Example: maxId 7 and an imported id 2 store 2 to 8 in idMap and give the
                    // shape id 8.
                    idMap.put(newShape.getId(), maxId + 1);
                    newShape.setId(++maxId);
                }
                else if (newShape.getId() > maxId) {
                    maxId = newShape.getId();
                }
                addShape(newShape);
            }
        }
        // One update over the whole model covers every imported shape, on top of the ones each
        // addShape already sent.
        notifyUpdate(getGlobalBoundingBox());
    }

    public void loadFrom(String file) throws Exception {
        // Clears first and keeps the stored ids, since the file describes the whole model.
        clear();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String str = "", line = null;
        while ((line = reader.readLine()) != null) {
            str += line + "\n";
        }
        reader.close();
        importXML(str, true);
    }

    public void clear() {
        // The selection goes first, so it keeps no shape that is no longer in the model.
        setSelection(null);
        // The old extent is taken before clearing so listeners repaint the area the shapes
        // covered; this call also builds allShapesBuffer, so it is non-null when cleared below.
        Rectangle bbox = getGlobalBoundingBox();
        unknownShapes.clear();
        vertexShapes.clear();
        edgeShapes.clear();
        allShapesBuffer.clear();
        allShapesValid = true;
        // The counter restarts, so new shapes number from 1 again.
        maxId = 0;
        notifyUpdate(bbox);
    }

    public boolean isEmpty() {
        return unknownShapes.isEmpty() && vertexShapes.isEmpty() && edgeShapes.isEmpty();
    }


    /**
     * Created lazily by getAllShapes and reused afterwards.
     */
    private ArrayList<Shape> allShapesBuffer = null;
    /**
     * Set false by every change to the three lists; only getAllShapes and clear set it true.
     */
    private boolean allShapesValid = false;
    private GraphCanvas canvas;

    private ArrayList<GraphModelListener> updateListeners;

    private SelectionShape selection = null;
    private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    private boolean suppressUpdates = false;

    /**
     * Shape under construction; while set, it is also in the shape lists.
     */
    private Shape drawingShape;

    /**
     * Highest id handed out or imported; the next new id is maxId + 1.
     */
    private int maxId = 0;

}
