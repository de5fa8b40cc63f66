/*
 * Tests drawing with simulated mouse drags on the canvas, each test starting from an empty model
 * in Select mode. Tool buttons are clicked to choose a mode and a vertex style, then
 * AppDriver.drag sends press, drag and release events at world points. The checks read the model's
 * vertex and edge lists on the event thread and compare origins, radii, end vertices and flags;
 * points lie near grid points so that snapping gives round values.
 */
package brinomex;

import static brinomex.AppDriver.canvas;
import static brinomex.AppDriver.click;
import static brinomex.AppDriver.drag;
import static brinomex.AppDriver.edt;
import static brinomex.AppDriver.find;
import static brinomex.AppDriver.list;
import static brinomex.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;

import org.junit.Before;
import org.junit.Test;

import brinomex.canvas.DirectedEdgeShape;
import brinomex.canvas.EdgeShape;
import brinomex.canvas.GraphCanvas;
import brinomex.canvas.VertexShape;

/** Drawing on the canvas with the mouse: vertices, edges, loops, arrows, curves and the grid. */
public class DrawingTest {

  private BrinoMexView view;
  private GraphCanvas canvas;

  @Before
  public void setUp() throws Exception {
    canvas = canvas();
    view = start();
  }

  private List<VertexShape> vertices() throws Exception {
    return list(canvas.getModel()::getVertices);
  }

  private List<EdgeShape> edges() throws Exception {
    return list(canvas.getModel()::getEdges);
  }

  /** Draws two circles of radius 10 at (100,100) and (200,100). */
  private void twoVertices() throws Exception {
    click(view, "vertexButton");
    click(view, "circleButton");
    // Each drag presses at a centre and releases 10 units to the right, giving radius 10.
    drag(canvas, false, new Point(100, 100), new Point(110, 100));
    drag(canvas, false, new Point(200, 100), new Point(210, 100));
  }

  @Test
  public void verticesAreCirclesOrBulletsSizedByDragging() throws Exception {
    click(view, "vertexButton");
    click(view, "circleButton");
    // The release point (121,98) lies about 21.1 from the origin, and the expected radius is 20.
    drag(canvas, false, new Point(100, 100), new Point(110, 104), new Point(121, 98));
    VertexShape circle = vertices().get(0);
    assertEquals(new Point(100, 100), circle.getOrigin());
    assertEquals(20.0, circle.getRadius(), 0.0);
    assertFalse(circle.isFilled());

    // The Bullet button fills the selected vertex and the ones drawn next.
    click(view, "bulletButton");
    // The circle is still selected after being drawn, so the button fills it at once.
    assertTrue(circle.isFilled());
    click(view, "selectButton");
    // A click on empty space clears the selection before the next vertex is drawn.
    drag(canvas, false, new Point(300, 300));
    click(view, "vertexButton");
    // (203,99) lands on (200,100), the nearest point of a grid whose half step is the radius 5
    // checked below.
    drag(canvas, false, new Point(203, 99));

    VertexShape bullet = vertices().get(1);
    // A click without dragging gives half a grid step, on the nearest grid point.
    assertEquals(new Point(200, 100), bullet.getOrigin());
    assertEquals(5.0, bullet.getRadius(), 0.0);
    assertTrue(bullet.isFilled());
  }

  @Test
  public void edgesJoinTwoVerticesLoopsOneAndElsewhereDropsThem() throws Exception {
    twoVertices();
    click(view, "edgeButton");
    // The release at (200,101) lies inside the second vertex, so the edge ends there.
    drag(canvas, false, new Point(100, 100), new Point(150, 120), new Point(200, 101));
    // Starting and ending on the same vertex after a detour gives a loop.
    drag(canvas, false, new Point(200, 100), new Point(230, 140), new Point(201, 99));
    // Released on empty space: no edge is added and no half-drawn shape is left, as the last check
    // shows.
    drag(canvas, false, new Point(100, 100), new Point(150, 300));

    List<VertexShape> vertices = vertices();
    List<EdgeShape> edges = edges();
    assertEquals(2, edges.size());
    assertSame(vertices.get(0), edges.get(0).getStartVertex());
    assertSame(vertices.get(1), edges.get(0).getEndVertex());
    assertFalse(edges.get(0).isLoop());
    assertFalse(edges.get(0) instanceof DirectedEdgeShape);
    assertSame(vertices.get(1), edges.get(1).getStartVertex());
    assertTrue(edges.get(1).isLoop());
    assertNull(edt(() -> canvas.getModel().getDrawingShape()));
  }

  @Test
  public void arrowsAndArrowLoops() throws Exception {
    twoVertices();
    click(view, "dirEdgeButton");
    // The press decides the start vertex, so this arrow runs from the second vertex to the first.
    drag(canvas, false, new Point(200, 100), new Point(100, 100));
    // A click on a vertex without dragging gives a directed loop.
    drag(canvas, false, new Point(100, 100));

    List<EdgeShape> edges = edges();
    assertEquals(2, edges.size());
    assertTrue(edges.get(0) instanceof DirectedEdgeShape);
    assertSame(vertices().get(1), edges.get(0).getStartVertex());
    assertSame(vertices().get(0), edges.get(0).getEndVertex());
    assertTrue(edges.get(1) instanceof DirectedEdgeShape);
    assertTrue(edges.get(1).isLoop());
  }

  @Test
  public void curveAndLineButtonsAndTheMidPointHandle() throws Exception {
    twoVertices();
    click(view, "edgeButton");
    drag(canvas, false, new Point(100, 100), new Point(200, 100));
    click(view, "selectButton");
    // Empty space selects nothing; the next click at (150,101) is 1 unit off the edge's midpoint
    // and selects the edge.
    drag(canvas, false, new Point(150, 300));
    assertNull(edt(() -> canvas.getModel().getSelection()));
    drag(canvas, false, new Point(150, 101));
    EdgeShape edge = edges().get(0);
    assertSame(edge, edt(() -> canvas.getModel().getSelection().getSingleShape(EdgeShape.class)));

    click(view, "curveButton");
    assertTrue(edge.isMidPointExplicit());
    // Drags the midpoint handle from (150,100); the release at (153,61) lands on the grid point
    // (150,60).
    drag(canvas, false, new Point(150, 100), new Point(152, 80), new Point(153, 61));
    assertEquals(new Point(150, 60), edge.getMidPoint());

    click(view, "lineButton");
    assertFalse(edge.isMidPointExplicit());
  }

  @Test
  public void gridButtonHidesTheGridAndSnappingWithIt() throws Exception {
    // The grid starts visible; this click hides it and unticks the menu item, the next one shows
    // it again.
    click(view, "gridButton");
    assertFalse(canvas.isGridVisible());
    assertFalse(((JCheckBoxMenuItem) find(view, "showGridMenu")).isSelected());
    click(view, "vertexButton");
    // With the grid hidden the point is kept as given, (103,107).
    drag(canvas, false, new Point(103, 107));

    click(view, "gridButton");
    assertTrue(canvas.isGridVisible());
    // With the grid back, (203,107) lands on (200,110).
    drag(canvas, false, new Point(203, 107));

    assertEquals(new Point(103, 107), vertices().get(0).getOrigin());
    assertEquals(new Point(200, 110), vertices().get(1).getOrigin());
  }
}
