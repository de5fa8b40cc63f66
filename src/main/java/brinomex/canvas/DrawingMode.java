package brinomex.canvas;

/**
 * General modes that exist for modification and construction of a graph.
 */
public enum DrawingMode {

    /**
     * The select mode allows selecting and moving vertices and edges.
     */
    SELECT,

    /**
     * The vertex mode is used to create new vertices.
     */
    VERTEX,

    /**
     * The undirected edge mode is used to create new edges.
     */
    UNDIRECTED_EDGE,

    /**
     * The directed edge mode is used to create new arrows.
     */
    DIRECTED_EDGE,

    /**
     * The text mode is used to create new labels.
     */
    TEXT,

}
