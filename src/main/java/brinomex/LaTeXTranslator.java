package brinomex;

import java.awt.Point;
import java.awt.geom.Point2D;

import brinomex.canvas.DirectedEdgeShape;
import brinomex.canvas.EdgeShape;
import brinomex.canvas.FontSize;
import brinomex.canvas.GraphModel;
import brinomex.canvas.GraphShape;
import brinomex.canvas.Shape;
import brinomex.canvas.TextShape;
import brinomex.canvas.VertexShape;

/**
 * A translator which traverses the graph model and translates it to LaTeX code.
 */
public class LaTeXTranslator {

  /**
   * Singleton pattern
   */
  static LaTeXTranslator instance = null;

  /**
   * The radius of the current vertex used, if not currently included for a previous object during this \pic.
   */
  double vertexRadius;

  /**
   * The radius of the current PlotSize.
   */
  double plotSize;

  /**
   * Singleton pattern
   */
  private LaTeXTranslator() {
  }

  /**
   * Singleton Pattern
   * @return instance of this LaTeXTranslator
   */
  public static LaTeXTranslator getInstance() {
    // The instance keeps per-translation state (lastType, vertexRadius, plotSize), so two
    // translations must not overlap.
    if (instance == null) {
      instance = new LaTeXTranslator();
    }
    return instance;
  }

  /**
   * Translates a type command, if the current type differs from the last one.
   *
   * @param type type to insert
   * @return the converted type
   */
  private String translateType(String type) {
    // A command is written only when it differs from the previous one. Following shapes of the
    // same type add just their coordinate lines. Setting lastType to "" forces the next command to
    // be written.
    if (!type.equals(lastType)) {
      lastType = type;
      return "\t\\" + type + "\n";
    }

    return "";
  }

  /**
   * Translates the given graph model to LaTeX code.
   *
   * @param model graph model to translate
   * @return converted code
   */
  public String translateModel(GraphModel model) {
    // Settings are reloaded so that a changed scaling factor applies. The value -1 means no radius
    // or plot size has been written yet, and "" means no type, so the first shape always writes
    // its commands.
    settings.loadConfig();
    vertexRadius = -1;
    plotSize = -1;
    lastType = "";

    String ret = "$$\\pic\n";

    for (Shape shape : model.getAllShapes()) {
      // Shapes that are not GraphShape produce no output.
      if (shape instanceof GraphShape) {
        ret += translateShape((GraphShape) shape);
      }
    }

    return ret + "\\cip$$\n";
  }

  /**
   * Translates one Shape and writes the result, if neccesary.
   *
   * @param shape Shape to translate
   * @return converted text
   */
  private String translateShape(GraphShape shape) {
    if (shape instanceof VertexShape) {
      return translateVertex((VertexShape) shape);
    } else if (shape instanceof EdgeShape) {
      EdgeShape edge = (EdgeShape) shape;

      if (edge.isLoop()) {
        return translateLoop(edge);
      } else {
        return translateEdge(edge);
      }
    } else if (shape instanceof TextShape) {
      return translateText((TextShape) shape);
    } else {
      return "% Unknown: " + shape.getClass().getName() + "\n";
    }
  }

  /**
   * Translates a VertexShape and writes the result.
   *
   * @param shape Vertex to translate
   * @return converted text
   */
  private String translateVertex(VertexShape shape) {
    String ret = translateVertexRadius(shape);

    ret += translateType( shape.isFilled() ? "Plot" : "Vertex");
    ret += "\t\t" + convertPoint(shape.getOrigin()) + "\n";

    return ret;
  }

  /**
   * Translates an EdgeShape and writes the result.
   *
   * @param shape EdgeShape to translate
   * @return converted text
   */
  private String translateEdge(EdgeShape shape) {
    String ret = "";

    double radius1 = shape.getStartVertex().getRadius();
    double radius2 = shape.getEndVertex().getRadius();

    boolean calcPoints = false;

    // When the two end radii differ, no single VertexRadius fits. The radius is set to 0 and the
    // visible boundary points are written instead of the centres.
    if (radius1 != radius2) {
      // we cant use the vertex Radius
      ret += translateVertexRadius(0, false);
      calcPoints = true;
    } else {
      ret += translateVertexRadius(radius1, false);
    }

    // The "C" prefix gives CEdge or CArc, which carry the middle point between start and end.
    String type = shape.isMidPointExplicit() ? "C" : "";

    if (shape instanceof DirectedEdgeShape) {
      type += "Arc";
    } else {
      type += "Edge";
    }

    ret += translateType(type);

    ret += "\t\t" + convertPoint(calcPoints ? shape.getVisibleStartPoint() : shape.getStartPoint()) + " ";
    if (shape.isMidPointExplicit()) {
      ret += convertPoint(shape.getMidPoint()) + " ";
    }
    ret += convertPoint(calcPoints ? shape.getVisibleEndPoint() : shape.getEndPoint()) + "\n";

    return ret;
  }

  /**
   * Translates an loop EdgeShape and writes the result.
   *
   * @param shape EdgeShape to translate
   * @return converted text
   */
  private String translateLoop(EdgeShape shape) {
    Point2D.Double dir = shape.getLoopDirection();
    // y is negated because canvas y grows downward. For example, dir (0, -1), pointing up on
    // screen, gives 90 degrees.
    float angle = (float) (Math.atan2(-dir.y, dir.x) * 180 / Math.PI);

    String ret = translateVertexRadius(shape.getStartVertex().getRadius(), false);

    String loopType = (shape instanceof DirectedEdgeShape) ? "PutDLoop" : "PutLoop";

    // The whole loop command, including angle and point, goes through translateType, so it is
    // written on a single line.
    ret += translateType(loopType + "[" + angle + "] " + convertPoint(shape.getStartVertex().getOrigin()));
    return ret;
  }

  /**
   * Translates a TextShape and writes the result.
   *
   * @param shape TextShape to translate
   * @return converted text
   */
  private String translateText(TextShape shape) {

    String align = "";

    switch (shape.getAnchorPoint()) {
      case CENTRE:
        align = "c";
        break;
      case LEFT:
        align = "l";
        break;
      case TOP_LEFT:
        align = "ul";
        break;
      case TOP:
        align = "t";
        break;
      case TOP_RIGHT:
        align = "ur";
        break;
      case RIGHT:
        align = "r";
        break;
      case BOTTOM_RIGHT:
        align = "lr";
        break;
      case BOTTOM:
        align = "b";
        break;
      case BOTTOM_LEFT:
        align = "ll";
        break;
    }

    String size = "";
    // SMALL maps to \tiny and NORMAL to \footnotesize. Any other size adds no size command.
    if (shape.getFontSize() == FontSize.SMALL) {
      size = "\\tiny ";
    } else if (shape.getFontSize() == FontSize.NORMAL) {
      size = "\\footnotesize ";
    }

    return translateType("Align [" + align + "] (" + size + shape.getText() + ") " + convertPoint(shape.getOrigin()));
  }

  /**
   * Translates the given VertexSize command.
   *
   * @param vertex vertex whose radius is translated
   * @return converted text
   */
  private String translateVertexRadius(VertexShape vertex) {
    return translateVertexRadius(vertex.getRadius(), vertex.isFilled());
  }

  /**
   * For unfilled shapes, a PlotSize that was set earlier is reset to 3 and VertexRadius is written
   * when it changes. Filled shapes write only PlotSize and leave vertexRadius untouched.
   */
  private String translateVertexRadius(double radius, boolean filled) {
    String ret = "";

    if (!filled) {
      if (plotSize != -1) {
        ret = "\t\\PlotSize 3\n";
        plotSize = -1;
      }
      if (radius != vertexRadius) {
        vertexRadius = radius;
        ret += "\t\\VertexRadius " + convertMeasure(vertexRadius) + "pt\n";
        // if vertex radius is changed, we have to insert the type again
        lastType = "";
      }
    } else if (filled && radius != plotSize) {
      // plot size differs from last plot size
      plotSize = radius;
      // PlotSize is the scaled radius times 7, capped at 130. For example, radius 10 at scale 0.4
      // gives 4 × 7 = 28.
      ret = "\t\\PlotSize " + Math.min(130, Math.round(convertMeasure(plotSize) * 7)) + "\n";
      lastType = "";
    }

    return ret;
  }

  /**
   * Gets the LaTex representation of the point.
   * @param p point to convert
   * @return LaTex representation
   */
  private String convertPoint(Point p) {
    return convertPoint(new Point2D.Double(p.x, p.y));
  }

  private String convertPoint(Point2D.Double p) {
    // y is negated because LaTeX y grows upward. For example, (10, 20) at scale 0.4 becomes (4.0,
    // -8.0).
    return "(" + convertMeasure(p.x) + ", " + -convertMeasure(p.y) + ")";
  }

  /**
   * Convert a single measure value.
   *
   * @param d measure to convert
   * @return converted value
   */
  private float convertMeasure(double d) {
    // The default scaling factor is 0.4, so 10 canvas units become 4.0.
    return (float) (settings.getScalingFactor() * d);
  }
  /**
   * Type to set the next time a type is used.
   */
  String lastType;

  /**
   * The application settings to load.
   */
  ApplicationSettings settings = new ApplicationSettings();
}
