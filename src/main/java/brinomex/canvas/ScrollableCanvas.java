package brinomex.canvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;

/**
 * Class which implements the BrinoMex canvas and scrolling behaviour.
 */
public class ScrollableCanvas extends javax.swing.JPanel {

    /**
     * Creates new ScrollableCanvas
     */
    public ScrollableCanvas() {
        // Initialise attributes
        origin = new Point();
        // Starts empty, so the first updateScrollBars call pads only the viewport extent, and both
        // scroll bars are switched off because width and height are 0.
        scrollableArea = new Rectangle(0, 0, 0, 0);

        // Initialise GUI components
        initComponents();

        // Configure UI
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
        // Both bars scroll 15 pixels per unit step.
        this.scrollPane.getHorizontalScrollBar().setUnitIncrement(scrollIncrement);
        // Puts the drawing panel at the layered pane's top-left, replacing the initial design-time
        // bounds. updateScrollBars later sets its size.
        this.drawingPanel.setLocation(new Point());

        scrollToCentre();
    }

    /**
     * Repaint the entire canvas.
     */
    public void repaintCanvas() {
        this.drawingPanel.repaint();
    }

    /**
     * Repaint a specific region of the canvas.
     * @param r The region of the canvas to repaint.
     */
    public void repaintCanvas(Rectangle r) {
        // Grow area to repaint by 1 to prevent clipping
        r.grow(1, 1);
        
        // Repaint the requested region of the canvas
        //  Note: Window coordinates must be used
        r.x -= origin.x;
        r.y -= origin.y;
        // r is changed in place, so the caller's rectangle ends up grown by 1 and shifted from
        // world into window coordinates.
        this.drawingPanel.repaint(r);
    }

    /**
     * Set the region of the scrollable canvas which is scrolled
     * @param area The new scrollable area
     */
    public void setScrollableArea(Rectangle area) {
        // The rectangle is kept by reference. updateScrollBars works on a clone, so the caller's
        // object is not changed here.
        scrollableArea = area;
        updateScrollBars();
    }
    
    /**
     * Paint the canvas. This is called within the painting code for the
     *  displayed canvas panel. When using a Graphics2D other than that
     *  supplied (e.g. for imaging), the painting code should set the
     *  transformation and clip bounds.
     * @param g           The graphics context to paint with
     */
    protected void paintCanvas(Graphics2D g) {
        // Translate by (-origin.x, -origin.y)
        g.translate(-origin.x, -origin.y);
        
        // If the grid is visible, paint the grid
        if (gridVisible) {
            // The grid is drawn after the translation, so it lines up with world multiples of
            // gridSize. It is drawn before antialiasing is switched on. Subclass painting that
            // follows inherits both the translation and the hint.
            drawGrid(g);
        }
        
        // Turn on antialiasing
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Set the grid visibility state
     * @param show TRUE for the grid to be visible or FALSE otherwise
     */
    public void showGrid(boolean show) {
        gridVisible = show;
        repaint();
    }
    
    /**
     * Get the current grid visibility state
     * @return TRUE if the grid is visible
     */
    public boolean isGridVisible() {
        return gridVisible;
    }
    
    /**
     * Always 10 world units. snapToGrid rounds to this same spacing.
     */
    public int getGridSize() {
        // Note: Currently fixed.
         return gridSize;
    }
    
    /**
     * Hook for subclasses. p is in world coordinates because origin has been added to the event
     * position.
     */
    protected void mousePressed(Point p, boolean shiftPressed) {}
    
    protected void mouseReleased(Point p) {}
    
    /**
     * Drags also arrive here, with buttonPressed set to true.
     */
    protected void mouseMoved(Point p, boolean buttonPressed) {}

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        scrollPane = new javax.swing.JScrollPane();
        scrollingPanel = new javax.swing.JPanel();
        layeredPane = new javax.swing.JLayeredPane();
        drawingPanel = new javax.swing.JPanel() {
            public void paint(Graphics g) {
                super.paint(g);
                // Runs after the panel's own painting, so canvas content draws over the
                // background. The cast relies on Swing painting with a Graphics2D.
                paintCanvas((Graphics2D) g);
            }
        };

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(brinomex.BrinoMexApp.class).getContext().getResourceMap(ScrollableCanvas.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N
        setOpaque(false);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                // The padding in updateScrollBars depends on the viewport extent, so a resize must
                // recompute it.
                ScrollableCanvas.this.componentResized(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        // These are only initial policies. updateScrollBars switches a bar to NEVER when the
        // scrollable area has zero size in that dimension.
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setName("scrollPane"); // NOI18N
        scrollPane.setOpaque(false);

        scrollingPanel.setName("scrollingPanel"); // NOI18N
        scrollingPanel.setOpaque(false);

        scrollingPanel.setLayout(new java.awt.BorderLayout());

        layeredPane.setName("layeredPane"); // NOI18N
        scrollingPanel.add(layeredPane, java.awt.BorderLayout.CENTER);

        drawingPanel.setBackground(resourceMap.getColor("drawingPanel.background")); // NOI18N
        drawingPanel.setName("drawingPanel"); // NOI18N
        drawingPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                drawingPanelMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                drawingPanelMouseReleased(evt);
            }
        });
        drawingPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                drawingPanelMouseMoved(evt);
            }
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                drawingPanelMouseDragged(evt);
            }
        });
        drawingPanel.setBounds(20, 20, 330, 190);
        // Default layer. TextShape edit fields go on MODAL_LAYER so they sit above this panel.
        layeredPane.add(drawingPanel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        scrollPane.setViewportView(scrollingPanel);

        add(scrollPane, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

    private void componentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_componentResized
        
        // Update the scroll pane bounds
        updateScrollBars();
        
    }//GEN-LAST:event_componentResized

    private void drawingPanelMouseDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_drawingPanelMouseDragged
        // Converts window to world coordinates, the inverse of getWindowCoords. Drags are reported
        // as moves with the button flag set.
        mouseMoved(new Point(evt.getX() + origin.x,
                             evt.getY() + origin.y),
                   true);
    }//GEN-LAST:event_drawingPanelMouseDragged

    private void drawingPanelMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_drawingPanelMousePressed
        // Only the Shift modifier is passed on.
        mousePressed(new Point(evt.getX() + origin.x,
                               evt.getY() + origin.y),
                     (evt.getModifiers() & MouseEvent.SHIFT_MASK) != 0);
    }//GEN-LAST:event_drawingPanelMousePressed

    private void drawingPanelMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_drawingPanelMouseMoved
        mouseMoved(new Point(evt.getX() + origin.x,
                             evt.getY() + origin.y),
                   false);
    }//GEN-LAST:event_drawingPanelMouseMoved

    private void drawingPanelMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_drawingPanelMouseReleased
        mouseReleased(new Point(evt.getX() + origin.x,
                                evt.getY() + origin.y));
    }//GEN-LAST:event_drawingPanelMouseReleased

    /**
     * Update the window scroll bars
     */
    private void updateScrollBars() {
        // Get the scroll pane's extent size
        Rectangle area = (Rectangle) scrollableArea.clone();
        Dimension extent = scrollPane.getViewport().getExtentSize();

        // Set the canvas region size
        area.x -= extent.width;
        // Pads one viewport extent on every side, so each edge of the area can be scrolled to the
        // opposite edge of the view. For example, area (0,0,200,100) with extent 400x300 becomes
        // (-400,-300,1000,700).
        area.y -= extent.height;
        area.width += 2 * extent.width;
        area.height += 2 * extent.height;
        
        // Increase the scrollable area to a multiple of |scrollPaneRaster|
        area = scaleBoundingBoxToRaster(area);
        // After rastering, the example gives (-500,-400,1200,900). origin becomes the world
        // position of the drawing panel's top-left corner.
        Point oldOrigin = origin;
        origin = new Point(area.x, area.y);
        Dimension newSize = new Dimension(area.width, area.height);
        
        // Only adjust the scrolling panel if the required size is different
        if (!origin.equals(oldOrigin) || !newSize.equals(layeredPane.getSize())) {
            // Adjust the position of the drawing panel in the scrollingPanel
            scrollingPanel.setLocation(scrollingPanel.getX() - oldOrigin.x + origin.x,
                                       scrollingPanel.getY() - oldOrigin.y + origin.y);

            // If a scrollable dimension is zero i.e. the size of the bounding box
            //  of all shapes in the canvas is zero in that dimension, disable
            //  the scroll bars.
            scrollPane.setHorizontalScrollBarPolicy((scrollableArea.width == 0) ?
                javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER :
                javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            // The checks use the unpadded area, because the padded one is never zero-sized.
            scrollPane.setVerticalScrollBarPolicy((scrollableArea.height == 0) ?
                javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER :
                javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            
            // Preferred size drives the scroll range. The drawing panel is sized by hand because
            // JLayeredPane has no layout manager.
            scrollingPanel.setPreferredSize(newSize);
            drawingPanel.setSize(newSize);
        }
        
        // Always runs, even when the size and origin did not change.
        drawingPanel.revalidate();
    }
    
    /**
     * Scroll to the centre of the scrolling panel
     */
    public void scrollToCentre() {
        // With a minimum of 0, this is half the maximum. The scroll bar model clamps the value to
        // its range.
        scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getMinimum() + scrollPane.getHorizontalScrollBar().getMaximum() / 2);
        scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMinimum() + scrollPane.getVerticalScrollBar().getMaximum() / 2);
        drawingPanel.revalidate();
    }

    /* Functions relating to the bounding box */
    /**
     * Scale a bounding box to |scrollPaneRaster|
     *
     * @param bbox The bounding box to scale
     * @return The bounding box |bbox| scaled to |scrollPaneRaster| size
     */
    private Rectangle scaleBoundingBoxToRaster(Rectangle bbox) {
        // Store current bounding box
        Rectangle ret = (Rectangle) bbox.clone();

        // Move the position down onto the |scrollPaneRaster|
        if (ret.x > 0) {
            // A positive x rounds down to a multiple of 100, e.g. 250 becomes 200.
            ret.x -= ret.x % scrollPaneRaster;
        } else {
            // Zero or negative x: the remainder is 0 or less. For example, -250 becomes -300,
            // while exact multiples drop one full step, so 0 becomes -100 and -400 becomes -500.
            ret.x -= scrollPaneRaster + ret.x % scrollPaneRaster;
        }
        if (ret.y > 0) {
            ret.y -= ret.y % scrollPaneRaster;
        } else {
            ret.y -= scrollPaneRaster + ret.y % scrollPaneRaster;
        }

        // Adjust bounding box size to fill difference
        ret.width += bbox.x - ret.x;
        // Widens by however far x moved, so the right and bottom edges stay put.
        ret.height += bbox.y - ret.y;

        // Round up to next depth of |scrollPaneRaster|
        ret.width += scrollPaneRaster - ret.width % scrollPaneRaster;
        // Always adds at least one step: 950 becomes 1000, and 1000 becomes 1100.
        ret.height += scrollPaneRaster - ret.height % scrollPaneRaster;
        return ret;
    }
    
    /**
     * Draw the grid on the full canvas whose visible region is |g|
     * @param g The graphics2D object to draw the grid on
     */
    private void drawGrid(Graphics2D g) {

        // Get the current clip bounds
        Rectangle clip = g.getClipBounds();

        // Set the grid colour
        g.setColor(gridColor);

        // Draw vertical lines
        int xStart = clip.x + clip.width;
        // Snaps the clip's right edge down to a grid multiple, e.g. 137 becomes 130 and -23
        // becomes -30. Lines are then drawn leftwards, so only the exposed strip is painted.
        if (xStart > 0) {
            xStart -= xStart % gridSize;
        } else {
            xStart -= gridSize + xStart % gridSize;
        }
        // The bound is inclusive, so a line exactly on clip.x is drawn.
        for (int x = xStart; x >= clip.x; x -= gridSize) {
            g.drawLine(x, clip.y, x, clip.y + clip.height);
        }

        // Draw horizontal lines
        int yStart = clip.y + clip.height;
        if (yStart > 0) {
            yStart -= yStart % gridSize;
        } else {
            yStart -= gridSize + yStart % gridSize;
        }
        // Same snapping and leftward walk as the vertical lines, going upwards from the clip's
        // bottom edge.
        for (int y = yStart; y >= clip.y; y -= gridSize) {
            g.drawLine(clip.x, y, clip.x + clip.width, y);
        }

        // Set back to black
        g.setColor(Color.BLACK);
    }
    
    /**
     * Snap a point to the grid
     * @param p The point to update
     * @return  The adjusted point
     */
    protected Point snapToGrid(Point p) {
        if (isGridVisible()) {
            // Rounds to the nearest grid point, e.g. (23,-17) becomes (20,-20).
            return new Point((int) Math.round(p.getX() / getGridSize())
                                * getGridSize(),
                             (int) Math.round(p.getY() / getGridSize())
                                * getGridSize());
        } else {
            // Snapping is off while the grid is hidden. The same Point instance is returned.
            return p;
        }
    }
    
    /**
     * Return the layered pane on which GraphShapes are drawn
     * @return  JLayeredPane onto which GraphShapes are drawn
     */
    public JLayeredPane getLayeredPane() {
        return this.layeredPane;
    }
    
    /**
     * Get window coordinates of a canvas point
     * @param   p Location to transform
     * @return Window coordinates of |p|
     */
    public Point getWindowCoords(Point p) {
        // window = world - origin. With origin (-500,-400), world (0,0) maps to window (500,400).
        return new Point(p.x - origin.x, p.y - origin.y);
    }
    
    private javax.swing.JPanel drawingPanel;
    private javax.swing.JLayeredPane layeredPane;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JPanel scrollingPanel;
    
    // Position of origin in "world" coordinates
    private Point origin;
    
    // Bounding box used to determine the size of the scroll bar region
    private Rectangle scrollableArea;
    
    // Range to round drawing area to
    private static final int scrollPaneRaster = 100;
    // Scrolling increment in screen pixels
    private static final int scrollIncrement = 15;
    
    // Grid properties
    private static Color gridColor = new Color(192, 192, 192);
    /**
     * Hidden by default, which also disables snapToGrid.
     */
    private boolean gridVisible = false;
    private static final int gridSize = 10;
}
