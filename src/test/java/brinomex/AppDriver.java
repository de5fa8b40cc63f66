package brinomex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import brinomex.canvas.GraphCanvas;

/**
 * Drives the started program for the tests: its window's components, the modal dialogs it opens
 * and the mouse on its canvas.
 */
public final class AppDriver {

  private AppDriver() {
  }

  /** Starts the program as main does, once a JVM, and returns its main window's view. */
  public static BrinoMexView start() throws Exception {
    if (!started) {
      BrinoMexApp.main(new String[0]);
      started = true;
    }
    // launch queued the start on the event thread, so this runs after it.
    return edt(() -> (BrinoMexView) BrinoMexApp.getApplication().getMainView());
  }

  /** Starts the program once, empties its document and returns its canvas in Select mode. */
  public static GraphCanvas canvas() throws Exception {
    BrinoMexView view = start();
    GraphCanvas canvas = find(view, "canvas");
    click(view, "selectButton");
    run(() -> canvas.getModel().clear());
    return canvas;
  }

  /** Runs the code on the event thread and returns its result; fails when it blocks. */
  public static <T> T edt(Callable<T> code) throws Exception {
    FutureTask<T> task = new FutureTask<>(code);
    SwingUtilities.invokeLater(task);
    try {
      return task.get(20, TimeUnit.SECONDS);
    } catch (ExecutionException ex) {
      throw (Exception) ex.getCause();
    }
  }

  /** The shapes, or other items, that the code gives on the event thread, as a list. */
  public static <T> List<T> list(Callable<Iterable<T>> code) throws Exception {
    return edt(() -> {
      List<T> ret = new ArrayList<>();
      code.call().forEach(ret::add);
      return ret;
    });
  }

  /** The showing window of this class, or null. */
  public static <T extends Window> T showing(Class<T> type) throws Exception {
    return edt(() -> {
      for (Window window : Window.getWindows()) {
        if (type.isInstance(window) && window.isShowing()) {
          return type.cast(window);
        }
      }
      return null;
    });
  }

  /** Runs the code on the event thread. */
  public static void run(Runnable code) throws Exception {
    edt(() -> {
      code.run();
      return null;
    });
  }

  /** The component of that name in the container, menus included, or null. */
  @SuppressWarnings("unchecked")
  public static <T extends Component> T find(Container root, String name) {
    Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
    for (Component child : children) {
      if (name.equals(child.getName())) {
        return (T) child;
      }
      if (child instanceof Container) {
        T found = find((Container) child, name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The component of that name in the main window. */
  public static <T extends Component> T find(BrinoMexView view, String name) {
    return find(view.getFrame().getRootPane(), name);
  }

  /** Clicks the named button or menu item of the main window, as a user does. */
  public static void click(BrinoMexView view, String name) throws Exception {
    run(() -> ((AbstractButton) find(view, name)).doClick());
  }

  /** The button in the container that shows this text. */
  private static AbstractButton button(Container root, String text) {
    for (Component child : root.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      }
      if (child instanceof Container && button((Container) child, text) != null) {
        return button((Container) child, text);
      }
    }
    return null;
  }

  /** All the text that labels and text fields in the container show. */
  public static String text(Container root) {
    StringBuilder ret = new StringBuilder();
    for (Component child : root.getComponents()) {
      if (child instanceof JLabel) {
        ret.append(((JLabel) child).getText()).append('\n');
      } else if (child instanceof JTextComponent) {
        ret.append(((JTextComponent) child).getText()).append('\n');
      }
      if (child instanceof Container) {
        ret.append(text((Container) child));
      }
    }
    return ret.toString();
  }

  /**
   * Answers the modal dialogs that show next, one step each in order, on the event thread, so
   * that no test waits on a dialog.
   */
  @SafeVarargs
  public static void answer(Consumer<Dialog>... steps) {
    Thread thread = new Thread(() -> {
      for (Consumer<Dialog> step : Arrays.asList(steps)) {
        Dialog dialog = null;
        long end = System.currentTimeMillis() + 20000;
        while (dialog == null && System.currentTimeMillis() < end) {
          for (Window window : Window.getWindows()) {
            if (window instanceof Dialog && ((Dialog) window).isModal() && window.isShowing() && !answered.contains(window)) {
              dialog = (Dialog) window;
            }
          }
          sleep(50);
        }
        if (dialog == null) {
          return;
        }
        answered.add(dialog);
        Dialog shown = dialog;
        SwingUtilities.invokeLater(() -> step.accept(shown));
      }
    });
    thread.setDaemon(true);
    thread.start();
  }

  /** A step that presses the dialog's button with this text. */
  public static Consumer<Dialog> press(String text) {
    return dialog -> button(dialog, text).doClick();
  }

  /** A step that keeps the dialog's text, then presses the button with this text. */
  public static Consumer<Dialog> read(StringBuilder into, String text) {
    return dialog -> {
      into.append(dialog.getTitle()).append('\n').append(text(dialog));
      button(dialog, text).doClick();
    };
  }

  /** Moves the mouse to the first point (world coordinates) of the canvas, presses the button,
   *  drags through the others and releases it on the last, as a user does. */
  public static void drag(GraphCanvas canvas, boolean shift, Point... points) throws Exception {
    mouse(canvas, MouseEvent.MOUSE_MOVED, points[0], 0);
    int button = InputEvent.BUTTON1_DOWN_MASK | (shift ? InputEvent.SHIFT_DOWN_MASK : 0);
    mouse(canvas, MouseEvent.MOUSE_PRESSED, points[0], button);
    for (int i = 1; i < points.length; i++) {
      mouse(canvas, MouseEvent.MOUSE_DRAGGED, points[i], button);
    }
    mouse(canvas, MouseEvent.MOUSE_RELEASED, points[points.length - 1], shift ? InputEvent.SHIFT_DOWN_MASK : 0);
  }

  /** Sends one mouse event to the canvas's drawing panel at the point (world coordinates). */
  private static void mouse(GraphCanvas canvas, int id, Point p, int modifiers) throws Exception {
    run(() -> {
      Component panel = find(canvas, "drawingPanel");
      Point w = canvas.getWindowCoords(p);
      panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, w.x, w.y,
          id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : 1, false, MouseEvent.BUTTON1));
    });
  }

  /** Waits until all events queued so far have run. */
  public static void settle() throws Exception {
    sleep(100);
    run(() -> {
    });
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

  private static boolean started = false;
  private static final Set<Window> answered = Collections.synchronizedSet(new HashSet<>());
}
