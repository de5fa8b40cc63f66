package brinomex;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.io.File;

/**
 * Adds menu items for Mac OS X-Specific events.
 *
 */
public class MacMenues implements ApplicationListener {

  /**
   * Creates the MacMenues for a BrinoMexView
   *
   * @param view view of the application.
   */
  private MacMenues(BrinoMexView view) {
    // The constructor is private, so instances are created only through setupMenues.
    this.view = view;
  }

  public static void setupMenues(BrinoMexView view) {

    MacMenues instance = new MacMenues(view);

    com.apple.eawt.Application appleApplication = new com.apple.eawt.Application();

    appleApplication.addApplicationListener(instance);
    // The Preferences item must be both added and enabled for handlePreferences to be called.
    appleApplication.addPreferencesMenuItem();
    appleApplication.setEnabledPreferencesMenu(true);

  }

  /**
   * About entry clicked
   *
   * @param event application event
   */
  @Override
  public void handleAbout(ApplicationEvent event) {
    view.showAboutBox();
    // Marking the event handled stops the system from showing its own About box.
    event.setHandled(true);
  }

  /**
   * Open application
   *
   * @param event application event
   */
  @Override
  public void handleOpenApplication(ApplicationEvent event) {
  }

  /**
   * open file
   *
   * @param event application event
   */
  @Override
  public void handleOpenFile(ApplicationEvent event) {
    // The file named by the event is passed straight to the view.
    view.openFile(new File(event.getFilename()));
  }

  /**
   * settings clicked
   *
   * @param event application event
   */
  @Override
  public void handlePreferences(ApplicationEvent event) {
    view.openSettings();
  }

  @Override
  public void handlePrintFile(ApplicationEvent event) {
  }

  /**
   * quit clicked
   *
   * @param event application event
   */
  @Override
  public void handleQuit(ApplicationEvent event) {
    // This exits the JVM directly. It bypasses BrinoMexApp.end, so ignoreNextClose has no effect
    // on this path.
    System.exit(0);
    event.setHandled(true);
  }

  @Override
  public void handleReOpenApplication(ApplicationEvent event) {
  }
  private BrinoMexView view;
}
