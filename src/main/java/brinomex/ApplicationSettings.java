package brinomex;

import java.util.prefs.Preferences;

/**
 * The application settings.
 */
public class ApplicationSettings {

  public ApplicationSettings() {
    // The OS checks compare lowercased prefixes, so the case of os.name does not matter. Both
    // flags are set before setDefaultConfig, which reads macOS.
    final String lcOSName = System.getProperty("os.name").toLowerCase();
    macOS = lcOSName.startsWith("mac os x");
    windows = lcOSName.startsWith("windows");

    // Defaults must be set before loading. loadConfig uses the current values as fallbacks, so any
    // key missing from the store keeps its default.
    setDefaultConfig();
    loadConfig();
  }

  /**
   * Is BrinoMex running on a Mac?
   */
  public boolean isMacOS() {
    return macOS;
  }

  /**
   * Is BrinoMex running on Windows?
   */
  public boolean isWindowsOS() {
    return windows;
  }

  /**
   * Sets the default configuration
   */
  void setDefaultConfig() {
    setScalingFactor(getDefaultScalingFactor());

    // set default LaTeX Path
    setLatexPath("/usr/bin/latex");
    setLatexParameters("-output-format=pdf -interaction=nonstopmode");
    if (macOS) {
      // set PDF viewer to preview by default
      setPdfViewerPath("/Applications/Preview.app");
    } else {
      setPdfViewerPath("");
    }
  }

  /**
   * Loads the configuration from the underlying Preference System
   */
  void loadConfig() {
    // Each stored key falls back to the value already in the field. These key names must match
    // those written in saveConfig.
    setScalingFactor(configNode.getDouble("scalingFactor", getScalingFactor()));
    setLatexPath(configNode.get("latexPath", getLatexPath()));
    setLatexParameters(configNode.get("latexParameters", getLatexParameters()));
    setPdfViewerPath(configNode.get("pdfViewerPath", getPdfViewerPath()));
  }

  /**
   * Saves the configuration to the underlying Preference System
   */
  void saveConfig() {
    // Writes all four keys under the same names that loadConfig reads.
    configNode.putDouble("scalingFactor", getScalingFactor());
    configNode.put("latexPath", getLatexPath());
    configNode.put("latexParameters", getLatexParameters());
    configNode.put("pdfViewerPath", getPdfViewerPath());
  }

  /**
   * @return the latexPath
   */
  public String getLatexPath() {
    return latexPath;
  }

  /**
   * @param latexPath the latexPath to set
   */
  public void setLatexPath(String latexPath) {
    this.latexPath = latexPath;
  }

  public String getLatexParameters() {
    return latexParameters;
  }

  public void setLatexParameters(String latexParameters) {
    this.latexParameters = latexParameters;
  }

  /**
   * @return the pdfViewerPath
   */
  public String getPdfViewerPath() {
    return pdfViewerPath;
  }

  /**
   * @param pdfViewerPath the pdfViewerPath to set
   */
  public void setPdfViewerPath(String pdfViewerPath) {
    this.pdfViewerPath = pdfViewerPath;
  }

  public double getScalingFactor() {
    return scalingFactor;
  }

  public double getDefaultScalingFactor() {
    return 0.4;
  }

  public void setScalingFactor(double scalingFactor) {
    this.scalingFactor = scalingFactor;
  }

  /**
   * This initializer runs before the constructor body, so the node exists when loadConfig is
   * called there.
   */
  private Preferences configNode = Preferences.userRoot().node("/BrinoMex");
  private String latexPath;
  private String latexParameters;
  private String pdfViewerPath;
  private double scalingFactor;
  private boolean macOS;
  private boolean windows;
}
