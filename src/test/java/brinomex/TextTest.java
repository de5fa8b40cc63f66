/*
 * Drives the text tool of the running application. A click on the canvas in Text mode opens a text
 * field in the canvas's modal layer. Its content is replaced on the event thread, and a click
 * elsewhere ends the edit. The label is then read back from the canvas model. The anchor box, the
 * size buttons and the View Code dialog are checked against it.
 */
package brinomex;

import static brinomex.AppDriver.canvas;
import static brinomex.AppDriver.click;
import static brinomex.AppDriver.drag;
import static brinomex.AppDriver.edt;
import static brinomex.AppDriver.find;
import static brinomex.AppDriver.run;
import static brinomex.AppDriver.settle;
import static brinomex.AppDriver.showing;
import static brinomex.AppDriver.start;
import static brinomex.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import brinomex.canvas.FontSize;
import brinomex.canvas.GraphCanvas;
import brinomex.canvas.Shape;
import brinomex.canvas.TextAnchorPoint;
import brinomex.canvas.TextShape;

/** Text labels: writing, editing and removing them, their anchor and their size. */
public class TextTest {

  private BrinoMexView view;
  private GraphCanvas canvas;

  @Before
  public void setUp() throws Exception {
    canvas = canvas();
    view = start();
  }

  /** Clicks the canvas in Text mode and types into the label's field, then clicks elsewhere. */
  private void write(Point at, String text) throws Exception {
    // A click at the point opens the field, for a new label or for the one already there.
    drag(canvas, false, at);
    settle();
    run(() -> {
      JTextField field = field();
      field.selectAll();
      field.replaceSelection(text);
    });
    // Clicking away from the field ends the edit, so the text reaches the model.
    drag(canvas, false, new Point(400, 400));
    settle();
  }

  private JTextField field() {
    // The editing field is taken as the first component in the layered pane's modal layer.
    return (JTextField) canvas.getLayeredPane().getComponentsInLayer(javax.swing.JLayeredPane.MODAL_LAYER)[0];
  }

  /**
   * Returns the first text shape in the model, or null once none is left.
   */
  private TextShape label() throws Exception {
    return edt(() -> {
      for (Shape shape : canvas.getModel().getAllShapes()) {
        if (shape instanceof TextShape) {
          return (TextShape) shape;
        }
      }
      return null;
    });
  }

  @Test
  public void labelsAreWrittenEditedAgainAndRemovedWhenEmptied() throws Exception {
    click(view, "textButton");
    // The empty field of a new label stands at the click, where its text will be.
    drag(canvas, false, new Point(100, 100));
    settle();
    // The field's top must lie within 2 pixels of the click point in window coordinates.
    assertEquals(canvas.getWindowCoords(new Point(100, 100)).y, edt(() -> field().getY()), 2);
    drag(canvas, false, new Point(400, 400));
    settle();
    write(new Point(100, 100), "Hello");
    assertEquals("Hello", label().getText());
    assertEquals(new Point(100, 100), label().getOrigin());

    write(new Point(100, 100), "Hi");
    // Writing again at the same point edits the label: had it added a second one, emptying below
    // would leave one and label() would not be null.
    assertEquals("Hi", label().getText());

    write(new Point(100, 100), "");
    assertEquals(null, label());
  }

  @Test
  public void sizeButtonsAndTheAnchorBoxSetTheNextLabel() throws Exception {
    click(view, "textButton");
    JComboBox<Object> box = find(view, "textAlign");
    // The renderer paints the box too, so it is asked on the event thread.
    for (int i = 0; i < box.getItemCount(); i++) {
      int index = i;
      String cell = edt(() -> {
        JLabel label = (JLabel) box.getRenderer().getListCellRendererComponent(new JList<>(), box.getItemAt(index), index, false, false);
        return label.getText() + (label.getIcon() != null ? " with icon" : "");
      });
      // Each item is a String array whose second entry is the text shown; every cell must also
      // carry an icon.
      assertEquals(((String[]) box.getItemAt(i))[1] + " with icon", cell);
    }

    click(view, "smallFontButton");
    run(() -> box.setSelectedIndex(2));
    write(new Point(100, 100), "Hi");
    assertEquals(TextAnchorPoint.TOP_LEFT, label().getAnchorPoint());
    assertEquals(FontSize.SMALL, label().getFontSize());

    click(view, "viewCodeButton");
    ViewCodeDialog code = showing(ViewCodeDialog.class);
    // TOP_LEFT is written [ul] and SMALL as \tiny; (100, 100) comes out as (40.0, -40.0).
    assertTrue(text(code).contains("\\Align [ul] (\\tiny Hi) (40.0, -40.0)"));
    run(code::dispose);
    assertFalse(code.isShowing());
  }
}
