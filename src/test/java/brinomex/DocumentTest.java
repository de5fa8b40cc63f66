/*
 * Tests the File menu actions on a document model that is emptied before each test, with files in
 * a JUnit temporary folder. File chooser dialogs are answered by choose, which finds the
 * JFileChooser inside the shown dialog, selects a file and approves it; message dialogs are
 * answered by press or read. Answers are always queued before the click that opens their dialog,
 * and window titles, model contents and written files are checked after each step.
 */
package brinomex;

import static brinomex.AppDriver.answer;
import static brinomex.AppDriver.canvas;
import static brinomex.AppDriver.click;
import static brinomex.AppDriver.drag;
import static brinomex.AppDriver.edt;
import static brinomex.AppDriver.press;
import static brinomex.AppDriver.read;
import static brinomex.AppDriver.run;
import static brinomex.AppDriver.showing;
import static brinomex.AppDriver.start;
import static brinomex.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.JFileChooser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brinomex.canvas.GraphCanvas;
import brinomex.canvas.GraphModel;
import brinomex.canvas.VertexShape;

/** New, open, save, save as and View Code from the File menu, and errors shown. */
public class DocumentTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private BrinoMexView view;
  private GraphCanvas canvas;
  private GraphModel model;

  @Before
  public void setUp() throws Exception {
    // Must come first: it starts the program, selects Select mode and clears the model; start then
    // only returns the already started view.
    canvas = canvas();
    view = start();
    model = canvas.getModel();
  }

  /** A step that chooses this file in the file chooser and approves it. */
  private static Consumer<Dialog> choose(File file) {
    // Runs on the event thread while the chooser's dialog is showing; approveSelection closes it
    // as the approve button would.
    return dialog -> {
      JFileChooser chooser = chooser(dialog);
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    };
  }

  /**
   * Searches depth first and returns the first JFileChooser found, or null when the container
   * holds none.
   */
  private static JFileChooser chooser(Container root) {
    for (Component child : root.getComponents()) {
      if (child instanceof JFileChooser) {
        return (JFileChooser) child;
      }
      if (child instanceof Container && chooser((Container) child) != null) {
        return chooser((Container) child);
      }
    }
    return null;
  }

  private void addVertex() throws Exception {
    // Added to the model directly rather than drawn, so no drawing mode or grid snapping moves the
    // point.
    run(() -> model.addShape(new VertexShape(new Point(100, 100), 10, false)));
  }

  @Test
  public void newAsksToSaveAModifiedDocumentAndCancelKeepsIt() throws Exception {
    addVertex();
    StringBuilder asked = new StringBuilder();
    answer(read(asked, "Cancel"));
    click(view, "newMenu");
    assertTrue(asked.toString().contains("Save document?"));
    assertFalse(model.isEmpty());

    // No discards the changes without saving, leaving an empty document with the plain title.
    answer(press("No"));
    click(view, "newMenu");
    assertTrue(model.isEmpty());
    assertEquals("BrinoMex", view.getFrame().getTitle());

    // After an opened document, the new one counts as unmodified: a second New asks nothing.
    File file = folder.newFile("g.TeXGraph");
    Files.writeString(file.toPath(), "<TeXGraph><shapes><vertex id=\"1\" x=\"10\" y=\"20\" radius=\"10\" filled=\"true\"/></shapes></TeXGraph>");
    // Opened on the event thread without a chooser; no answer is queued for the two New clicks, so
    // a dialog opening there would make click fail after its 20-second wait.
    run(() -> view.openFile(file));
    click(view, "newMenu");
    click(view, "newMenu");
    assertTrue(model.isEmpty());
  }

  @Test
  public void openLoadsATeXGraphFileAndShowsErrorsForOthers() throws Exception {
    File file = folder.newFile("g.TeXGraph");
    Files.writeString(file.toPath(), "<TeXGraph><shapes>"
        + "<vertex id=\"4\" x=\"10\" y=\"20\" radius=\"10\" filled=\"true\"/>"
        + "</shapes></TeXGraph>");
    // A shape selected before opening is not kept selected.
    addVertex();
    // A click on the vertex at (100,100) in Select mode selects it.
    drag(canvas, false, new Point(100, 100));
    answer(choose(file));
    click(view, "openButton");
    assertNull(edt(model::getSelection));
    VertexShape vertex = edt(() -> model.getVertices().iterator().next());
    assertEquals(new Point(10, 20), vertex.getOrigin());
    // The id 4 comes from the file, so loading does not renumber shapes.
    assertEquals(4, vertex.getId());
    assertEquals("BrinoMex - g.TeXGraph", view.getFrame().getTitle());

    File other = folder.newFile("other.xml");
    Files.writeString(other.toPath(), "<html/>");
    StringBuilder message = new StringBuilder();
    StringBuilder trace = new StringBuilder();
    // Two steps in order: Show Stack Trace on the error dialog opens a second dialog with the
    // trace, which OK closes.
    answer(read(message, "Show Stack Trace"), read(trace, "OK"));
    run(() -> view.openFile(other));
    assertTrue(message.toString(), message.toString().contains("Illegal start of document"));
    assertTrue(trace.toString(), trace.toString().contains("at brinomex.canvas.GraphModel.importXML"));
    // The failed open leaves the previous file's title.
    assertEquals("BrinoMex - g.TeXGraph", view.getFrame().getTitle());
  }

  @Test
  public void saveAddsTheExtensionAndSaveAsAsksBeforeOverwriting() throws Exception {
    addVertex();
    // The name has no dot, so saving appends .TeXGraph; the file must then hold exactly the
    // model's XML.
    answer(choose(new File(folder.getRoot(), "doc")));
    click(view, "saveButton");
    File saved = new File(folder.getRoot(), "doc.TeXGraph");
    assertEquals(edt(model::toXML), Files.readString(saved.toPath()));
    assertEquals("BrinoMex - doc.TeXGraph", view.getFrame().getTitle());

    addVertex();
    StringBuilder asked = new StringBuilder();
    // Choosing an existing file brings an overwrite prompt; Cancel leaves the file as first saved,
    // which no longer matches the model after the second vertex.
    answer(choose(saved), read(asked, "Cancel"));
    click(view, "saveAsMenu");
    assertTrue(asked.toString().contains("already exists"));
    assertFalse(Files.readString(saved.toPath()).equals(edt(model::toXML)));

    // OK overwrites, so the file now matches the model.
    answer(choose(saved), press("OK"));
    click(view, "saveAsMenu");
    assertEquals(edt(model::toXML), Files.readString(saved.toPath()));

    // A name with a dot is kept as typed.
    answer(choose(new File(folder.getRoot(), "doc.v2")));
    click(view, "saveAsMenu");
    assertTrue(new File(folder.getRoot(), "doc.v2").exists());
  }

  @Test
  public void viewCodeShowsTheLaTeXCodeOfTheDrawing() throws Exception {
    addVertex();
    click(view, "viewCodeMenu");
    // Found among the showing windows rather than answered; in the expected text each model value
    // is multiplied by 0.4 and y is negated, so (100,100) gives (40.0, -40.0) and radius 10 gives
    // 4.0pt.
    ViewCodeDialog code = showing(ViewCodeDialog.class);
    assertEquals("$$\\pic\n\t\\VertexRadius 4.0pt\n\t\\Vertex\n\t\t(40.0, -40.0)\n\\cip$$\n\n", text(code));
    // Disposed so the dialog does not stay open into later tests.
    run(code::dispose);
  }
}
