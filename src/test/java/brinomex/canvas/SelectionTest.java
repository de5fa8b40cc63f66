package brinomex.canvas;

import static brinomex.AppDriver.canvas;
import static brinomex.AppDriver.click;
import static brinomex.AppDriver.drag;
import static brinomex.AppDriver.edt;
import static brinomex.AppDriver.find;
import static brinomex.AppDriver.run;
import static brinomex.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;

import org.junit.Before;
import org.junit.Test;

import brinomex.BrinoMexView;
import brinomex.canvas.SelectionShape.SelectionType;

/** Selecting, moving, resizing and deleting shapes, and the rules they rest on. */
public class SelectionTest {

  private BrinoMexView view;
  private GraphCanvas canvas;
  private GraphModel model;
  private VertexShape v1;
  private VertexShape v2;
  private EdgeShape edge;

  @Before
  public void setUp() throws Exception {
    canvas = canvas();
    view = start();
    model = canvas.getModel();
    v1 = new VertexShape(new Point(100, 100), 10, false);
    v2 = new VertexShape(new Point(200, 100), 10, false);
    edge = new EdgeShape(v1, v2);
    run(() -> {
      model.addShape(v1);
      model.addShape(v2);
      model.addShape(edge);
    });
  }

  private List<GraphShape> selected() throws Exception {
    return edt(() -> model.getSelection() == null ? null : model.getSelection().getBaseShapes());
  }

  @Test
  public void clickShiftClickFrameMoveAndResize() throws Exception {
    drag(canvas, false, new Point(100, 100));
    assertEquals(Arrays.asList(v1), selected());
    drag(canvas, true, new Point(200, 100));
    assertEquals(Arrays.asList(v1, v2), selected());
    drag(canvas, false, new Point(300, 300));
    assertNull(selected());

    drag(canvas, false, new Point(50, 50), new Point(150, 80), new Point(250, 150));
    assertEquals(Arrays.asList(v1, v2, edge), selected());
    drag(canvas, false, new Point(100, 100), new Point(112, 108), new Point(131, 119));
    assertEquals(new Point(130, 120), v1.getOrigin());
    assertEquals(new Point(230, 120), v2.getOrigin());

    // A click on a selected shape keeps its group; a click elsewhere first drops it. Hovering
    // over the right side of a single vertex's frame, then dragging it, resizes the vertex.
    drag(canvas, false, new Point(300, 300));
    drag(canvas, false, new Point(130, 120));
    drag(canvas, false, new Point(141, 120), new Point(150, 120), new Point(161, 121));
    assertEquals(30.0, v1.getRadius(), 0.0);
    assertEquals(new Point(130, 120), v1.getOrigin());
  }

  @Test
  public void deleteRemovesTheSelectionAndAVertexsEdges() throws Exception {
    drag(canvas, false, new Point(100, 100));
    click(view, "deleteMenu");
    assertEquals(Arrays.asList(v2), edt(() -> Arrays.asList(model.getAllShapes().iterator().next())));
    assertFalse(model.getEdges().iterator().hasNext());
    assertFalse(model.hasSelection());
  }

  @Test
  public void pickingTakesTheBestHit() throws Exception {
    VertexShape near = new VertexShape(new Point(108, 100), 10, false);
    run(() -> model.addShape(near));
    // Inside both circles the nearer centre wins; an edge is not picked inside its vertices.
    assertTrue(edt(() -> model.selectShapeAt(new Point(106, 100), false, SelectionType.VISIBLE)));
    assertSame(near, selected().get(0));
    assertTrue(edt(() -> model.selectShapeAt(new Point(101, 100), false, SelectionType.VISIBLE)));
    assertSame(v1, selected().get(0));
    // An edge is hit up to three pixels away from its line.
    assertTrue(edt(() -> model.selectShapeAt(new Point(130, 102), false, SelectionType.VISIBLE)));
    assertSame(edge, selected().get(0));
    assertFalse(edt(() -> model.selectShapeAt(new Point(130, 104), false, SelectionType.VISIBLE)));
    assertNull(selected());
  }

  @Test
  public void theSelectionFrameCoversItsShapes() {
    SelectionShape visible = new SelectionShape(v1);
    visible.getBaseShapes().add(v2);
    assertEquals(new Rectangle(89, 89, 122, 22), visible.getBoundingBox());
    assertEquals(new Rectangle(90, 90, 20, 20), new SelectionShape(v1, SelectionType.HIDDEN).getBoundingBox());
    assertEquals(new Rectangle(), new SelectionShape((GraphShape) null).getBoundingBox());
    SelectionShape frame = new SelectionShape(new Point(50, 40));
    frame.setDraggingEndPoint(new Point(10, 70));
    assertEquals(new Rectangle(10, 40, 40, 30), frame.getBoundingBox());
  }

  @Test
  public void theScrollAreaIsPaddedAndRoundedToHundreds() throws Exception {
    JScrollPane scrollPane = find(canvas, "scrollPane");
    int extentWidth = edt(() -> scrollPane.getViewport().getExtentSize().width);
    int extentHeight = edt(() -> scrollPane.getViewport().getExtentSize().height);
    // Left edges: 250 goes down to 200, -250 to -300, and an exact -400 or 0 one step further.
    int[][] lefts = {{250, 200}, {-250, -300}, {-400, -500}, {0, -100}};
    for (int[] left : lefts) {
      Rectangle area = new Rectangle(left[0] + extentWidth, extentHeight, 1000, 10);
      run(() -> canvas.setScrollableArea(area));
      assertEquals(-left[1], canvas.getWindowCoords(new Point(0, 0)).x);
    }
    // The size grows by however far the corner moved, then up to the next hundred, a whole step
    // when it is one already.
    run(() -> canvas.setScrollableArea(new Rectangle(extentWidth, extentHeight, 1000 - 2 * extentWidth, 200)));
    Dimension size = edt(() -> find(canvas, "drawingPanel").getSize());
    assertEquals(1200, size.width);
    assertEquals(((100 + 200 + 2 * extentHeight) / 100 + 1) * 100, size.height);
  }
}
