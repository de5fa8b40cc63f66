package brinomex.canvas;

/**
 * Enumeration of possible font sizes.
 */
public enum FontSize {
    /**
     * Small font size.
     */
    SMALL, 

    /**
     * Normal font size.
     */
    NORMAL, 

    /**
     * Large font size.
     */
    LARGE,

}
