package brinomex;

import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class BrinoMexApp extends SingleFrameApplication {

  /**
   * Enables the screen menu bar on Mac OS X and sets the system look and feel.
   */
  static {
    // These properties must be set in the static initializer, before any Swing component exists.
    // Any failure is swallowed and the default look and feel stays in place.
    try {
      // this has to be set before default look and feel is retrieved. Works only on OS X
      System.setProperty("apple.laf.useScreenMenuBar", "true");
      System.setProperty("com.apple.mrj.application.apple.menu.about.name", "BrinoMex");

      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Throwable t) {
    }
  }

  /**
   * At startup create and show the main frame of the application.
   */
  @Override
  protected void startup() {
    BrinoMexView view = new BrinoMexView(this);
    // show is inherited from SingleFrameApplication and displays the view's main frame.
    show(view);
  }

  /**
   * This method is to initialize the specified window by injecting resources. Here no additional configuration is done.
   */
  @Override
  protected void configureWindow(java.awt.Window root) {
  }

  /**
   * A convenient static getter for the application instance.
   *
   * @return the instance of BrinoMexApp
   */
  public static BrinoMexApp getApplication() {
    return Application.getInstance(BrinoMexApp.class);
  }

  /**
   * Main method launching the application.
   */
  public static void main(String[] args) {
    launch(BrinoMexApp.class, args);
  }

  @Override
  protected void end() {
    // While ignoreClose is set, the framework shutdown is skipped for this one call.
    if (!ignoreClose) {
      super.end();
    }
    // The flag is cleared on every call, so only one close is ever ignored.
    ignoreClose = false;
  }

  /**
   * Set whether the next close or quit action should be ignored.
   *
   * @param ignore true if the application exit should be delayed, false if nothing should be changed.
   */
  public void ignoreNextClose(boolean ignore) {
    // The flag is used up by the next call to end.
    ignoreClose = ignore;
  }

  /**
   * If set no shutdown should be performed, because it is delayed.
   */
  private boolean ignoreClose = false;
}
