/*
 * A modal dialog that shows four text lines from the application's resource map, the first in a
 * larger bold font, above a right-aligned Close button. The constructor builds the components in
 * initComponents and only then makes Close the default button. The button's action is
 * closeAboutBox, which the application framework finds by name among this class's @Action methods.
 */
package brinomex;

import org.jdesktop.application.Action;

/**
 * Shows the application's title, version, vendor and description.
 */
public class BrinoMexAboutBox extends javax.swing.JDialog {

  public BrinoMexAboutBox(java.awt.Frame parent) {
    super(parent, true);
    initComponents();
    // Must come after initComponents, since closeButton is only created there; Enter anywhere in
    // the box then fires Close.
    getRootPane().setDefaultButton(closeButton);
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {

    titleLabel = new javax.swing.JLabel();
    versionLabel = new javax.swing.JLabel();
    vendorLabel = new javax.swing.JLabel();
    descriptionLabel = new javax.swing.JLabel();
    jPanel1 = new javax.swing.JPanel();
    closeButton = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // Application.* keys come from the application's own bundle, the parent of this map.
    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(brinomex.BrinoMexApp.class).getContext().getResourceMap(BrinoMexAboutBox.class);
    setTitle(resourceMap.getString("Form.title")); // NOI18N
    setName("aboutBox"); // NOI18N
    setResizable(false);
    getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.PAGE_AXIS));

    // Keeps the label's current style, adds bold and grows the size by 4 points, so a 12-point
    // plain font becomes 16-point bold.
    titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD, titleLabel.getFont().getSize() + 4));
    titleLabel.setText(resourceMap.getString("Application.title")); // NOI18N
    titleLabel.setName("titleLabel"); // NOI18N
    getContentPane().add(titleLabel);

    versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
    versionLabel.setName("versionLabel"); // NOI18N
    getContentPane().add(versionLabel);

    vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N
    vendorLabel.setName("vendorLabel"); // NOI18N
    getContentPane().add(vendorLabel);

    descriptionLabel.setText(resourceMap.getString("Application.description")); // NOI18N
    descriptionLabel.setName("descriptionLabel"); // NOI18N
    getContentPane().add(descriptionLabel);

    // Runs before jPanel1 is added, so only the four labels get 3 pixels above and below and 12 at
    // the sides; the cast holds because each of them is a JLabel.
    for (java.awt.Component label : getContentPane().getComponents()) {
      ((javax.swing.JComponent) label).setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 12, 3, 12));
    }

    jPanel1.setName("jPanel1"); // NOI18N
    jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(brinomex.BrinoMexApp.class).getContext().getActionMap(BrinoMexAboutBox.class, this);
    // The key must equal the method name closeAboutBox; the text set next replaces the name the
    // action would show.
    closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
    closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
    closeButton.setName("closeButton"); // NOI18N
    jPanel1.add(closeButton);
    // A JPanel is centred on the X axis by default while the labels sit at 0, and a PAGE_AXIS
    // BoxLayout with mixed alignments shifts the rows against each other.
    jPanel1.setAlignmentX(0);

    getContentPane().add(jPanel1);

    // Sizes the dialog to its contents; since it is not resizable this size stays.
    pack();
  }

  @Action
  public void closeAboutBox() {
    dispose();
  }

  private javax.swing.JButton closeButton;
  private javax.swing.JLabel descriptionLabel;
  private javax.swing.JLabel titleLabel;
  private javax.swing.JLabel vendorLabel;
  private javax.swing.JLabel versionLabel;
  private javax.swing.JPanel jPanel1;
}
