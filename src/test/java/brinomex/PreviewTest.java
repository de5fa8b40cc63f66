/*
 * Opens a one-vertex document from a temporary folder in the running application, then points the
 * LaTeX and viewer settings at shell scripts. Preview is then started from the toolbar or the
 * menu. The scripts leave files behind, which show the written .tex file, the directory and
 * arguments LaTeX got, and the path handed to the viewer. Each test's changed settings are saved
 * back afterwards.
 */
package brinomex;

import static brinomex.AppDriver.answer;
import static brinomex.AppDriver.canvas;
import static brinomex.AppDriver.click;
import static brinomex.AppDriver.read;
import static brinomex.AppDriver.run;
import static brinomex.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Preview: the LaTeX file written beside the document, the LaTeX command run on it, then the PDF
 * viewer, or LaTeX's output when it fails. Small shell scripts stand in for LaTeX and the viewer.
 */
public class PreviewTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Made before any test changes the settings, so restoreSettings can save them back.
   */
  private final ApplicationSettings stored = new ApplicationSettings();
  private BrinoMexView view;
  private File document;

  @Before
  public void setUp() throws Exception {
    canvas();
    view = start();
    document = folder.newFile("g.TeXGraph");
    Files.writeString(document.toPath(),
        "<TeXGraph><shapes><vertex id='1' x='10' y='20' radius='10' filled='false'/></shapes></TeXGraph>");
    run(() -> view.openFile(document));
  }

  @After
  public void restoreSettings() {
    stored.saveConfig();
  }

  /** Sets LaTeX and the viewer to shell scripts with these bodies. */
  private void commands(String latex, String viewer) throws Exception {
    File latexScript = folder.newFile("latex.sh");
    File viewerScript = folder.newFile("viewer.sh");
    Files.writeString(latexScript.toPath(), latex);
    Files.writeString(viewerScript.toPath(), viewer);
    ApplicationSettings settings = new ApplicationSettings();
    settings.setLatexPath("/bin/sh");
    // With /bin/sh as the LaTeX program, the script path leads the parameters, so the shell runs
    // the script and passes it the rest: the option, then the .tex path.
    settings.setLatexParameters(latexScript.getPath() + " -interaction=nonstopmode");
    // The viewer path carries its own argument, the script, so the PDF path reaches the script as
    // $1.
    settings.setPdfViewerPath("/bin/sh " + viewerScript.getPath());
    settings.saveConfig();
  }

  @Test
  public void previewRunsLatexOnTheWrittenFileThenTheViewer() throws Exception {
    File viewed = new File(folder.getRoot(), "viewed");
    commands("pwd > ran; echo \"$@\" >> ran; touch g.pdf", "echo \"$1\" > " + viewed.getPath());
    click(view, "previewButton");

    String tex = Files.readString(new File(folder.getRoot(), "g.tex").toPath());
    assertTrue(tex.startsWith("\\documentclass{article}\n\\usepackage{graphtex}\n\\begin{document}\n"));
    assertTrue(tex.contains("$$\\pic\n\t\\VertexRadius 4.0pt\n\t\\Vertex\n\t\t(4.0, -8.0)\n\\cip$$\n\\end{document}\n"));
    File g = new File(folder.getRoot(), "g");
    // pwd gives the document's folder as a canonical path, and the arguments are the option
    // followed by the .tex file beside the document.
    assertEquals(folder.getRoot().getCanonicalPath() + "\n-interaction=nonstopmode " + g.getPath() + ".tex\n",
        Files.readString(new File(folder.getRoot(), "ran").toPath()));
    // The viewer's file can appear some time after the click, so this polls for up to 100 × 100
    // ms, about ten seconds.
    for (int i = 0; i < 100 && !viewed.exists(); i++) {
      Thread.sleep(100);
    }
    assertEquals(g.getPath() + ".pdf\n", Files.readString(viewed.toPath()));
  }

  @Test
  public void aFailingLatexShowsItsOutputInstead() throws Exception {
    File viewed = new File(folder.getRoot(), "viewed");
    commands("echo \"! LaTeX Error: File graphtex.sty not found.\"; exit 1", "touch " + viewed.getPath());
    StringBuilder shown = new StringBuilder();
    // Set up before the click so the message the failure brings up is collected into shown and
    // answered with OK.
    answer(read(shown, "OK"));
    click(view, "previewMenu");
    assertTrue(shown.toString(), shown.toString().contains("The execution of LaTeX has failed!"));
    assertTrue(shown.toString(), shown.toString().contains("! LaTeX Error: File graphtex.sty not found."));
    // Waits half a second, so a viewer started despite the failure would have had time to leave
    // its file.
    Thread.sleep(500);
    assertFalse(viewed.exists());
  }
}
