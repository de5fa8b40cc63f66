/*
 * Builds small documents as XML, imports each into a model of its own and compares the
 * translator's whole LaTeX output with the expected text. In the expected text, coordinates come
 * out scaled by the factor from the settings, 0.4 in most tests, with y negated. A vertex at (10,
 * 20) therefore becomes (4.0, -8.0). A radius or size line is written only when it differs from
 * the one before.
 */
package brinomex;

import static brinomex.AppDriver.canvas;
import static brinomex.AppDriver.edt;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import brinomex.canvas.GraphModel;

/** What the LaTeX code says for each kind of shape. */
public class LaTeXTranslatorTest {

  /** Translates a document made of these shapes, as XML. */
  private String translate(String shapes) throws Exception {
    // A fresh model on the canvas keeps other tests' shapes out of the output; import and
    // translation both run on the event thread, which hands back the LaTeX string.
    GraphModel model = new GraphModel(canvas());
    return edt(() -> {
      model.importXML("<TeXGraph><shapes>" + shapes + "</shapes></TeXGraph>", true);
      return LaTeXTranslator.getInstance().translateModel(model);
    });
  }

  private static String vertex(int id, int x, int y, int radius, boolean filled) {
    return "<vertex id='" + id + "' x='" + x + "' y='" + y + "' radius='" + radius + "' filled='" + filled + "'/>";
  }

  /**
   * tag picks edge or directedEdge; more carries the loop flag and the optional midX and midY of a
   * curve or loop.
   */
  private static String edge(String tag, int id, int from, int to, String more) {
    return "<" + tag + " id='" + id + "' vertex1='" + from + "' vertex2='" + to + "' " + more + "/>";
  }

  @Test
  public void verticesAndPlotsWriteTheirSizeWhenItChanges() throws Exception {
    // Vertices 1 and 2 share radius and kind, so they share one \Vertex block. The filled vertex
    // of radius 5 becomes \PlotSize 14 and a \Plot. The unfilled one after it gets \PlotSize 3
    // before \Vertex. The filled vertex of radius 50 gives \PlotSize 130.
    assertEquals("$$\\pic\n"
        + "\t\\VertexRadius 4.0pt\n\t\\Vertex\n\t\t(4.0, -8.0)\n\t\t(12.0, -16.0)\n"
        + "\t\\PlotSize 14\n\t\\Plot\n\t\t(20.0, -24.0)\n"
        + "\t\\PlotSize 3\n\t\\Vertex\n\t\t(28.0, -32.0)\n"
        + "\t\\PlotSize 130\n\t\\Plot\n\t\t(36.0, -40.0)\n"
        + "\\cip$$\n",
        translate(vertex(1, 10, 20, 10, false) + vertex(2, 30, 40, 10, false) + vertex(3, 50, 60, 5, true)
            + vertex(4, 70, 80, 10, false) + vertex(5, 90, 100, 50, true)));
  }

  @Test
  public void edgesArcsAndCurvesJoinCentresOrBoundariesOfUnequalVertices() throws Exception {
    String vertices = vertex(1, 10, 10, 10, false) + vertex(2, 110, 10, 10, false) + vertex(3, 10, 110, 5, false);
    // Edge 4 joins equal vertices and runs centre to centre. Edge 5 joins radii 10 and 5, so
    // \VertexRadius drops to 0.0pt and its ends sit on the circles: y 10 + 10 = 20 gives -8.0, and
    // 110 - 5 = 105 gives -42.0. Midpoint (60, 50) becomes control point (24.0, -20.0). Directed
    // edges come out as \Arc and \CArc.
    assertEquals("$$\\pic\n"
        + "\t\\VertexRadius 4.0pt\n\t\\Vertex\n\t\t(4.0, -4.0)\n\t\t(44.0, -4.0)\n"
        + "\t\\VertexRadius 2.0pt\n\t\\Vertex\n\t\t(4.0, -44.0)\n"
        + "\t\\VertexRadius 4.0pt\n\t\\Edge\n\t\t(4.0, -4.0) (44.0, -4.0)\n"
        + "\t\\VertexRadius 0.0pt\n\t\\Edge\n\t\t(4.0, -8.0) (4.0, -42.0)\n"
        + "\t\\VertexRadius 4.0pt\n\t\\CEdge\n\t\t(4.0, -4.0) (24.0, -20.0) (44.0, -4.0)\n"
        + "\t\\Arc\n\t\t(44.0, -4.0) (4.0, -4.0)\n"
        + "\t\\CArc\n\t\t(44.0, -4.0) (24.0, 8.0) (4.0, -4.0)\n"
        + "\\cip$$\n",
        translate(vertices + edge("edge", 4, 1, 2, "loop='false'") + edge("edge", 5, 1, 3, "loop='false'")
            + edge("edge", 6, 1, 2, "loop='false' midX='60' midY='50'")
            + edge("directedEdge", 7, 2, 1, "loop='false'")
            + edge("directedEdge", 8, 2, 1, "loop='false' midX='60' midY='-20'")));
  }

  @Test
  public void loopsGiveTheirAngleAndVertex() throws Exception {
    // The loop without a midpoint gets angle 90.0; the directed loop with midX 0 and midY 30 gets
    // -90.0 and is written as \PutDLoop.
    assertEquals("$$\\pic\n"
        + "\t\\VertexRadius 4.0pt\n\t\\Vertex\n\t\t(4.0, -4.0)\n"
        + "\t\\PutLoop[90.0] (4.0, -4.0)\n"
        + "\t\\PutDLoop[-90.0] (4.0, -4.0)\n"
        + "\\cip$$\n",
        translate(vertex(1, 10, 10, 10, false) + edge("edge", 2, 1, 1, "loop='true'")
            + edge("directedEdge", 3, 1, 1, "loop='true' midX='0' midY='30'")));
  }

  @Test
  public void textsGiveTheirAnchorAndSize() throws Exception {
    String[] anchors = {"CENTRE", "LEFT", "TOP_LEFT", "TOP", "TOP_RIGHT", "RIGHT", "BOTTOM_RIGHT", "BOTTOM", "BOTTOM_LEFT"};
    String[] sizes = {"SMALL", "NORMAL", "LARGE"};
    String texts = "";
    for (int i = 0; i < anchors.length; i++) {
      texts += "<text id='" + i + "' x='10' y='" + (10 * i) + "' anchor='" + anchors[i] + "' size='" + sizes[i % 3] + "' value='t'/>";
    }
    // SMALL maps to \tiny, NORMAL to \footnotesize and LARGE to no size command. y = 10 × i
    // becomes -4 × i, and the first is -0.0 because 0.0 is negated.
    assertEquals("$$\\pic\n"
        + "\t\\Align [c] (\\tiny t) (4.0, -0.0)\n"
        + "\t\\Align [l] (\\footnotesize t) (4.0, -4.0)\n"
        + "\t\\Align [ul] (t) (4.0, -8.0)\n"
        + "\t\\Align [t] (\\tiny t) (4.0, -12.0)\n"
        + "\t\\Align [ur] (\\footnotesize t) (4.0, -16.0)\n"
        + "\t\\Align [r] (t) (4.0, -20.0)\n"
        + "\t\\Align [lr] (\\tiny t) (4.0, -24.0)\n"
        + "\t\\Align [b] (\\footnotesize t) (4.0, -28.0)\n"
        + "\t\\Align [ll] (t) (4.0, -32.0)\n"
        + "\\cip$$\n", translate(texts));
  }

  @Test
  public void theScalingFactorFromTheSettingsScalesAllMeasures() throws Exception {
    // stored is made before the factor changes; saving it in finally writes its values back so
    // later tests translate as before.
    ApplicationSettings stored = new ApplicationSettings();
    ApplicationSettings settings = new ApplicationSettings();
    try {
      settings.setScalingFactor(0.5);
      settings.saveConfig();
      // With factor 0.5 the vertex at (10, 20) with radius 10 becomes (5.0, -10.0) with a 5.0pt
      // radius.
      assertEquals("$$\\pic\n\t\\VertexRadius 5.0pt\n\t\\Vertex\n\t\t(5.0, -10.0)\n\\cip$$\n",
          translate(vertex(1, 10, 20, 10, false)));
    } finally {
      stored.saveConfig();
    }
  }
}
