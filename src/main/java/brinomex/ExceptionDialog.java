package brinomex;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Showing exception messages in a nice dialog.
 */
public class ExceptionDialog {

  /**
   * Shows the given exception as an error dialog. Users can exapnd the dialog to see the stack trace.
   *
   * @param ex Exception to display.
   */
  public static void showDialog(JFrame parent, Throwable ex) {
    String message = ex.getMessage();
    // A null or empty message is replaced by toString, so the dialog always shows some text.
    if (message == null || message.equals("")) {
      message = ex.toString();
    }

    String[] options = new String[]{"OK", "Show Stack Trace"};
    int result = JOptionPane.showOptionDialog(parent, "The following exception occured:\n" + message, "Exception occured!", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
    // Index 1 is "Show Stack Trace". Closing the dialog returns -1, which is treated like OK.
    if (result == 1) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printer = new PrintWriter(stringWriter);
      ex.printStackTrace(printer);

      // The HTML prefix makes the label render "Stack Trace" in bold; the message is escaped so
      // it shows as written.
      ErrorDialog errorDialog = new ErrorDialog(parent, "<html><b>Stack Trace</b><br>For the following exception: "
          + message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"), stringWriter.toString());
      errorDialog.setVisible(true);
    }
  }
}
