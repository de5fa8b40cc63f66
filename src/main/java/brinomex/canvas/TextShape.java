package brinomex.canvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import brinomex.ApplicationSettings;

/**
 * Text label placed by origin and anchor. While textField is non-null the text is being edited:
 * draw paints nothing, and the bounding box, origin and dimension getters return empty values.
 */
public class TextShape implements GraphShape {

    /**
     * A new shape goes straight into editing. Its text is null until the first textFieldChanged,
     * which sets it to the empty field content.
     */
    public TextShape(GraphCanvas canvas, Point origin, TextAnchorPoint anchor,
                     FontSize size) {
        this.origin = origin;
        this.canvas = canvas;
        this.anchor = anchor;
        this.size = size;
        // The font must exist before the text field, which is created with it.
        createFont();
        createTextField();
    }
    
    /**
     * Construct a TextShape from an XML specification
     *
     * @param xml The XML specification for this TextShape
     * @param canvas The canvas on which this TextShape is constructed
     * @throws java.lang.Exception If an error is encountered while parsing
     *                             the XML element.
     */
    public TextShape(Node xml, GraphCanvas canvas) throws Exception {
        this.canvas = canvas;
        
        // Check that we have the right type of node
        if (!xml.getNodeName().equals(tagName)) {
            throw new Exception("Illegal tag name (expected \"text\")");
        }
        
        // Parse the attributes
        NamedNodeMap attrs = xml.getAttributes();
        // A missing attribute or a bad value also throws, through getNamedItem returning null,
        // parseInt or valueOf. The tag-name check is not the only failure.
        id = Integer.parseInt(attrs.getNamedItem("id").getNodeValue());
        anchor = TextAnchorPoint.valueOf(attrs.getNamedItem("anchor").getNodeValue());
        size = FontSize.valueOf(attrs.getNamedItem("size").getNodeValue());
        origin = new Point(Integer.parseInt(attrs.getNamedItem("x").getNodeValue()),
                           Integer.parseInt(attrs.getNamedItem("y").getNodeValue()));
        text = attrs.getNamedItem("value").getNodeValue();
        
        // Create the font from font height
        createFont();
        // No text field is created here, so a loaded shape starts out drawn, not in editing.
        updateBounds();
    }
    
    /**
     * Set the size of text rendered
     * @param size The new size of the text
     */
    public void setFontSize(FontSize size) {
        this.size = size;
        
        // Recalculate font from height
        createFont();
        
        // Reset text field if this is selected
        if (textField != null) {
            // While editing, textFieldChanged remeasures and resizes the field for the new font.
            textField.setFont(font);
            textFieldChanged();
        } else {
            // Update bounds
            updateBounds();
        }
    }
    
    /**
     * Get the size of text rendered
     * @return The text size of this TextShape
     */
    public FontSize getFontSize() {
        return size;
    }
    
    /**
     * Create a new font from this TextShape's font size
     */
    private void createFont() {
        // Calculate font size in Latex pt
        double fontSize = NORMAL_SIZE;
        // Any size other than SMALL or LARGE uses the normal size.
        if (size == FontSize.SMALL) {
            fontSize = SMALL_SIZE;
        } else if (size == FontSize.LARGE) {
            fontSize = LARGE_SIZE;
        }
        
        // Convert Latex pt to Point
        ApplicationSettings settings = new ApplicationSettings();
        // Divides by the settings' scaling factor. For example, 10 pt with a factor of 0.5 gives
        // 20 before rounding to a whole point size.
        fontSize /= settings.getScalingFactor();
        
        font = new Font("Serif", Font.PLAIN, 
                        (int) Math.round(fontSize));
    }
    
    /**
     * Update the bounds of this TextShape by creating a new TextLayout from
     *      the current Text.
     * Note: The textField will call this method when it's content changes,
     *      so this should accurately reflect the contents of the textField.
     */
    private void updateBounds() {
        // TextLayout rejects an empty string, so empty text gets a zero-size box instead.
        if (text.equals("")) {
            bounds = new Rectangle(0, -canvas.getFontMetrics(font).getAscent(), 0, 0);
        } else {
            // If length is being mesured to adjust text field, check for
            //  trailing whitespace. If it exists, replace it with a dash.
            String lenStr = text;
            // Trailing space has no visible extent in layout bounds. Measuring a dash in its place
            // keeps the field wide enough for the typed space. This happens only while editing.
            if (textField != null && text.charAt(text.length()-1) == ' ') {
                lenStr = text.substring(0, text.length() - 1) + "-";
            }

            TextLayout layout = new TextLayout(lenStr, font, 
                        ((Graphics2D) canvas.getGraphics()).getFontRenderContext());
            // Layout bounds are relative to the baseline, so bounds.getY() is negative by the
            // ascent. draw and updateTextFieldLocation rely on this.
            bounds = layout.getBounds();
        }
    }
    
    /**
     * Reedit an existing text box with the current display settings
     */
    public void reedit() {
        // Create a new text field and begin editing
        createTextField();
    }

    /**
     * Create a textField for this TextBox
     */
    private void createTextField() {
        // Create a text field to display while editing the text string
        textField = new JTextField(1);
        textField.setFont(font);
        textField.setBorder(null);
        // The layered pane has no layout manager, so the field needs an explicit size. Its width
        // is later set from the text bounds.
        textField.setSize(textField.getPreferredSize());
        textField.setOpaque(false);
        
        // Add the text field to the canvas
        canvas.getLayeredPane().add(textField,JLayeredPane.MODAL_LAYER);
        
        // Focus on this text field
        textField.requestFocus();
        
        // Initialise the text field content
        if (text != null) {
            // Reediting restores the current text. A brand-new shape starts with an empty field.
            textField.setText(text);
        }
        
        // Set up a document listener to track changes to the text field
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                textFieldChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                textFieldChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                textFieldChanged();
            }
        });
        
        // Set up a focus listener to detected lost focus
        textField.addFocusListener(new FocusListener() {

            // Required to implement focus listener
            public void focusGained(FocusEvent e) {}

            public void focusLost(FocusEvent e) {
                // Losing focus ends editing and removes the field.
                TextShape.this.textFieldFocusLost();
            }
        });
        
        // Sizes and places the field for its initial content. This also sets text, which is the
        // empty string for a new shape.
        textFieldChanged();
    }
    
    /**
     * Calculate the location of the top-left corner of the shape's bounding box
     * @param absolute TRUE if world coordinates should be used; FALSE for
     *                 window coordinates
     * @return the location of the top-left corner of the shape's bounding box
     */
    private Point2D.Double calcLocation(boolean absolute) {
        Point2D.Double ret;
        if (absolute) {
            // World coordinates are for painting on the canvas. Window coordinates are for placing
            // the text field on the layered pane.
            ret = new Point2D.Double(origin.x, origin.y);
        } else {
            // Calculate location by changing point of origin
            Point winCoords = canvas.getWindowCoords(origin);
            ret = new Point2D.Double(winCoords.x, winCoords.y);
        }
        
        // Adjust y co-ordinate
        switch (anchor) {
            case LEFT:
            case RIGHT:
            case CENTRE:
                ret.y -= bounds.getHeight()/2.0;
                break;
            case BOTTOM:
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                ret.y -= bounds.getHeight();
                break;
        }

        // Adjust x co-ordinate
        switch (anchor) {
            case TOP:
            case CENTRE:
            case BOTTOM:
                ret.x -= bounds.getWidth()/2.0;
                break;
            case TOP_RIGHT:
            case RIGHT:
            case BOTTOM_RIGHT:
                ret.x -= bounds.getWidth();
                break;
        }

        return ret;
    }
    
    /**
     * Method called when the textField's contents are changed. This stores
     *      the new text and updates the textField's size and location.
     */
    private void textFieldChanged() {
        // Store the new text and update the label
        text = textField.getText();
        // Bounds must be remeasured before the field width is taken from them.
        updateBounds();

        // Update the size of the text field accordingly
        textField.setSize((int) Math.ceil(bounds.getWidth() + 1),
                          textField.getPreferredSize().height);
        
        // Update location
        updateTextFieldLocation();
    }
    
    /**
     * Update the text field location following a change in the anchor point,
     *      text, or font size
     */
    private void updateTextFieldLocation() {
        // This gives the top of the text's ink box in window coordinates.
        Point2D.Double location = calcLocation(false);
        
        // Offset the location by the baseline of the text
        location.y -= textField.getBaseline(textField.getWidth(),
                                            textField.getHeight()) + bounds.getY();
        
        // Shifts the field so its baseline matches the drawn text's baseline. With a top of 38,
        // bounds.getY() of -10 and a field baseline of 12, the field top is 36.
        textField.setLocation(new Point((int) Math.round(location.x),
                                        (int) Math.round(location.y)));
    }
      
    /**
     * Method called when focus is lost for this TextBox
     */
    private void textFieldFocusLost() {
        // Store the current text and remove the text field
        text = textField.getText();
        textField.setVisible(false);
        canvas.getLayeredPane().remove(textField);
        // Must be cleared before notifyUpdate, otherwise getBoundingBox would still return the
        // empty editing box.
        textField = null;
        
        // Alert canvas to the new shape
        canvas.getModel().notifyUpdate(getBoundingBox());
        
        // Remove shape if no text is present
        if (text.trim().equals("")) {
            // Runs after the update notice. Whitespace-only text also removes the shape.
            canvas.getModel().removeShape(this);
        }
    }
    
    /**
     * Get the current anchor point for this text shape
     * @return The anchor point for this text shape
     */
    public TextAnchorPoint getAnchorPoint() {
        return anchor;
    }
    
    /**
     * Set the anchor point for this text shape
     * @param anchorPoint The text anchor point to use
     */
    public void setAnchorPoint(TextAnchorPoint anchorPoint) {
        anchor = anchorPoint;
        
        // Update the anchor point in any textField
        if (textField != null) {
            // Without a field there is nothing to move. The drawn position is recomputed on each
            // draw.
            updateTextFieldLocation();
        }
    }
	
	/**
	 * Get the origin of this shape
	 * @return The origin point of this shape
	 */
	public Point getOrigin() {
        // A new Point at (0,0) is returned while editing or before any text exists.
        if (text == null || textField != null) {
            // Return an invalid Point as we may still need to move over the
            //  edit cursor
            return new Point();
        } else {
            return origin;
        }
	}
	
	/**
	 * Set the origin of this shape
	 * @param p The origin point to use for this shape
	 */
	public void setOrigin(Point p) {
		// The Point is stored by reference, not copied.
		origin = p;
	}
	
	/**
	 * Get the dimensions of this shape
	 * @return The dimension of this shape
	 */
	public Dimension getDimension() {
        if (text == null || textField != null) {
            // Return an invalid dimension as we may still need to move over
            //  the edit cursor.
            return new Dimension();
        } else {
            // Rounded up so the dimension covers fractional layout bounds.
            return new Dimension((int) Math.ceil(bounds.getWidth()),
                                 (int) Math.ceil(bounds.getHeight()));
        }
	}
	
	/**
	 * Set the dimension of this shape. No resizing actions possible
     * @param d The dimension to which to set this shape.
	 */
	public void setDimension(Dimension d) {
        // Do nothing as this is not resizable
	}
	
	/**
	 * Return the picked score of this shape for the specified point
     * @param p The point to score this shape against
     * @return A non-negative score if the cursor at point |p| of picking this
     *      object, or -1.0 if this object could not be picked at |p|
	 */
	public double calcPickingScore(Point p) {
		// The box already includes the handle when selected. The 0.5 score covers points just
		// outside it, within 6 pixels of the origin.
		if (getBoundingBox().contains(p)) {
			return 1.0;
		} else if (selected &&
                   origin.distance(p) < selectionHandleSize) {
			return 0.5;
		} else {
			return -1;
		}
	}

	/**
	 * Return if this shape is resizable
     * @return TRUE if this shape is resizable; FALSE otherwise.
	 */
	public boolean isResizable() {
        return false;
	}
    
    /**
     * Get the id of this shape
     * @return An integer which references this shape in the canvas
     */
    public int getId() {
        return id;
    }
    
    /**
     * Set an id value to reference this shape
     * @param id The id of this shape in the canvas
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Return an XML specification for this shape
     * @param doc The document in which this node will be created
     * @return An XML element decribing this shape
     */
    public Node toXML(Document doc) {
        // The attribute names must match those read by the XML constructor.
        Element node = doc.createElement(tagName);
        node.setAttribute("id", Integer.toString(id));
        node.setAttribute("x", Integer.toString(origin.x));
        node.setAttribute("y", Integer.toString(origin.y));
        node.setAttribute("anchor", anchor.name());
        node.setAttribute("size", size.name());
        node.setAttribute("value", text);
        return node;
    }
    
    public void draw(Graphics2D g) {
        // Nothing is drawn while editing, because the text field shows the text.
        if (bounds == null || text == null || textField != null) {
            return;
        }
        g.setFont(font);
        Point2D.Double pos = calcLocation(true);
        // drawString takes the baseline. pos.y is the ink top, and subtracting the negative
        // bounds.getY() moves down to the baseline.
        g.drawString(text, Math.round(pos.x), Math.round(pos.y - bounds.getY()));
        
        // Show the origin of the text, if selected
        if (selected) {
            Stroke oldStroke = g.getStroke();
            // Black outlines with highlight lines inside form a cross-shaped handle at the origin.
            g.drawRect(origin.x - 1, origin.y - selectionHandleSize / 2 - 1,
                       2, selectionHandleSize + 2);
            g.drawRect(origin.x - selectionHandleSize / 2 - 1, origin.y - 1,
                       selectionHandleSize + 2, 2);
            g.setColor(GraphCanvas.HIGHLIGHT_COLOR);
            g.drawLine(origin.x, origin.y - selectionHandleSize / 2,
                       origin.x, origin.y + selectionHandleSize / 2);
            g.drawLine(origin.x - selectionHandleSize / 2, origin.y,
                       origin.x + selectionHandleSize / 2, origin.y);
            // The colour is reset to black, not to the colour g had before.
            g.setColor(Color.BLACK);
            g.setStroke(oldStroke);
        }
    }
    
    public Rectangle getBoundingBox() {
        if (text == null || textField != null) {
            // Return an invalid bounding box as we may still need to move over
            //  the edit cursor.
            return new Rectangle();
        } else {
            Point2D.Double location = calcLocation(true);
            // The position is rounded and the size rounded up, so the box may differ from the
            // drawn ink by a pixel.
            Rectangle ret = new Rectangle(new Point((int) Math.round(location.x),
                                                    (int) Math.round(location.y)),
                                          getDimension());
            
            // Add the selection handle to the text shape
            if (selected) {
                // Includes the 6x6 handle square centred on the origin, which can lie outside the
                // text.
                ret = ret.union(new Rectangle(origin.x-selectionHandleSize/2,
                                              origin.y-selectionHandleSize/2,
                                              selectionHandleSize, selectionHandleSize));
            }
            return ret;
        }
    }
    
    /**
     * Set whether this shape is selected
     * @param sel TRUE if this shape is selected
     */
    public void setSelected(boolean sel) {
        // No repaint is triggered here.
        selected = sel;
    }
    
    /**
     * Get the text contained in this TextShape
     * @return A string containing the text contained within this TextShape
     */
    public String getText() {
        // Never returns null.
        return (text != null) ? text : "";
    }
    
    /**
     * Return the tag name referencing this shape in the XML save file.
     * @return The tag name to use for this class
     */
    public static String getTagName() {
        return tagName;
    }

    // Id used to reference this shape in the XML save file
    private int id = -1;

    // Text field; exists only while the text is being edited
    private JTextField textField;

    private GraphCanvas canvas;
    
    // The current font and text of this TextShape
    private Font font = null;
    /**
     * Null until the first edit or an XML load, and checked by draw and the geometry getters.
     */
    private String text = null;

    // Position of this text box
    private Point origin;

    // Anchor point for text label
    private TextAnchorPoint anchor;

    // Bounds of this text shape
    private Rectangle2D bounds = null;
    
    // Tag name to use in the XML save file
    private static final String tagName = "text";
    
    // The font size for this label
    private FontSize size;
    
    // Record whether this text label is currently selected
    private boolean selected = false;
    
    // Size of the handles to display when this shape is selected
    private int selectionHandleSize = 6;
    
    // Font sizes in Latex pt
    private final static double LARGE_SIZE = 10;
    private final static double NORMAL_SIZE = 8;
    private final static double SMALL_SIZE = 5;
}
