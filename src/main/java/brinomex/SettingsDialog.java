/*
 * A dialog that edits four settings held by an ApplicationSettings object created along with the
 * dialog. The constructor builds the form, fills the fields from that object and makes OK the
 * default button. okPressed commits the spinner's pending text, copies all four values into the
 * object, saves it and closes the dialog; cancelPressed only closes it, so edits in the fields are
 * dropped. Both button actions are looked up by method name in the framework's action map.
 */
package brinomex;

import org.jdesktop.application.Action;

/**
 * Edits the application settings: LaTeX path and parameters, PDF viewer and scaling factor.
 */
public class SettingsDialog extends javax.swing.JDialog {

  public SettingsDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // The fields start from the stored values; only OK writes them back.
    latexPathField.setText(settings.getLatexPath());
    latexParametersField.setText(settings.getLatexParameters());
    pdfViewerField.setText(settings.getPdfViewerPath());
    // The field initializer has already run, so settings holds the stored values here.
    scalingFactorSpinner.setValue(settings.getScalingFactor());
    // Enter in any field runs okPressed and so saves.
    getRootPane().setDefaultButton(okButton);
    // Called after initComponents has packed the dialog, so centring uses its final size.
    setLocationRelativeTo(parent);
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {

    jPanel1 = new javax.swing.JPanel();
    latexPathLabel = new javax.swing.JLabel();
    // The 25 columns set a preferred width; GridLayout gives every cell the size of the largest,
    // so labels and fields all share that width.
    latexPathField = new javax.swing.JTextField(25);
    latexParametersLabel = new javax.swing.JLabel();
    latexParametersField = new javax.swing.JTextField(25);
    pdfViewerLabel = new javax.swing.JLabel();
    pdfViewerField = new javax.swing.JTextField(25);
    scalingFactorLabel = new javax.swing.JLabel();
    // A number field: text that is no number is never committed, and the factor stays above zero
    // since TextShape divides by it.
    scalingFactorSpinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0.4, 0.01, 100.0, 0.05));
    jPanel2 = new javax.swing.JPanel();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(brinomex.BrinoMexApp.class).getContext().getResourceMap(SettingsDialog.class);
    setTitle(resourceMap.getString("Form.title")); // NOI18N
    setName("Form"); // NOI18N

    jPanel1.setName("jPanel1"); // NOI18N
    jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
    // Filled row by row in the order of the add calls below; a fifth setting needs the row count
    // raised, or GridLayout adds a column instead.
    jPanel1.setLayout(new java.awt.GridLayout(4, 2, 6, 6));

    latexPathLabel.setText(resourceMap.getString("latexPathLabel.text")); // NOI18N
    latexPathField.setName("latexPathField"); // NOI18N
    jPanel1.add(latexPathLabel);
    jPanel1.add(latexPathField);

    latexParametersLabel.setText(resourceMap.getString("latexParametersLabel.text")); // NOI18N
    latexParametersField.setName("latexParametersField"); // NOI18N
    jPanel1.add(latexParametersLabel);
    jPanel1.add(latexParametersField);

    pdfViewerLabel.setText(resourceMap.getString("pdfViewerLabel.text")); // NOI18N
    pdfViewerField.setName("pdfViewerField"); // NOI18N
    jPanel1.add(pdfViewerLabel);
    jPanel1.add(pdfViewerField);

    scalingFactorLabel.setText(resourceMap.getString("scalingFactorLabel.text")); // NOI18N
    scalingFactorSpinner.setName("scalingFactorSpinner"); // NOI18N
    jPanel1.add(scalingFactorLabel);
    jPanel1.add(scalingFactorSpinner);

    getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    jPanel2.setName("jPanel2"); // NOI18N
    jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(brinomex.BrinoMexApp.class).getContext().getActionMap(SettingsDialog.class, this);
    // The key must equal the method name okPressed.
    okButton.setAction(actionMap.get("okPressed")); // NOI18N
    okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
    okButton.setName("okButton"); // NOI18N
    jPanel2.add(okButton);

    cancelButton.setAction(actionMap.get("cancelPressed")); // NOI18N
    cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
    cancelButton.setName("cancelButton"); // NOI18N
    jPanel2.add(cancelButton);

    getContentPane().add(jPanel2, java.awt.BorderLayout.PAGE_END);

    pack();
  }

  @Action
  public void okPressed() {
    try {
      // Takes a number still being typed; text that is no number keeps the last valid value.
      scalingFactorSpinner.commitEdit();
    } catch (java.text.ParseException ex) {
    }
    settings.setLatexPath(latexPathField.getText());
    settings.setLatexParameters(latexParametersField.getText());
    settings.setPdfViewerPath(pdfViewerField.getText());
    // Read as a Number and converted, whatever Number subclass the model holds.
    settings.setScalingFactor(((Number) scalingFactorSpinner.getValue()).doubleValue());
    // One save after all four setters; an ApplicationSettings created afterwards reads these
    // values back, as the settings test checks.
    settings.saveConfig();
    dispose();
  }

  @Action
  public void cancelPressed() {
    // Nothing is written, since only okPressed changes settings.
    dispose();
  }

  /**
   * Initialised before the constructor body runs, so it already holds the stored values when the
   * fields are filled.
   */
  private final ApplicationSettings settings = new ApplicationSettings();

  private javax.swing.JButton cancelButton;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JTextField latexParametersField;
  private javax.swing.JLabel latexParametersLabel;
  private javax.swing.JTextField latexPathField;
  private javax.swing.JLabel latexPathLabel;
  private javax.swing.JButton okButton;
  private javax.swing.JTextField pdfViewerField;
  private javax.swing.JLabel pdfViewerLabel;
  private javax.swing.JLabel scalingFactorLabel;
  private javax.swing.JSpinner scalingFactorSpinner;
}
