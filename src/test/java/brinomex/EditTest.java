/*
 * Drives the running application's Edit menu and checks the results in the canvas's own model.
 * Shapes are added on the event thread or made by clicks in vertex mode. They are selected by
 * clicks or a dragged frame before a menu item is clicked. The checks rest on ids that keep
 * counting up, on pasted copies keeping their places and links, and on an undo history of ten
 * states.
 */
package brinomex;

import static brinomex.AppDriver.canvas;
import static brinomex.AppDriver.click;
import static brinomex.AppDriver.drag;
import static brinomex.AppDriver.edt;
import static brinomex.AppDriver.list;
import static brinomex.AppDriver.run;
import static brinomex.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Point;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import brinomex.canvas.EdgeShape;
import brinomex.canvas.GraphCanvas;
import brinomex.canvas.GraphModel;
import brinomex.canvas.VertexShape;

/** Cut, copy, paste, undo and redo through the Edit menu. */
public class EditTest {

  private BrinoMexView view;
  private GraphCanvas canvas;
  private GraphModel model;

  @Before
  public void setUp() throws Exception {
    canvas = canvas();
    view = start();
    model = canvas.getModel();
  }

  /**
   * Reads the lists afresh on each call, so a count taken after a menu click sees the model as
   * that click left it.
   */
  private List<VertexShape> vertices() throws Exception {
    return list(canvas.getModel()::getVertices);
  }

  private List<EdgeShape> edges() throws Exception {
    return list(canvas.getModel()::getEdges);
  }

  @Test
  public void cutCopyAndPasteRenumberThePastedShapes() throws Exception {
    VertexShape v1 = new VertexShape(new Point(100, 100), 10, false);
    VertexShape v2 = new VertexShape(new Point(200, 100), 10, true);
    run(() -> {
      model.addShape(v1);
      model.addShape(v2);
      model.addShape(new EdgeShape(v1, v2));
    });
    // The frame from (50, 50) to (250, 150) encloses both vertices and the edge, so all three are
    // copied.
    drag(canvas, false, new Point(50, 50), new Point(250, 150));
    click(view, "copyMenu");
    click(view, "pasteMenu");

    List<VertexShape> vertices = vertices();
    List<EdgeShape> edges = edges();
    assertEquals(4, vertices.size());
    assertEquals(2, edges.size());
    // The originals took ids 1, 2 and 3, so the copies go on with 4 and 5 for the vertices and 6
    // for the edge, which links the copies, not the originals.
    assertEquals(4, vertices.get(2).getId());
    assertEquals(5, vertices.get(3).getId());
    assertEquals(new Point(200, 100), vertices.get(3).getOrigin());
    assertEquals(true, vertices.get(3).isFilled());
    assertEquals(6, edges.get(1).getId());
    assertSame(vertices.get(2), edges.get(1).getStartVertex());
    assertSame(vertices.get(3), edges.get(1).getEndVertex());

    // Cut takes the vertex and its edge; pasting brings the vertex back under a new id.
    drag(canvas, false, new Point(300, 300));
    // The click on empty canvas dropped the whole selection, so this click selects a single vertex
    // at (100, 100), where an original and its copy both stand.
    drag(canvas, false, new Point(100, 100));
    click(view, "cutMenu");
    assertEquals(3, vertices().size());
    assertEquals(1, edges().size());
    click(view, "pasteMenu");
    assertEquals(new Point(100, 100), vertices().get(3).getOrigin());
    // Id 7 follows the 6 of the pasted edge; the ids of the cut shapes are not given out again.
    assertEquals(7, vertices().get(3).getId());
  }

  @Test
  public void undoAndRedoStepThroughTheLastTenStates() throws Exception {
    // In vertex mode each single-point click adds one vertex, so the loop leaves twelve at x = 30,
    // 60, …, 360.
    click(view, "vertexButton");
    for (int i = 1; i <= 12; i++) {
      drag(canvas, false, new Point(30 * i, 100));
    }
    click(view, "undoMenu");
    assertEquals(11, vertices().size());
    click(view, "redoMenu");
    assertEquals(12, vertices().size());
    assertFalse(edt(canvas::isRedoAvailable));

    // Ten states are kept, the current one among them.
    while (edt(canvas::isUndoAvailable)) {
      click(view, "undoMenu");
    }
    // The ten kept states hold 3 to 12 vertices, so undoing as far as allowed stops at 3.
    assertEquals(3, vertices().size());
    click(view, "redoMenu");
    click(view, "redoMenu");
    assertEquals(5, vertices().size());
    // The fifth vertex was clicked at 30 × 5 = 150.
    assertEquals(new Point(150, 100), vertices().get(4).getOrigin());

    // A change from the menu is undone back to the state just before it.
    click(view, "selectButton");
    drag(canvas, false, new Point(150, 100));
    click(view, "deleteMenu");
    assertEquals(4, vertices().size());
    click(view, "undoMenu");
    assertEquals(5, vertices().size());
    // A click that changes nothing keeps what can be redone.
    drag(canvas, false, new Point(400, 300));
    click(view, "redoMenu");
    assertEquals(4, vertices().size());
  }
}
