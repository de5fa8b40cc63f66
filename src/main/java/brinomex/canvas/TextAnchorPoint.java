package brinomex.canvas;

/**
 * Enumerated type to hold nine points on the bounding box of a text
 * shape which could correspond to the supplied (x,y) co-ordinate.
 */
public enum TextAnchorPoint {
    /**
     * Names which point of the text's bounds sits at the shape's origin. See
     * TextShape.calcLocation.
     */
    CENTRE, LEFT, TOP_LEFT, TOP, TOP_RIGHT, RIGHT, BOTTOM_RIGHT, BOTTOM,
    BOTTOM_LEFT
}
