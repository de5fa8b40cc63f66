package brinomex;

import static brinomex.AppDriver.find;
import static brinomex.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * On macOS the application menu holds About, Preferences and Quit; here orange-extensions stands
 * in for it and its calls do nothing.
 */
public class MacMenuesTest {

  @Test
  public void onMacTheProgramStartsWithoutExitSettingsAndHelp() throws Exception {
    // The JDK here is Linux's: its fonts and preferences load before the program reads that it
    // runs on a Mac.
    new JLabel("BrinoMex").getPreferredSize();
    Preferences.userRoot();
    System.setProperty("os.name", "Mac OS X");
    BrinoMexView view = start();
    assertTrue(view.getFrame().isShowing());
    assertFalse(find(view, "exitMenu").isVisible());
    assertFalse(find(view, "settingsMenu").isVisible());
    assertFalse(find(view, "helpMenu").isVisible());
    assertTrue(find(view, "newMenu").isVisible());
    assertEquals(KeyStroke.getKeyStroke("meta N"), ((JMenuItem) find(view, "newMenu")).getAccelerator());
  }
}
