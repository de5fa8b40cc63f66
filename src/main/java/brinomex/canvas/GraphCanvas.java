package brinomex.canvas;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;

import brinomex.ExceptionDialog;
import brinomex.canvas.SelectionShape.SelectionType;

/**
 * Class to manage drawing on the graph canvas
 */
public class GraphCanvas extends ScrollableCanvas implements GraphModelListener {

	/**
	 * Fill colour for highlighted shapes; public so shape classes and other views can share it.
	 */
	public static final Color HIGHLIGHT_COLOR = new Color(128, 192, 255);
	public static final Color INACTIVE_COLOR = new Color(192, 192, 192);
	/** Number of undo steps stored */
	private static final int undoSteps = 10;

	//Attributes
	private Point lastClickPos = new Point();
	private Point movementStartPos = new Point();
	private GraphModel model;
	private ArrayList<String> undoList;
	private ArrayList<String> redoList;
	private DrawingMode drawingMode = DrawingMode.SELECT;
	private ArrayList<GraphCanvasListener> listeners;
	private int cursorType = Cursor.DEFAULT_CURSOR;
	private boolean resizing = false;
	private VertexShape highlightedVertex = null;
	/**
	 * True while the last undo entry equals the current model state. Undo and redo leave the shown
	 * state as the last entry, so they set it too.
	 */
	private boolean newUndoPoint = true;
	private boolean dragEdge = false;
	private boolean fillVertex = false;
	private boolean writing = false;
	private TextAnchorPoint textAnchor = TextAnchorPoint.CENTRE;
	private FontSize fontSize = FontSize.LARGE;

	/**
	 * Constructor to initialise attributes and set model
	 */
	public GraphCanvas() {
		model = new GraphModel(this);
		model.addModelListener(this);
		listeners = new ArrayList<>();
		undoList = new ArrayList<>();
		redoList = new ArrayList<>();
		// Stores the empty model, so the first real change has a state to undo back to.
		setUndoPoint();
	}

	/**
	 * Sets model
	 * @param m
	 */
	public void setModel(GraphModel m) {
		model = m;
	}

	/**
	 * returns model
	 * @return model
	 */
	public GraphModel getModel() {
		return model;
	}

	/**
	 * Adds a point to the undo list
	 */
	public void setUndoPoint() {
		try {
			String xml = model.toXML();
			// Skips a snapshot identical to the newest one. This means calling it after every
			// mouse release adds no duplicate entries.
			if (undoList.size() > 0 && xml.equals(undoList.get(undoList.size() - 1))) {
				return;
			}
			undoList.add(xml);
			if (undoList.size() > undoSteps) {
				undoList.remove(0);
			}
			// A new state branches away from the undone states, so they can no longer be redone.
			if (redoList.size() > 0) {
				redoList.clear();
			}
			newUndoPoint = true;
		} catch (Exception ex) {
			ExceptionDialog.showDialog((JFrame) this.getTopLevelAncestor(), ex);
		}
	}

	/**
	 * Queries if undo option is available
	 * @return true if an undo should be possible
	 */
	public boolean isUndoAvailable() {
		// When the newest entry is the current state, a second entry is needed to have anything to
		// go back to. Undo and redo also leave the shown state as the newest entry.
		return (undoList.size() > 1 || (undoList.size() > 0 && !newUndoPoint));
	}

	/**
	 * Queries if redo option is available
	 * @return true if redo should be possible
	 */
	public boolean isRedoAvailable() {
		return redoList.size() > 0;
	}

	/**
	 * Implements undo operation
	 */
	public void undo() {
		if (!isUndoAvailable()) {
			return;
		}
		try {
			Rectangle rect = model.getGlobalBoundingBox();
			// The current state is pushed first so redo can restore it.
			redoList.add(model.toXML());
			// Drops the entry equal to the current state, so the restore goes one step back rather
			// than to the same state. A change from the menus or buttons sets no undo point, and then
			// the last entry is the state before it.
			if (newUndoPoint && undoList.get(undoList.size() - 1).equals(redoList.get(redoList.size() - 1))) {
				undoList.remove(undoList.size() - 1);
			}
			model.clear();
			model.importXML(undoList.get(undoList.size() - 1), true);
			// Repaints the union of the old and new extents, so shapes that vanished are erased.
			rect = rect.union(model.getGlobalBoundingBox());
			model.notifyUpdate(rect);
			// The restored state stays the newest entry, so a click that changes nothing adds no
			// undo point and keeps the redo list.
			newUndoPoint = true;
		} catch (Exception ex) {
			ExceptionDialog.showDialog((JFrame) this.getTopLevelAncestor(), ex);
		}
	}

	/**
	 * Implements redo operation
	 */
	public void redo() {
		if (!isRedoAvailable()) {
			return;
		}
		try {
			Rectangle rect = model.getGlobalBoundingBox();
			// The shown state is already the newest entry, unless a change from the menus came
			// after it.
			String xml = model.toXML();
			if (!xml.equals(undoList.get(undoList.size() - 1))) {
				undoList.add(xml);
			}
			model.clear();
			model.importXML(redoList.get(redoList.size() - 1), true);
			// The restored state becomes the newest entry, as after an undo.
			undoList.add(redoList.remove(redoList.size() - 1));
			newUndoPoint = true;
			rect = rect.union(model.getGlobalBoundingBox());
			model.notifyUpdate(rect);
		} catch (Exception ex) {
			ExceptionDialog.showDialog((JFrame) this.getTopLevelAncestor(), ex);
		}
	}

	@Override
	protected void paintCanvas(Graphics2D g) {
		super.paintCanvas(g);
		//Draw each shape. If it interferes with the update area (clipping area), draw it
		for (Shape shape : model.getAllShapes()) {
			// The clip area is grown by one pixel on each side, so shapes whose boxes only touch
			// the update area are still drawn.
			if (shape.getBoundingBox().intersects(g.getClipBounds().x - 1, g.getClipBounds().y - 1, g.getClipBounds().width + 2, g.getClipBounds().height + 2)) {
				shape.draw(g);
			}
		}
	}

	@Override
	protected void mousePressed(Point p, boolean shiftPressed) {
		// A click while editing text ends the edit and shows the text shape's selection. Nothing
		// else is done with the click.
		if (writing) {
			//stop/start writing
			this.requestFocus();
			//Deset shape if writing finished (flag set by text listener)
			if (model.getSelection() != null) {
				model.selectShape((GraphShape) model.getSelection().getSingleShape(TextShape.class), false, SelectionType.VISIBLE);
			}
			return;
		}
		//Stores current click position
		Point gridPoint = snapToGrid(p);
		lastClickPos = gridPoint;
		// Cleared so the first move of this drag records the start origin (see moveSelectedShape
		// and dragSelectedEdge).
		movementStartPos = null;

		if (drawingMode == DrawingMode.VERTEX) {
			//If we are in vertex drawing mode, do so
			model.setDrawingShape(new VertexShape(gridPoint, this.getGridSize() / 2, fillVertex));
			model.selectShape((GraphShape) model.getDrawingShape(), false, SelectionType.HIDDEN);
			// The new vertex is selected hidden, and resizing is set so dragging sizes it. The
			// selection is shown on release.
			resizing = true;
		} else if ((drawingMode == DrawingMode.UNDIRECTED_EDGE || drawingMode == DrawingMode.DIRECTED_EDGE || drawingMode == DrawingMode.SELECT) && model.getSelection() != null && model.getSelection().getSingleShape(EdgeShape.class) != null && ((EdgeShape) model.getSelection().getSingleShape(EdgeShape.class)).insideSelectionHandle(p)) {
			//If in selection mode, and... we are dragging edge mid-point
			dragEdge = true;
		} else if (highlightedVertex != null) {
			//If highlighted vertex, we clicked on a vertex in drawing mode...
			if (drawingMode == DrawingMode.UNDIRECTED_EDGE) {
				//Insert an undirected edge, if in undirected mode
				model.setDrawingShape(new EdgeShape(highlightedVertex));
			}
			// In any other mode the pressed vertex is only remembered as highlighted; no edge is
			// started.
			if (drawingMode == DrawingMode.DIRECTED_EDGE) {
				//Insert directed edge, if in directed mode
				model.setDrawingShape(new DirectedEdgeShape(highlightedVertex));
			}
		} else if (drawingMode == DrawingMode.SELECT && cursorType == Cursor.DEFAULT_CURSOR) {
			//If we're in selection mode, then drag the selection shape, if we didn't click over a shape to select it
			if (!model.selectShapeAt(p, shiftPressed, SelectionType.VISIBLE)) {
				// Starts a rubber-band selection only when the click hit no shape. A non-default
				// cursor means a handle was hit, so this branch is skipped.
				model.setSelection(new SelectionShape(p));
			}
		}
	}

	/**
	 * Method to draw an edge between two vertices
	 * @param p point clicked, so end vertex
	 */
	private void drawEdgeToPoint(Point p) {
		//If we're drawing an edge...
		if (model.getDrawingShape() instanceof EdgeShape) {
			EdgeShape drawingEdge = (EdgeShape) model.getDrawingShape();
			//Don't completely draw edge if destination isn't a vertex
			if (highlightedVertex == null) {
				// Releasing away from any vertex discards the edge being drawn.
				model.setDrawingShape(null);
			} else {
				//Add this edge to our GraphShape
				Rectangle bbox = drawingEdge.getBoundingBox();
				drawingEdge.setEndVertex(highlightedVertex);
				drawingEdge.setFixEndpoint(null);
				// Updates are suppressed so the remove, add and select steps give one repaint
				// instead of three.
				model.suppressUpdates(true);
				model.setDrawingShape(null);
				model.addShape(drawingEdge);
				model.selectShape(drawingEdge, false, SelectionType.VISIBLE);
				model.suppressUpdates(false);
				model.notifyUpdate(bbox.union(model.getSelection().getBoundingBox()));
			}
		}
	}

	@Override
	protected void mouseReleased(Point p) {
		// Clears the flag for the click that ended text editing. Returning also skips the undo
		// point for that click.
		if (writing) {
			//Stop writing
			writing = false;
			return;
		}
		if (dragEdge) {
			//If dragging the edge
			dragEdge = false; //Stop dragging
			//Tell listeners that the edge drag has finished
			for (GraphCanvasListener listener : listeners) {
				listener.edgeDragged();
			}
		} else if (resizing) {
			//If we were resizing a shape
			//Deselect and re-select this shape, to update selection indicator
			model.selectShape(model.getSelection().getBaseShapes().get(0), false, SelectionType.VISIBLE);
			//the resizing has ceased
			resizing = false;
			//fix the cursor
			setCursor(p);
		} else if (drawingMode == DrawingMode.UNDIRECTED_EDGE || drawingMode == DrawingMode.DIRECTED_EDGE) {
			drawEdgeToPoint(p);
		} else if (model.getSelection() != null && model.getSelection().getType() == SelectionType.DRAGGING) {
			//Select from a dragged rectangular area
			model.selectArea(model.getSelection().getBoundingBox());
		} else if (drawingMode == DrawingMode.TEXT) {
			//Select at point, keeping selection hidden
			model.selectShapeAt(p, false, SelectionType.HIDDEN);
			TextShape shape = null;
			//If really got a selection, get shape
			if (model.getSelection() != null) {
				shape = (TextShape) model.getSelection().getSingleShape(TextShape.class);
			}
			if (shape != null) {
				//We got an existing shape selected; resurrect stored data
				shape.reedit();
				writing = true;
			} else {
				//Startup a new text shape, and select it, keeping hidden from user
				shape = new TextShape(this, this.snapToGrid(p), textAnchor, fontSize);
				// The new text shape is added at once and edited in place. The writing flag makes
				// the canvas ignore mouse moves until the next click.
				model.addShape(shape);
				//Set flag to say writing
				writing = true;
				model.selectShape(shape, false, SelectionType.HIDDEN);
			}
		}
		setUndoPoint(); //All mouse release mean possible change - should add undo point
	}

	@Override
	protected void mouseMoved(Point p, boolean buttonPressed) {
		if (writing) {
			return; //Do nothing if writing
		}
		if (dragEdge) {
			//Drag selected edge, if in correct mode and on the correct point
			dragSelectedEdge(this.snapToGrid(p));
		} else if (model.getSelection() != null && buttonPressed && (drawingMode == DrawingMode.SELECT || (drawingMode == DrawingMode.VERTEX && resizing == true))) {
			//Various things we're doing, when in selection mode
			//If selecting rectangular area, update end-point
			if (model.getSelection().getType() == SelectionType.DRAGGING) {
				//Replace updated region areas in graphics
				Rectangle currentBox = (Rectangle) model.getSelection().getBoundingBox().clone();
				model.getSelection().setDraggingEndPoint(p);
				model.notifyUpdate(currentBox.union(model.getSelection().getBoundingBox()));
			} //If we didn't start dragging on a selected shape, then resize or move selection shape
			else if (cursorType == Cursor.DEFAULT_CURSOR && resizing == false) {
				//Otherwise, move the selected shape
				moveSelectedShape(p);
			} else {
				//If selected shape is resizable and we dragged on to a resize point, then resize selected shape
				resizeSelectedShape(p);
			}
		} else if (drawingMode == DrawingMode.UNDIRECTED_EDGE || drawingMode == DrawingMode.DIRECTED_EDGE) {
			//Else if in edge drawing mode, highlight vertex beneath cursor; also draw edge fixed end-point to curser
			highlightVertexAt(p);
			if (model.getDrawingShape() instanceof EdgeShape) {
				EdgeShape drawingEdge = (EdgeShape) model.getDrawingShape();
				Rectangle oldBox = drawingEdge.getBoundingBox();
				// Dragging back over the start vertex turns the edge into a loop.
				drawingEdge.setLoop(drawingEdge.getStartVertex() == highlightedVertex);
				drawingEdge.setFixEndpoint(p);
				model.notifyUpdate(oldBox.union(drawingEdge.getBoundingBox()));
			}
		} else if (!buttonPressed && drawingMode == DrawingMode.SELECT) {
			//Otherwise, if in selection mode, then set cursor shape (moving, resizing, selection)
			setCursor(p);
		}
	}

	/**
	 * Highlights any vertex under the mouse cursor
	 * @param p point at which mouse was moved (cursor position)
	 */
	private void highlightVertexAt(Point p) {
		//If already have a highlighted vertex, revert appearance
		if (highlightedVertex != null) {
			highlightedVertex.setHighlight(false);
			model.notifyUpdate(highlightedVertex.getBoundingBox());
			highlightedVertex = null;
		}
		//Now see if we have a vertex here
		VertexShape vertex = model.getVertexAt(p);
		if (vertex != null) {
			vertex.setHighlight(true);
			highlightedVertex = vertex;
			model.notifyUpdate(vertex.getBoundingBox());
		}
	}

	/**
	 * Move the selected shape
	 * @param p point at which mouse was moved (cursor position)
	 */
	private void moveSelectedShape(Point p) {
		SelectionShape selection = model.getSelection();
		//Update area
		Rectangle updateRect = getSelectionUpdateBox(null);
		//Find the reference shape (first selected shape that is not an edge)
		GraphShape refShape = null;
		for (GraphShape shape : selection.getBaseShapes()) {
			if (!(shape instanceof EdgeShape)) {
				refShape = shape;
				break;
			}
		}
		if (refShape == null) {
			return;
		}
		//Deltas relative to the original location of the shapes and the last position we clicked the mouse
		if (movementStartPos == null) {
			movementStartPos = refShape.getOrigin();
		}
		// offset is the total cursor travel since the press, and alreadyMoved is how far the
		// reference shape has gone. Each shape moves by the difference. Example: offset (13,0)
		// with alreadyMoved (10,0) moves each shape by 3 before snapping.
		Point offset = new Point(p.x - lastClickPos.x, p.y - lastClickPos.y);
		//Deltas of the reference shape relative to its original location (this to stop shapes jumping on grid snap
		Point alreadyMoved = new Point(refShape.getOrigin().x - movementStartPos.x, refShape.getOrigin().y - movementStartPos.y);
		//If multiple shapes, snap to grid, but calculate this first to stop jumping error
		if (selection.getBaseShapes().size() > 1) {
			// With several shapes only the offset is snapped. All shapes then shift by the same
			// amount and keep their relative positions.
			offset = snapToGrid(offset);
		}

		for (GraphShape shape : selection.getBaseShapes()) {
			//Update area is union of shape areas
			updateRect = updateRect.union(shape.getBoundingBox());
			if (shape instanceof EdgeShape) {
				EdgeShape edge = (EdgeShape) shape;
				//Only move an edge if it has an explicit mid-point and both of its end vertices
				//are moved as well; otherwise leave it alone
				if (!edge.isMidPointExplicit() || !selection.getBaseShapes().contains(edge.getStartVertex()) || !selection.getBaseShapes().contains(edge.getEndVertex())) {
					continue;
				}
			}
			//Calculate new position by taking delta and subtracting already moved (if reference shape already moved this would destroy the grid alignment)
			Point pos = new Point(shape.getOrigin().x + offset.x - alreadyMoved.x, shape.getOrigin().y + offset.y - alreadyMoved.y);
			//If only one shape grid snap
			if (selection.getBaseShapes().size() == 1) {
				// A single shape has its absolute position snapped instead.
				pos = snapToGrid(pos);
			}
			shape.setOrigin(pos);
		}
		//Make sure update area considers moving/scaling edges because of vertices moving
		updateRect = getSelectionUpdateBox(updateRect);
		//Notify canvas update; with union of original collection area and new shape collection position
		model.notifyUpdate(updateRect.union(selection.getBoundingBox()));
	}

	/**
	 * Calculates an update area for the selection shape. This is the
	 * union of the bounding box of the selection and the bounding boxes
	 * of all edges connected to selected vertices
	 * @param base another area to union it with
	 * @return the update area
	 */
	@SuppressWarnings("unchecked")
	Rectangle getSelectionUpdateBox(Rectangle base) {
		if (model.getSelection() == null) {
			return null;
		}
		//Start with bounding box
		Rectangle ret = model.getSelection().getBoundingBox();
		if (base != null) {
			ret = ret.union(base);
		}
		//Add necessary bits to stop vertices moved away from edges leaving tails
		ArrayList<EdgeShape> edges = new ArrayList<>();
		for (GraphShape shape : model.getSelection().getBaseShapes()) {
			if (shape instanceof VertexShape) {
				// The raw cast lets the connected edges be added to an EdgeShape list.
				edges.addAll((Collection) model.getConnectedEdges((VertexShape) shape));
			}
		}
		//Add bounding box of each of these shapes too
		for (EdgeShape edge : edges) {
			ret = ret.union(edge.getBoundingBox());
		}
		return ret;
	}

	/**
	 * Drag an edge mid-point
	 * @param p point at which mouse was moved (cursor position)
	 */
	private void dragSelectedEdge(Point p) {
		EdgeShape edge = (EdgeShape) model.getSelection().getSingleShape(EdgeShape.class);
		Rectangle bbox = model.getSelection().getBoundingBox();
		//Get current midpoint
		Point midPoint = edge.getMidPoint();
		//Calculate delta
		Point offset = new Point(p.x - lastClickPos.x, p.y - lastClickPos.y);
		//Sort out offset and update
		if (movementStartPos == null) {
			movementStartPos = midPoint;
		}
		// The new mid-point is the mid-point at the press plus the cursor travel, then snapped.
		// Example: mid-point (50,50), press (60,60), cursor (75,62) gives (65,52) before snapping.
		edge.setMidPoint(snapToGrid(new Point(movementStartPos.x + offset.x, movementStartPos.y + offset.y)));
		//Overall update area
		bbox = bbox.union(model.getSelection().getBoundingBox());
		model.notifyUpdate(bbox);
	}

	/**
	 * Resize the selected shape
	 * @param p point at which mouse was moved (cursor position)
	 */
	private void resizeSelectedShape(Point p) {
		p = snapToGrid(p);
		// Set so setCursor keeps the resize cursor until the button is released.
		resizing = true;
		//We're resizing initial shape in a selection shape
		//Find the old update area
		SelectionShape selection = model.getSelection();
		Rectangle oldRect = getSelectionUpdateBox(null);
		// Cursor offset from the shape's origin, which acts as its centre.
		Point gridPoint = snapToGrid(new Point(p.x - selection.getBaseShapes().get(0).getOrigin().x, p.y - selection.getBaseShapes().get(0).getOrigin().y));
		if (gridPoint.equals(new Point(0, 0))) {
			// A zero offset would give a zero size, so half a grid step is used. The shape is then
			// one grid step wide and high.
			gridPoint = new Point(this.getGridSize() / 2, this.getGridSize() / 2);
		}
		//Size is twice the distance from the origin to the cursor in each direction
		selection.getBaseShapes().get(0).setDimension(new Dimension(Math.abs(2 * gridPoint.x), Math.abs(2 * gridPoint.y)));
		//Notify update of area
		model.notifyUpdate(getSelectionUpdateBox(oldRect));
	}

	/**
	 * Sets the cursor icon depending on what is currently selected
	 * @param p point at which to set cursor
	 */
	private void setCursor(Point p) {
		// The cursor is frozen during a resize so it doesn't change as the drag leaves the handle.
		if (resizing) {
			return;
		}
		if (model.getSelection() != null && drawingMode == DrawingMode.SELECT) {
			//Changes depending on cursor location over selection (so we can move or resize)
			int newType = model.getSelection().getCursorType(p);
			// The Swing cursor is only replaced when the type changes.
			if (newType != cursorType) {
				cursorType = newType;
				this.setCursor(Cursor.getPredefinedCursor(cursorType));
			}
		} else if (cursorType != Cursor.DEFAULT_CURSOR) {
			cursorType = Cursor.DEFAULT_CURSOR;
			this.setCursor(Cursor.getPredefinedCursor(cursorType));
		}
	}

	/**
	 * Called when the model has been updated; ensures scrollable area and redraw rectangle updated
	 * @param boundingBox area of change
	 */
	public void modelUpdated(Rectangle boundingBox) {
		// The scrollable area is recomputed from all shapes on every update, so it also shrinks
		// after deletions.
		setScrollableArea(model.getGlobalBoundingBox());
		repaintCanvas(boundingBox);
	}

	/**
	 * Updated drawing mode
	 * @param mode drawing mode
	 */
	public void setDrawingMode(DrawingMode mode) {
		// Listeners are notified only when the mode actually changes.
		boolean notify = (mode != drawingMode);
		drawingMode = mode;
		// The vertex highlighted for an edge is let go, so that it blocks no click in another mode.
		if (notify && highlightedVertex != null) {
			highlightedVertex.setHighlight(false);
			model.notifyUpdate(highlightedVertex.getBoundingBox());
			highlightedVertex = null;
		}
		if (notify) {
			notifyDrawingModeChange();
		}
	}

	/**
	 * Get the current drawing mode
	 * @return current drawing mode
	 */
	public DrawingMode getDrawingMode() {
		return drawingMode;
	}

	/**
	 * Notification of a drawing mode change
	 */
	private void notifyDrawingModeChange() {
		for (GraphCanvasListener listener : listeners) {
			listener.drawingModeUpdated();
		}
	}

	/**
	 * Method to add a drawing mode change listener
	 * @param listener listener to be added
	 */
	public void addListener(GraphCanvasListener listener) {
		listeners.add(listener);
	}

	@Override
	public void selectionChanged() {
	}

	/**
	 * Sets the fill mode to be used for any vertex added to the canvas currently;
	 * also applies fill mode to currently selected vertex, if it exists
	 * @param b fill mode
	 */
	public void setFillVertex(boolean b) {
		fillVertex = b;
		if (model.getSelection() == null) {
			return;
		}
		VertexShape vertex = (VertexShape) model.getSelection().getSingleShape(VertexShape.class);
		if (vertex == null) {
			return;
		}
		if (vertex.isFilled() != b) {
			vertex.setFilled(b);
			model.notifyUpdate(vertex.getBoundingBox());
		}
	}

	/**
	 * Returns fill mode that will be applied to next added vertex
	 * @return fill mode - true if vertex should be drawn filled
	 */
	public boolean getFillVertex() {
		return fillVertex;
	}

	/**
	 * Sets the currently selected text anchor
	 * @param anchor anchor position chosen
	 */
	public void setTextAnchor(TextAnchorPoint anchor) {
		textAnchor = anchor;
		if (model.getSelection() != null) {
			Rectangle bbox = model.getSelection().getBoundingBox();
			TextShape shape = (TextShape) model.getSelection().getSingleShape(TextShape.class);
			if (shape != null) {
				shape.setAnchorPoint(anchor);
			}
			// Repaints the old and new boxes even when no text shape is selected, since a changed
			// anchor moves the text.
			model.notifyUpdate(bbox.union(model.getSelection().getBoundingBox()));
		}
	}

	/**
	 * Returns currently used text anchor
	 * @return anchor position
	 */
	public TextAnchorPoint getTextAnchor() {
		return textAnchor;
	}

	/**
	 * Add/Remove curve mid point to currently selected edge (actually edges can have a
	 * curve mid point, which be used to curve it - and if they aren't curved, it just isn't used)
	 * @param curved
	 */
	public void setEdgeCurved(boolean curved) {
		if (model.getSelection() == null) {
			return;
		}
		EdgeShape shape = (EdgeShape) model.getSelection().getSingleShape(EdgeShape.class);
		if (shape != null) {
			Rectangle bbox = model.getSelection().getBoundingBox();
			if (!curved) {
				// Removing the mid-point makes the edge straight.
				shape.setMidPoint(null);
			} else {
				// Passes the edge's current mid-point back to it, so the curve starts from the
				// edge's present shape.
				shape.setMidPoint(shape.getMidPoint());
			}
			model.notifyUpdate(bbox.union(model.getSelection().getBoundingBox()));
		}
	}

	/**
	 * Updates font size for text
	 * @param size
	 */
	public void setFontSize(FontSize size) {
		fontSize = size;
		if (model.getSelection() == null) {
			return;
		}
		TextShape shape = (TextShape) model.getSelection().getSingleShape(TextShape.class);
		if (shape != null) {
			Rectangle bbox = model.getSelection().getBoundingBox();
			shape.setFontSize(size);
			model.notifyUpdate(bbox.union(model.getSelection().getBoundingBox()));
		}
	}
}
