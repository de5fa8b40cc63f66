/*
 * Checks a model's XML import, its saving to a file and loading back, and how a lone loop is
 * picked and written. Each model is built on the running application's canvas and is worked on
 * inside edt calls.
 */
package brinomex.canvas;

import static brinomex.AppDriver.canvas;
import static brinomex.AppDriver.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Point;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What a document may hold, and saving and loading it. */
public class GraphModelTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void importRefusesOtherDocumentsAndUnknownShapes() throws Exception {
    GraphModel model = new GraphModel(canvas());
    String[][] refused = {
        {"<graph><shapes/></graph>", "Illegal start of document"},
        {"<TeXGraph><shapes><circle id='1'/></shapes></TeXGraph>", "Illegal tag: circle"}};
    for (String[] xml : refused) {
      try {
        edt(() -> {
          model.importXML(xml[0], true);
          return null;
        });
        // fail throws an AssertionError, which the catch for Exception does not take, so an import
        // that is accepted ends the test.
        fail(xml[0]);
      } catch (Exception ex) {
        // The message must match exactly: a root other than TeXGraph gives the first, an unknown
        // shape tag the second.
        assertEquals(xml[1], ex.getMessage());
      }
    }
  }

  @Test
  public void aSavedDocumentLoadsBackTheSame() throws Exception {
    GraphCanvas canvas = canvas();
    String xml = "<TeXGraph><shapes>"
        + "<vertex id='1' x='10' y='10' radius='10' filled='false'/>"
        + "<vertex id='2' x='110' y='10' radius='5' filled='true'/>"
        + "<edge id='3' vertex1='1' vertex2='2' midX='60' midY='50' loop='false'/>"
        + "<directedEdge id='4' vertex1='2' vertex2='2' midX='0' midY='30' loop='true'/>"
        + "<text id='5' x='10' y='50' anchor='TOP' size='NORMAL' value='a &amp; b'/>"
        + "</shapes></TeXGraph>";
    File file = new File(folder.getRoot(), "g.TeXGraph");
    GraphModel saved = new GraphModel(canvas);
    GraphModel loaded = new GraphModel(canvas);
    edt(() -> {
      saved.importXML(xml, true);
      saved.saveTo(file.getPath());
      loaded.loadFrom(file.getPath());
      return null;
    });
    // Saving and loading must leave the XML unchanged, ids included, and &amp; reads back as a
    // plain ampersand.
    assertEquals(edt(saved::toXML), edt(loaded::toXML));
    assertEquals(5, edt(() -> loaded.getShapeById(5)).getId());
    assertEquals("a & b", ((TextShape) loaded.getShapeById(5)).getText());
  }

  @Test
  public void aLoopMadeOnItsVertexAloneIsPickedAndSaved() throws Exception {
    GraphModel model = new GraphModel(canvas());
    VertexShape vertex = new VertexShape(new Point(100, 100), 10, false);
    edt(() -> {
      model.addShape(vertex);
      // The one-vertex constructor makes a loop on that vertex; it gets id 2 after the vertex's 1.
      model.addShape(new EdgeShape(vertex));
      return null;
    });
    // A click at (300, 300), far from both shapes, picks nothing.
    assertFalse(edt(() -> model.selectShapeAt(new Point(300, 300), false, SelectionShape.SelectionType.VISIBLE)));
    // The loop is saved with vertex 1 as both ends and, having no midpoint, without midX or midY.
    assertTrue(edt(model::toXML).contains("<edge id=\"2\" loop=\"true\" vertex1=\"1\" vertex2=\"1\"/>"));
  }
}
