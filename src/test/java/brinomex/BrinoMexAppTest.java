/*
 * Tests the started program's main window through AppDriver: menu texts and title after start, the
 * About box, the settings dialog and the save prompt on closing. Each test that opens a modal
 * dialog queues its answers with answer before the triggering call, because that call runs on the
 * event thread and does not return until the dialog closes.
 */
package brinomex;

import static brinomex.AppDriver.answer;
import static brinomex.AppDriver.click;
import static brinomex.AppDriver.edt;
import static brinomex.AppDriver.find;
import static brinomex.AppDriver.press;
import static brinomex.AppDriver.read;
import static brinomex.AppDriver.run;
import static brinomex.AppDriver.settle;
import static brinomex.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

import brinomex.canvas.GraphCanvas;
import brinomex.canvas.VertexShape;

/** The main window, its About box, its settings and closing it. */
public class BrinoMexAppTest {

  @Test
  public void startShowsTheMainWindowWithLabelledMenusAndButtons() throws Exception {
    BrinoMexView view = start();
    // Read through edt so the Swing state is queried on the event thread.
    assertTrue(edt(() -> view.getFrame().isShowing()));
    JMenuBar bar = view.getFrame().getJMenuBar();
    assertEquals("File", bar.getMenu(0).getText());
    assertEquals("Edit", bar.getMenu(1).getText());
    assertEquals("Help", bar.getMenu(2).getText());
    assertEquals("Vertex", ((AbstractButton) find(view, "vertexButton")).getText());
    assertEquals("BrinoMex", view.getFrame().getTitle());
  }

  @Test
  public void aboutShowsTitleAndVersionAndCloseHidesIt() throws Exception {
    BrinoMexView view = start();
    StringBuilder shown = new StringBuilder();
    // A one-element array lets the answer step, which runs on the event thread, hand the dialog
    // back to the test.
    Dialog[] box = new Dialog[1];
    answer(dialog -> {
      box[0] = dialog;
      read(shown, "Close").accept(dialog);
    });
    click(view, "aboutMenuItem");
    // The step runs through invokeLater; settle waits for the queued events so shown is filled
    // before the checks.
    settle();
    assertTrue(shown.toString(), shown.toString().contains("BrinoMex"));
    assertTrue(shown.toString(), shown.toString().contains("Version 1.0"));
    assertFalse(edt(() -> box[0].isShowing()));
  }

  @Test
  public void settingsOkStoresTheValuesAndCancelKeepsThem() throws Exception {
    BrinoMexView view = start();
    // Holds the values stored before the test; saving it in finally writes them back so later runs
    // start from the same settings.
    ApplicationSettings stored = new ApplicationSettings();
    try {
      answer(dialog -> {
        ((JTextField) find(dialog, "latexPathField")).setText("/opt/tex/latex");
        JSpinner spinner = find(dialog, "scalingFactorSpinner");
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setText("0.8");
        press("OK").accept(dialog);
      });
      click(view, "settingsMenu");
      // click returns only once the modal dialog is closed, so the saved values can be read at
      // once.
      assertEquals("/opt/tex/latex", new ApplicationSettings().getLatexPath());
      assertEquals(0.8, new ApplicationSettings().getScalingFactor(), 0.0);

      answer(dialog -> {
        ((JTextField) find(dialog, "latexPathField")).setText("/usr/local/bin/latex");
        ((JSpinner) find(dialog, "scalingFactorSpinner")).setValue(2.0);
        press("Cancel").accept(dialog);
      });
      click(view, "settingsMenu");
      assertEquals("/opt/tex/latex", new ApplicationSettings().getLatexPath());
      assertEquals(0.8, new ApplicationSettings().getScalingFactor(), 0.0);
    } finally {
      stored.saveConfig();
    }
  }

  @Test
  public void closingAModifiedDocumentAsksToSaveAndCancelKeepsTheProgramOpen() throws Exception {
    BrinoMexView view = start();
    GraphCanvas canvas = find(view, "canvas");
    // The new shape makes the document count as modified, so closing must ask.
    run(() -> canvas.getModel().addShape(new VertexShape(new Point(0, 0), 10, false)));
    StringBuilder asked = new StringBuilder();
    answer(read(asked, "Cancel"));
    // Sends the same event the title bar's close button would, on the event thread.
    run(() -> view.getFrame().dispatchEvent(new WindowEvent(view.getFrame(), WindowEvent.WINDOW_CLOSING)));
    settle();
    assertTrue(asked.toString(), asked.toString().contains("Save document?"));
    assertTrue(edt(() -> view.getFrame().isShowing()));
  }
}
