/*
 * Builds and runs the main editor window: drawing-mode toggles, a toolbar of file, view and style
 * controls, a GraphCanvas, and File, Edit and Help menus. Buttons and menu items reach the @Action
 * methods here by name, and most of those forward to the canvas or its model. Mode changes,
 * selection changes and edge drags all re-run updateEditButtons, which rebuilds the style part of
 * the toolbar. Unsaved work is found by comparing the model's XML with savedXML, which every load,
 * save and new document refreshes. Preview writes a LaTeX file beside the document, runs LaTeX and
 * opens the PDF in an external viewer.
 */
package brinomex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import brinomex.canvas.DrawingMode;
import brinomex.canvas.EdgeShape;
import brinomex.canvas.FontSize;
import brinomex.canvas.GraphCanvasListener;
import brinomex.canvas.GraphModelListener;
import brinomex.canvas.Shape;
import brinomex.canvas.TextAnchorPoint;
import brinomex.canvas.TextShape;
import brinomex.canvas.VertexShape;

/**
 * The application's main frame.
 */
public class BrinoMexView extends FrameView implements GraphModelListener,
        GraphCanvasListener {

    /** Class ctor. */
    public BrinoMexView(SingleFrameApplication app) {
        super(app);

        // force uncaught exceptions to show up as a dialog
        Thread.setDefaultUncaughtExceptionHandler(
            new Thread.UncaughtExceptionHandler() {
                // The handler is process-wide, covering any thread without its own handler, and it
                // passes null as the parent, so the dialog is not tied to the main frame.
                public void uncaughtException(Thread t, Throwable e) {
                    ExceptionDialog.showDialog(null, e);
                }
            }
        );

        // Must run first: every later step uses the components and the canvas that initComponents
        // creates.
        initComponents();

        // showHideGrid toggles, so this single call flips the canvas's initial grid state and sets
        // gridButton and showGridMenu to match; after start-up the grid is the opposite of
        // GraphCanvas's own default.
        showHideGrid();

        // One chooser serves both open and save, so it keeps the directory of the last dialog
        // between calls; the filter only narrows what the dialog lists, and saveFileAs adds the
        // extension itself.
        fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(
            new FileNameExtensionFilter("BrinoMex Document (*.TeXGraph)",
                "TeXGraph"));

        // Registers this view for the GraphCanvasListener callbacks implemented below.
        canvas.addListener(this);

        // Accelerators can only be set once initComponents has created the menu items.
        initMenues();

        // add a window listener so we can check if changes were made
        // to the model and ask the user if he wants to save them
        getFrame().addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // promptSave gives false when the user cancels the prompt or a chosen save fails;
                // only then is ignoreNextClose(true) passed to the application.
                if (!promptSave()) {
                    // abort application closing
                    ((BrinoMexApp)getApplication()).ignoreNextClose(true);
                }
            }
        });
        try {
            // Snapshot of the start-up model, so wasDocumentModified reports no change until the
            // user edits. If toXML throws, savedXML stays null and every later successful
            // comparison counts as modified.
            savedXML = canvas.getModel().toXML();
        } catch (Exception ex) {
            ExceptionDialog.showDialog(getFrame(), ex);
        }

        // Sets the style controls for whatever mode the canvas starts in, before any listener
        // event has arrived.
        updateEditButtons();

        // From here on, selection changes in the model reach selectionChanged and so
        // updateEditButtons.
        canvas.getModel().addModelListener(this);

        // Fills the alignment box; its items must exist before the text branch of
        // updateEditButtons can select one by index.
        initTextAlignBox();
    }

    /** Sets up the text align combo box. */
    private void initTextAlignBox() {
        // setup L&F
        textAlign.setUI(new BasicComboBoxUI() {
            // Returns the one button held in the field below. The field is set while this
            // anonymous UI is constructed, before setUI installs it and asks for the arrow button,
            // so it is not null here. The minimum width of 10 keeps the arrow narrow.
            protected JButton createArrowButton() {
                button.setMinimumSize(new Dimension(10, 1));
                return button;
            }
            // Shared by createArrowButton and createLayoutManager, so the layout positions the
            // same instance the UI installs.
            private BasicArrowButton button =
                new BasicArrowButton(SwingConstants.SOUTH);
            // Replaces the default combo layout with a BorderLayout in which only the arrow button
            // is registered, at the east edge.
            protected LayoutManager createLayoutManager() {
                BorderLayout layout = new BorderLayout();
                layout.addLayoutComponent(button, BorderLayout.EAST);
                return layout;
            }
        });

        // setup content
        textAlign.addItem(new String[] { "centre.png", "Centre" });
        // Item order matters: textAlignChanged turns the selected index into a TextAnchorPoint
        // ordinal and updateEditButtons turns an ordinal back into an index, so the n-th item must
        // match the n-th enum constant. Each item is an icon file name plus a label, drawn by the
        // AlignmentBoxRenderer set in initComponents.
        textAlign.addItem(new String[] { "left.png", "Left" });
        textAlign.addItem(new String[] { "top_left.png", "Top Left" });
        textAlign.addItem(new String[] { "top.png", "Top" });
        textAlign.addItem(new String[] { "top_right.png", "Top Right" });
        textAlign.addItem(new String[] { "right.png", "Right" });
        textAlign.addItem(new String[] { "bottom_right.png", "Bottom Right" });
        textAlign.addItem(new String[] { "bottom.png", "Bottom" });
        textAlign.addItem(new String[] { "bottom_left.png", "Bottom Left" });
    }

    /** Updates the various edit buttons depending on the selection of
     *  the current drawing mode. Also shows/hides the edit buttons.
     */
    private void updateEditButtons() {
        // Only a selection of exactly one base shape counts; with none or several, selected stays
        // null, and in SELECT mode every style control is then hidden.
        Shape selected = null;
        if (canvas.getModel().getSelection() != null &&
            canvas.getModel().getSelection().getBaseShapes().size() == 1) {
            selected = canvas.getModel().getSelection().getBaseShapes().get(0);
        }
        // Outside SELECT mode the style controls follow the tool in use, so in VERTEX mode the
        // circle and bullet buttons set the fill for vertices yet to be drawn.
        boolean vertexMode = canvas.getDrawingMode() == DrawingMode.VERTEX;
        boolean edgeMode =
            canvas.getDrawingMode() == DrawingMode.DIRECTED_EDGE ||
            canvas.getDrawingMode() == DrawingMode.UNDIRECTED_EDGE;
        boolean textMode = canvas.getDrawingMode() == DrawingMode.TEXT;

        // In SELECT mode the kind of the single selected shape decides; one selected TextShape,
        // for example, gives textMode true and the other two false.
        if (canvas.getDrawingMode() == DrawingMode.SELECT) {
            vertexMode = selected instanceof VertexShape;
            edgeMode = selected instanceof EdgeShape;
            textMode = selected instanceof TextShape;
        }

        // Line and curve appear only when an edge is actually selected and is not a loop, even in
        // the two edge drawing modes; with no edge selected they stay hidden.
        showButton(lineButton, edgeMode && selected instanceof EdgeShape &&
            !((EdgeShape)selected).isLoop());
        showButton(curveButton, edgeMode && selected instanceof EdgeShape &&
            !((EdgeShape)selected).isLoop());
        // showButton appends each shown control to the end of the toolbar, so the order of these
        // calls fixes the order of the style controls: line, curve, circle, bullet, alignment,
        // then the three font sizes.
        showButton(circleButton, vertexMode);
        showButton(bulletButton, vertexMode);
        showButton(textAlign, textMode);
        showButton(smallFontButton, textMode);
        showButton(normalFontButton, textMode);
        showButton(largeFontButton, textMode);

        if (vertexMode) {
            // && binds tighter than ?:, so a selected vertex supplies its own fill and anything
            // else falls back to the canvas default for new vertices.
            boolean fill = selected != null &&
                selected instanceof VertexShape ?
                ((VertexShape)selected).isFilled() :
                canvas.getFillVertex();
            circleButton.setSelected(!fill);
            bulletButton.setSelected(fill);
            // update the canvas so that newly created shapes with no
            // selection will have the correct default settings
            canvas.setFillVertex(bulletButton.isSelected());
        } else if (edgeMode) {
            // Straight unless the selected edge has an explicit midpoint; with no edge selected
            // the line button is the one chosen.
            lineButton.setSelected(selected == null ||
                !(selected instanceof EdgeShape) ||
                !((EdgeShape)selected).isMidPointExplicit());
            // Curve is always the opposite of line, which keeps the pair exclusive without a
            // ButtonGroup.
            curveButton.setSelected(!lineButton.isSelected());
        } else if (textMode) {
            TextShape shape = selected instanceof TextShape ? (TextShape)selected :
                null;
            // The combo index doubles as the TextAnchorPoint ordinal; with no text shape selected
            // the box shows the canvas's anchor for new text.
            textAlign.setSelectedIndex(shape == null ?
                canvas.getTextAnchor().ordinal() :
                shape.getAnchorPoint().ordinal());
            // Font buttons mirror the selected text shape; with none selected Large is shown and
            // the canvas is not consulted.
            smallFontButton.setSelected(shape != null &&
                shape.getFontSize() == FontSize.SMALL);
            normalFontButton.setSelected(shape != null &&
                shape.getFontSize() == FontSize.NORMAL);
            largeFontButton.setSelected(shape == null ||
                shape.getFontSize() == FontSize.LARGE);
        }
    }

    /** Shows or hides the given button in the toolbar.
     *  @param button A button.
     *  @param show True to show the button, false to hide it.
     */
    private void showButton(Component button, boolean show) {
        // Hidden controls are also removed from the toolbar, so they take up no space in it.
        if (!show) {
            button.setVisible(false);
            toolBar.remove(button);
        } else {
            // Container.add first removes a component from its current parent, so re-adding a
            // button that is already shown moves it to the end instead of duplicating it.
            toolBar.add(button);
            button.setVisible(true);
        }
    }

    /** Initializes the application menues. */
    private void initMenues() {
        // On macOS the Command (meta) key replaces Ctrl in every shortcut below.
        ApplicationSettings settings = new ApplicationSettings();
        String modif = settings.isMacOS() ? "meta" : "ctrl";

        // KeyStroke strings are modifier words followed by the key, e.g. "ctrl shift S";
        // getKeyStroke returns null for a string it cannot parse.
        newMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " N"));
        openMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " O"));
        saveMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " S"));
        saveAsMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " shift S"));
        viewCodeMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " L"));
        previewMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " P"));
        undoMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " Z"));
        redoMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " shift Z"));
        copyMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " C"));
        pasteMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " V"));
        cutMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " X"));
        showGridMenu.setAccelerator(KeyStroke.getKeyStroke(modif + " G"));
        // Delete takes no modifier, so it is the same key on every platform.
        deleteMenu.setAccelerator(KeyStroke.getKeyStroke("DELETE"));

        // On macOS the Exit, Settings and Help items and their separators are hidden, and
        // MacMenues.setupMenues receives this view.
        if (settings.isMacOS()) {
            exitMenu.setVisible(false);
            exitSeparator.setVisible(false);
            helpMenu.setVisible(false);
            settingsMenu.setVisible(false);
            settingsSeparator.setVisible(false);
            MacMenues.setupMenues(this);
        }
    }

    /**
     * Shows the "About Box" for this Application
     */
    @Action
    public void showAboutBox() {
        // Created once and cached in aboutBox, so later calls show the same dialog instance.
        if (aboutBox == null) {
            JFrame mainFrame = BrinoMexApp.getApplication().getMainFrame();
            aboutBox = new BrinoMexAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        BrinoMexApp.getApplication().show(aboutBox);
    }

    /** Opens a file. */
    @Action
    public void openFile() {
        // Starts the chooser on the current document so its folder is the first one listed.
        if (fileName != null) {
            fileChooser.setSelectedFile(new File(fileName));
        }
        // Cancelling the dialog leaves the model and the file name as they are.
        if (fileChooser.showOpenDialog(getFrame()) ==
            JFileChooser.APPROVE_OPTION) {
            openFile(fileChooser.getSelectedFile());
        }
    }

    /** Opens the given file.
     *  @param file A file.
     */
    public void openFile(File file) {
        try {
            // This local shadows the field; the field changes only through setFileName, and only
            // after loadFrom succeeds.
            String fileName = file.getAbsolutePath();
            canvas.getModel().loadFrom(fileName);
            setFileName(fileName);
            // Taking the snapshot after the load makes the freshly opened document count as
            // unmodified; if loadFrom throws, neither the file name nor the snapshot is touched.
            savedXML = canvas.getModel().toXML();
        } catch (Exception ex) {
            ExceptionDialog.showDialog(getFrame(), ex);
        }
    }

    /** Saves the model to the file from which it originated or
     *  prompts for a file path if that file path is unknown. */
    @Action
    public boolean saveFile() {
        // The result is what promptSave returns for a Yes answer: false for a cancelled dialog, a
        // declined overwrite or a failed write.
        if (fileName == null) {
            return saveFileAs();
        } else {
            return saveModelTo(fileName);
        }
    }

    /** Saves the model to a user-selected file. */
    @Action
    public boolean saveFileAs() {
        if (fileName != null) {
            fileChooser.setSelectedFile(new File(fileName));
        }
        if (fileChooser.showSaveDialog(getFrame()) ==
            JFileChooser.APPROVE_OPTION) {
            String file = fileChooser.getSelectedFile().getAbsolutePath();
            // The extension is added only when the chosen name has no dot at all: "graph" becomes
            // "graph.TeXGraph", while "graph.v2" is kept as typed.
            if (fileChooser.getSelectedFile().getName().indexOf('.') == -1) {
                // this is fully correct, since the absolute path must contain
                // the file name!
                file += ".TeXGraph";
            }
            File f = new File(file);
            // The existence check runs on the final name with the extension added, so picking
            // "graph" when "graph.TeXGraph" exists also asks; OK saves, while Cancel or closing
            // the dialog returns false.
            if (!f.exists() || JOptionPane.showConfirmDialog(getComponent(),
                "The file \"" + f.getName() + "\" already exists. Do you want " +
                "to overwrite it?", "Overwrite file?",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) ==
                JOptionPane.OK_OPTION) {
                return saveModelTo(file);
            }
        }
        // Reached on a cancelled chooser or a declined overwrite.
        return false;
    }

    /** Saves the model to the specified file.
     * @param file A file path.
     * @return true if the file was saved, false otherwise.
     */
    private boolean saveModelTo(String file) {
        try {
            // Order matters: the name and snapshot change only after saveTo returns, so a failed
            // write keeps the old file name and leaves the document marked as modified.
            canvas.getModel().saveTo(file);
            setFileName(file);
            savedXML = canvas.getModel().toXML();
            return true;
        } catch (Exception ex) {
            ExceptionDialog.showDialog(getFrame(), ex);
            return false;
        }
    }

    /** Checks if the document was modified.
     *  @return true if it was, false otherwise.
     */
    private boolean wasDocumentModified() {
        try {
            // Compares whole XML strings instead of tracking edits, so a change followed by its
            // exact reverse counts as unmodified, while any change that alters the XML counts as
            // modified.
            return !canvas.getModel().toXML().equals(savedXML);
        } catch (Exception ex) {
            // If serialisation fails, the error is shown and the document is treated as
            // unmodified.
            ExceptionDialog.showDialog(getFrame(), ex);
            return false;
        }
    }

    /** Checks if the document was modified, and if so,
     *  asks the user if he wants to save the changes and then saves it.
     *  @return true if the operation was not canceled, false otherwise.
     */
    private boolean promptSave() {
        if (wasDocumentModified()) {
            // Only asked when a change was found; an unmodified document returns true at once.
            int option = JOptionPane.showConfirmDialog(getComponent(),
                "The current document has been modified. Do you want to " +
                "save the changes?", "Save document?",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                // Yes hands over to saveFile, so cancelling a Save As dialog from here also
                // cancels the caller's action.
                return saveFile();
            } else if (option == JOptionPane.CANCEL_OPTION) {
                // Cancel stops the caller; No skips saving and falls through to true.
                return false;
            }
        }
        return true;
    }

    /** Initializes the components of the application. */
    private void initComponents() {
        // NOTE: do not change the properties of the components
        // unless you take care to update BrinoMexView.properties
        // accordingly!
        mainPanel = new javax.swing.JPanel();
        shapesBar = new javax.swing.JToolBar();
        selectButton = new javax.swing.JToggleButton();
        vertexButton = new javax.swing.JToggleButton();
        edgeButton = new javax.swing.JToggleButton();
        dirEdgeButton = new javax.swing.JToggleButton();
        textButton = new javax.swing.JToggleButton();
        toolBar = new javax.swing.JToolBar();
        openButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        viewCodeButton = new javax.swing.JButton();
        previewButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        gridButton = new javax.swing.JToggleButton();
        jSeparator8 = new javax.swing.JToolBar.Separator();
        textAlign = new javax.swing.JComboBox<>();
        lineButton = new javax.swing.JToggleButton();
        curveButton = new javax.swing.JToggleButton();
        circleButton = new javax.swing.JToggleButton();
        bulletButton = new javax.swing.JToggleButton();
        smallFontButton = new javax.swing.JToggleButton();
        normalFontButton = new javax.swing.JToggleButton();
        largeFontButton = new javax.swing.JToggleButton();
        canvas = new brinomex.canvas.GraphCanvas();
        menuBar = new javax.swing.JMenuBar();
        // fileMenu and aboutMenuItem are locals, reached later only through menuBar and helpMenu.
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        newMenu = new javax.swing.JMenuItem();
        openMenu = new javax.swing.JMenuItem();
        saveMenu = new javax.swing.JMenuItem();
        saveAsMenu = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        viewCodeMenu = new javax.swing.JMenuItem();
        previewMenu = new javax.swing.JMenuItem();
        settingsSeparator = new javax.swing.JSeparator();
        settingsMenu = new javax.swing.JMenuItem();
        exitSeparator = new javax.swing.JSeparator();
        exitMenu = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        undoMenu = new javax.swing.JMenuItem();
        redoMenu = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JSeparator();
        cutMenu = new javax.swing.JMenuItem();
        copyMenu = new javax.swing.JMenuItem();
        pasteMenu = new javax.swing.JMenuItem();
        deleteMenu = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JSeparator();
        showGridMenu = new javax.swing.JCheckBoxMenuItem();
        helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new java.awt.BorderLayout());

        shapesBar.setOrientation(javax.swing.JToolBar.VERTICAL);
        shapesBar.setRollover(true);
        shapesBar.setName("Shapes"); // NOI18N

        // Buttons and menu items are bound to this view's @Action methods by name through the
        // framework's ActionMap, so renaming such a method means changing its string key here, and
        // a key with no matching method yields a null action.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(brinomex.BrinoMexApp.class).getContext().getActionMap(BrinoMexView.class, this);
        selectButton.setAction(actionMap.get("pointerSelected")); // NOI18N
        // Texts, tooltips and icons come from the resource map for BrinoMexView, looked up by the
        // keys used below.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(brinomex.BrinoMexApp.class).getContext().getResourceMap(BrinoMexView.class);
        selectButton.setIcon(resourceMap.getIcon("selectButton.icon")); // NOI18N
        // SELECT is marked as the starting tool; the other mode buttons start unselected.
        selectButton.setSelected(true);
        selectButton.setText(resourceMap.getString("selectButton.text")); // NOI18N
        selectButton.setToolTipText(resourceMap.getString("selectButton.toolTipText")); // NOI18N
        selectButton.setFocusable(false);
        selectButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        selectButton.setName("selectButton"); // NOI18N
        shapesBar.add(selectButton);

        vertexButton.setAction(actionMap.get("vertexSelected")); // NOI18N
        vertexButton.setIcon(resourceMap.getIcon("vertexButton.icon")); // NOI18N
        vertexButton.setText(resourceMap.getString("vertexButton.text")); // NOI18N
        vertexButton.setToolTipText(resourceMap.getString("vertexButton.toolTipText")); // NOI18N
        vertexButton.setFocusable(false);
        vertexButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        vertexButton.setName("vertexButton"); // NOI18N
        vertexButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        shapesBar.add(vertexButton);

        edgeButton.setAction(actionMap.get("edgeSelected")); // NOI18N
        edgeButton.setIcon(resourceMap.getIcon("edgeButton.icon")); // NOI18N
        edgeButton.setText(resourceMap.getString("edgeButton.text")); // NOI18N
        edgeButton.setToolTipText(resourceMap.getString("edgeButton.toolTipText")); // NOI18N
        edgeButton.setFocusable(false);
        edgeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        edgeButton.setName("edgeButton"); // NOI18N
        edgeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        shapesBar.add(edgeButton);

        dirEdgeButton.setAction(actionMap.get("directedEdgeSelected")); // NOI18N
        dirEdgeButton.setIcon(resourceMap.getIcon("dirEdgeButton.icon")); // NOI18N
        dirEdgeButton.setText(resourceMap.getString("dirEdgeButton.text")); // NOI18N
        dirEdgeButton.setToolTipText(resourceMap.getString("dirEdgeButton.toolTipText")); // NOI18N
        dirEdgeButton.setFocusable(false);
        dirEdgeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        dirEdgeButton.setName("dirEdgeButton"); // NOI18N
        dirEdgeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        shapesBar.add(dirEdgeButton);

        textButton.setAction(actionMap.get("textSelected")); // NOI18N
        textButton.setIcon(resourceMap.getIcon("textButton.icon")); // NOI18N
        textButton.setText(resourceMap.getString("textButton.text")); // NOI18N
        textButton.setToolTipText(resourceMap.getString("textButton.toolTipText")); // NOI18N
        textButton.setFocusable(false);
        textButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        textButton.setName("textButton"); // NOI18N
        textButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        shapesBar.add(textButton);

        // shapesBar sits at LINE_START, the left edge in left-to-right locales, with the toolbar
        // across the top.
        mainPanel.add(shapesBar, java.awt.BorderLayout.LINE_START);

        toolBar.setRollover(true);
        toolBar.setName("Tool Bar"); // NOI18N

        openButton.setAction(actionMap.get("openFile")); // NOI18N
        openButton.setIcon(resourceMap.getIcon("openButton.icon")); // NOI18N
        openButton.setText(resourceMap.getString("openButton.text")); // NOI18N
        openButton.setToolTipText(resourceMap.getString("openButton.toolTipText")); // NOI18N
        openButton.setFocusable(false);
        openButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openButton.setName("openButton"); // NOI18N
        openButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(openButton);

        saveButton.setAction(actionMap.get("saveFile")); // NOI18N
        saveButton.setIcon(resourceMap.getIcon("saveButton.icon")); // NOI18N
        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setToolTipText(resourceMap.getString("saveButton.toolTipText")); // NOI18N
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveButton.setName("saveButton"); // NOI18N
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(saveButton);

        jSeparator2.setName("jSeparator2"); // NOI18N
        toolBar.add(jSeparator2);

        viewCodeButton.setAction(actionMap.get("viewCode")); // NOI18N
        viewCodeButton.setIcon(resourceMap.getIcon("viewCodeButton.icon")); // NOI18N
        viewCodeButton.setText(resourceMap.getString("viewCodeButton.text")); // NOI18N
        viewCodeButton.setToolTipText(resourceMap.getString("viewCodeButton.toolTipText")); // NOI18N
        viewCodeButton.setFocusable(false);
        viewCodeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        viewCodeButton.setName("viewCodeButton"); // NOI18N
        viewCodeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(viewCodeButton);

        previewButton.setAction(actionMap.get("preview")); // NOI18N
        previewButton.setIcon(resourceMap.getIcon("previewButton.icon")); // NOI18N
        previewButton.setText(resourceMap.getString("previewButton.text")); // NOI18N
        previewButton.setToolTipText(resourceMap.getString("previewButton.toolTipText")); // NOI18N
        previewButton.setFocusable(false);
        previewButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        previewButton.setName("previewButton"); // NOI18N
        previewButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(previewButton);

        jSeparator1.setName("jSeparator1"); // NOI18N
        toolBar.add(jSeparator1);

        gridButton.setAction(actionMap.get("showHideGrid")); // NOI18N
        gridButton.setIcon(resourceMap.getIcon("gridButton.icon")); // NOI18N
        gridButton.setText(resourceMap.getString("gridButton.text")); // NOI18N
        gridButton.setToolTipText(resourceMap.getString("gridButton.toolTipText")); // NOI18N
        gridButton.setFocusable(false);
        gridButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        gridButton.setName("gridButton"); // NOI18N
        gridButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(gridButton);

        jSeparator8.setName("jSeparator8"); // NOI18N
        toolBar.add(jSeparator8);

        // Whenever the box fires its action, textAlignChanged copies the selected index to the
        // canvas as the text anchor.
        textAlign.setAction(actionMap.get("textAlignChanged")); // NOI18N
        // Width is capped at 135 pixels so the toolbar does not stretch the box; the height limit
        // of 32767 (Short.MAX_VALUE) leaves height free.
        textAlign.setMaximumSize(new java.awt.Dimension(135, 32767));
        textAlign.setName("textAlign"); // NOI18N
        // The renderer draws the string-pair items added in initTextAlignBox.
        textAlign.setRenderer(new AlignmentBoxRenderer());
        toolBar.add(textAlign);

        lineButton.setAction(actionMap.get("lineSelected")); // NOI18N
        lineButton.setIcon(resourceMap.getIcon("lineButton.icon")); // NOI18N
        lineButton.setText(resourceMap.getString("lineButton.text")); // NOI18N
        lineButton.setToolTipText(resourceMap.getString("lineButton.toolTipText")); // NOI18N
        lineButton.setFocusable(false);
        lineButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lineButton.setName("lineButton"); // NOI18N
        lineButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(lineButton);

        curveButton.setAction(actionMap.get("curveSelected")); // NOI18N
        curveButton.setIcon(resourceMap.getIcon("curveButton.icon")); // NOI18N
        curveButton.setText(resourceMap.getString("curveButton.text")); // NOI18N
        curveButton.setToolTipText(resourceMap.getString("curveButton.toolTipText")); // NOI18N
        curveButton.setFocusable(false);
        curveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        curveButton.setName("curveButton"); // NOI18N
        curveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(curveButton);

        circleButton.setAction(actionMap.get("circleSelected")); // NOI18N
        circleButton.setIcon(resourceMap.getIcon("circleButton.icon")); // NOI18N
        circleButton.setText(resourceMap.getString("circleButton.text")); // NOI18N
        circleButton.setToolTipText(resourceMap.getString("circleButton.toolTipText")); // NOI18N
        circleButton.setFocusable(false);
        circleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        circleButton.setName("circleButton"); // NOI18N
        circleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(circleButton);

        bulletButton.setAction(actionMap.get("bulletSelected")); // NOI18N
        bulletButton.setIcon(resourceMap.getIcon("bulletButton.icon")); // NOI18N
        bulletButton.setText(resourceMap.getString("bulletButton.text")); // NOI18N
        bulletButton.setToolTipText(resourceMap.getString("bulletButton.toolTipText")); // NOI18N
        bulletButton.setFocusable(false);
        bulletButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        bulletButton.setName("bulletButton"); // NOI18N
        bulletButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(bulletButton);

        // The three font buttons use plain ActionListeners instead of framework actions; each
        // click ends in fontSizeChanged, which tells them apart by event source.
        smallFontButton.setIcon(resourceMap.getIcon("smallFontButton.icon")); // NOI18N
        smallFontButton.setText(resourceMap.getString("smallFontButton.text")); // NOI18N
        smallFontButton.setToolTipText(resourceMap.getString("smallFontButton.toolTipText")); // NOI18N
        smallFontButton.setFocusable(false);
        smallFontButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        smallFontButton.setName("smallFontButton"); // NOI18N
        smallFontButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        smallFontButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fontSizeChanged(evt);
            }
        });
        toolBar.add(smallFontButton);

        normalFontButton.setIcon(resourceMap.getIcon("normalFontButton.icon")); // NOI18N
        normalFontButton.setText(resourceMap.getString("normalFontButton.text")); // NOI18N
        normalFontButton.setToolTipText(resourceMap.getString("normalFontButton.toolTipText")); // NOI18N
        normalFontButton.setFocusable(false);
        normalFontButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        normalFontButton.setName("normalFontButton"); // NOI18N
        normalFontButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        normalFontButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fontSizeChanged(evt);
            }
        });
        toolBar.add(normalFontButton);

        largeFontButton.setIcon(resourceMap.getIcon("largeFontButton.icon")); // NOI18N
        largeFontButton.setText(resourceMap.getString("largeFontButton.text")); // NOI18N
        largeFontButton.setToolTipText(resourceMap.getString("largeFontButton.toolTipText")); // NOI18N
        largeFontButton.setFocusable(false);
        largeFontButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        largeFontButton.setName("largeFontButton"); // NOI18N
        largeFontButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        largeFontButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fontSizeChanged(evt);
            }
        });
        toolBar.add(largeFontButton);

        mainPanel.add(toolBar, java.awt.BorderLayout.PAGE_START);

        canvas.setName("canvas"); // NOI18N
        // Gives the canvas an initial size of 500 by 350; in the centre of the BorderLayout it
        // takes whatever space the two bars leave.
        canvas.setPreferredSize(new java.awt.Dimension(500, 350));
        mainPanel.add(canvas, java.awt.BorderLayout.CENTER);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setAction(actionMap.get("quit")); // NOI18N
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        newMenu.setAction(actionMap.get("newDocument")); // NOI18N
        newMenu.setText(resourceMap.getString("newMenu.text")); // NOI18N
        newMenu.setName("newMenu"); // NOI18N
        fileMenu.add(newMenu);

        openMenu.setAction(actionMap.get("openFile")); // NOI18N
        openMenu.setText(resourceMap.getString("openMenu.text")); // NOI18N
        openMenu.setName("openMenu"); // NOI18N
        fileMenu.add(openMenu);

        saveMenu.setAction(actionMap.get("saveFile")); // NOI18N
        saveMenu.setText(resourceMap.getString("saveMenu.text")); // NOI18N
        saveMenu.setName("saveMenu"); // NOI18N
        fileMenu.add(saveMenu);

        saveAsMenu.setAction(actionMap.get("saveFileAs")); // NOI18N
        saveAsMenu.setText(resourceMap.getString("saveAsMenu.text")); // NOI18N
        saveAsMenu.setName("saveAsMenu"); // NOI18N
        fileMenu.add(saveAsMenu);

        jSeparator3.setName("jSeparator3"); // NOI18N
        fileMenu.add(jSeparator3);

        viewCodeMenu.setAction(actionMap.get("viewCode")); // NOI18N
        viewCodeMenu.setText(resourceMap.getString("viewCodeMenu.text")); // NOI18N
        viewCodeMenu.setName("viewCodeMenu"); // NOI18N
        fileMenu.add(viewCodeMenu);

        previewMenu.setAction(actionMap.get("preview")); // NOI18N
        previewMenu.setText(resourceMap.getString("previewMenu.text")); // NOI18N
        previewMenu.setName("previewMenu"); // NOI18N
        fileMenu.add(previewMenu);

        settingsSeparator.setName("settingsSeparator"); // NOI18N
        fileMenu.add(settingsSeparator);

        settingsMenu.setAction(actionMap.get("openSettings")); // NOI18N
        settingsMenu.setText(resourceMap.getString("settingsMenu.text")); // NOI18N
        settingsMenu.setName("settingsMenu"); // NOI18N
        fileMenu.add(settingsMenu);

        exitSeparator.setName("exitSeparator"); // NOI18N
        fileMenu.add(exitSeparator);

        // No text is set here, so the label comes from the quit action itself.
        exitMenu.setAction(actionMap.get("quit")); // NOI18N
        exitMenu.setName("exitMenu"); // NOI18N
        fileMenu.add(exitMenu);

        menuBar.add(fileMenu);

        editMenu.setText(resourceMap.getString("editMenu.text")); // NOI18N
        editMenu.setName("editMenu"); // NOI18N
        // The edit items' enabled states are recomputed each time the menu opens, in
        // editMenuSelected; the other two callbacks do nothing.
        editMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                editMenuSelected(evt);
            }
        });

        undoMenu.setAction(actionMap.get("undoSelected")); // NOI18N
        undoMenu.setText(resourceMap.getString("undoMenu.text")); // NOI18N
        undoMenu.setName("undoMenu"); // NOI18N
        editMenu.add(undoMenu);

        redoMenu.setAction(actionMap.get("redoSelected")); // NOI18N
        redoMenu.setText(resourceMap.getString("redoMenu.text")); // NOI18N
        redoMenu.setName("redoMenu"); // NOI18N
        editMenu.add(redoMenu);

        jSeparator6.setName("jSeparator6"); // NOI18N
        editMenu.add(jSeparator6);

        cutMenu.setAction(actionMap.get("cutSelection")); // NOI18N
        cutMenu.setText(resourceMap.getString("cutMenu.text")); // NOI18N
        cutMenu.setName("cutMenu"); // NOI18N
        editMenu.add(cutMenu);

        copyMenu.setAction(actionMap.get("copySelection")); // NOI18N
        copyMenu.setText(resourceMap.getString("copyMenu.text")); // NOI18N
        copyMenu.setName("copyMenu"); // NOI18N
        editMenu.add(copyMenu);

        pasteMenu.setAction(actionMap.get("pasteClipboard")); // NOI18N
        pasteMenu.setText(resourceMap.getString("pasteMenu.text")); // NOI18N
        pasteMenu.setName("pasteMenu"); // NOI18N
        editMenu.add(pasteMenu);

        deleteMenu.setAction(actionMap.get("deleteShape")); // NOI18N
        deleteMenu.setText(resourceMap.getString("deleteMenu.text")); // NOI18N
        deleteMenu.setName("deleteMenu"); // NOI18N
        editMenu.add(deleteMenu);

        jSeparator7.setName("jSeparator7"); // NOI18N
        editMenu.add(jSeparator7);

        showGridMenu.setAction(actionMap.get("showHideGrid")); // NOI18N
        showGridMenu.setText(resourceMap.getString("showGridMenu.text")); // NOI18N
        showGridMenu.setName("showGridMenu"); // NOI18N
        editMenu.add(showGridMenu);

        menuBar.add(editMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        // As with Exit, the label comes from the bound action.
        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        // Hands the panel and menu bar to FrameView, which places them in the frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

    /** Called after the edit menu was selected. Update the menu
     *  to reflect removed/added selections.
     * @param evt An event argument.
     */
    private void editMenuSelected(javax.swing.event.MenuEvent evt) {
        // Undo and redo follow the canvas history, checked at the moment the menu opens.
        undoMenu.setEnabled(canvas.isUndoAvailable());
        redoMenu.setEnabled(canvas.isRedoAvailable());

        // Cut, copy and delete need a selection; paste needs clipboard contents the model reports
        // as valid.
        boolean selected = canvas.getModel().hasSelection();
        cutMenu.setEnabled(selected);
        copyMenu.setEnabled(selected);
        deleteMenu.setEnabled(selected);
        pasteMenu.setEnabled(canvas.getModel().isClipboardValid());
    }

    /** Called after a font size button was selected.
     *  @param evt An event argument.
     */
    private void fontSizeChanged(java.awt.event.ActionEvent evt) {
        FontSize size;
        // Any source other than the small or normal button is treated as the large button.
        if (evt.getSource() == smallFontButton) {
            size = FontSize.SMALL;
        } else if (evt.getSource() == normalFontButton) {
            size = FontSize.NORMAL;
        } else {
            size = FontSize.LARGE;
        }

        // The three toggles share no ButtonGroup, so exclusivity is set by hand; clicking an
        // already selected button, which Swing toggles off, turns it back on here.
        smallFontButton.setSelected(size == FontSize.SMALL);
        normalFontButton.setSelected(size == FontSize.NORMAL);
        largeFontButton.setSelected(size == FontSize.LARGE);

        canvas.setFontSize(size);
    }

    /** Shows or hides the grid. */
    @Action
    public void showHideGrid() {
        // Toggles instead of reading the clicked control, since gridButton and showGridMenu both
        // run this action; both are then set from the canvas so they never disagree. With the grid
        // shown, a click on the menu item unticks it, the canvas hides the grid, and both controls
        // end up unselected.
        canvas.showGrid(!canvas.isGridVisible());
        gridButton.setSelected(canvas.isGridVisible());
        showGridMenu.setSelected(canvas.isGridVisible());
    }

    /** Sets the current file name of the model and updates
     *  the title to reflect the new file.
     * @param name A file name.
     */
    private void setFileName(String name) {
        // null marks a document without a file, which sends saveFile through Save As and makes
        // preview ask for a path.
        fileName = name;
        if (name != null) {
            // The title shows only the last path element, e.g. "BrinoMex - graph.TeXGraph".
            getFrame().setTitle("BrinoMex - " + new File(fileName).getName());
        } else {
            getFrame().setTitle("BrinoMex");
        }
    }

    /** Opens the options dialog. */
    @Action
    public void openSettings() {
        // Built anew on each call, unlike the about box and the code dialog, which are cached.
        SettingsDialog settingsDlg = new SettingsDialog(getFrame(), true);
        settingsDlg.setVisible(true);
    }

    /** Opens a dialog that shows the code corresponding to the
     *  current model. */
    @Action
    public void viewCode() {
        try {
            // The dialog is created once and reused, but its code is regenerated from the current
            // model on each call, so it reflects edits made since the last one.
            if (viewCodeDlg == null) {
                viewCodeDlg = new ViewCodeDialog(getFrame(), false);
            }
            viewCodeDlg.setCode(
                LaTeXTranslator.getInstance().translateModel(
                    canvas.getModel()));
            viewCodeDlg.setVisible(true);
        } catch (Exception ex) {
            // On a translation error the dialog's setVisible is skipped and its code is left as it
            // was.
            ExceptionDialog.showDialog(getFrame(), ex);
        }
    }

    /** Runs the TeX file through LaTeX and a PDF viewer if
     *  LaTeX did not fail. */
    @Action
    public void preview() {
        // A never-saved document is saved first through Save As; if the user cancels, fileName is
        // still null and the next check returns without writing anything.
        if (fileName == null) {
            saveFile();
        }
        try {
            if (fileName == null) return;
            // LaTeX runs in the document's folder, so its output files land beside the document.
            final File dir = new File(fileName).getParentFile();
            String texFile = fileName;
            // strip off the .TeXGraph extension
            if (texFile.toLowerCase().endsWith(".texgraph")) {
                texFile = texFile.substring(0, texFile.length() - 9);
            }
            texFile += ".tex";
            // The .tex file is rewritten on each preview, with the translated model wrapped in a
            // minimal article document that loads the graphtex package.
            FileWriter writer = new FileWriter(texFile);
            writer.write("\\documentclass{article}\n" +
                         "\\usepackage{graphtex}\n" +
                         "\\begin{document}\n" +
                         LaTeXTranslator.getInstance().translateModel(
                            canvas.getModel()) +
                         "\\end{document}\n");
            writer.close();
            // The viewer starts only when LaTeX exits with 0; otherwise runLatex has already shown
            // LaTeX's output.
            if (runLatex(texFile, dir)) {
                // file.tex -> file.pdf
                String pdfFile = texFile.substring(0, texFile.length() - 4) +
                    ".pdf";
                runPDFViewer(pdfFile);
            }
        } catch (Exception ex) {
            // File-writing, translation and process errors all end in the same ExceptionDialog.
            ExceptionDialog.showDialog(getFrame(), ex);
        }
    }

    /** Runs LaTeX on the specified input and waits for it to finish.
     *  @param texFile A path to the file to be passed to LaTeX.
     *  @param dir The working directory in which LaTeX is to be executed.
     *  @return true if LaTeX returned with an exit code of 0.
     */
    private boolean runLatex(String texFile, File dir)
        throws Exception {
        // The command line is the configured LaTeX path, then the configured parameters, then the
        // .tex path, joined by single spaces; dir becomes the working directory, and null keeps
        // the current environment.
        ApplicationSettings settings = new ApplicationSettings();
        final Process latexProc = Runtime.getRuntime().exec(
            settings.getLatexPath() + " " +
            settings.getLatexParameters() + " " + texFile,
            null, dir);
        // pipe stdout and stderr to the stringwriter
        final StringWriter outputStrm = new StringWriter();
        // Both output streams are drained on their own threads while waitFor blocks, since a
        // process whose pipe buffer fills up can stall waiting for a reader.
        Thread inputThr = new Thread(new Runnable() {
            public void run() {
                pipeStream(latexProc.getInputStream(), outputStrm);
            }
        });
        Thread errThr = new Thread(new Runnable() {
            public void run() {
                pipeStream(latexProc.getErrorStream(), outputStrm);
            }
        });
        inputThr.start();
        errThr.start();
        // The calling thread blocks until LaTeX exits; joining the readers afterwards makes sure
        // outputStrm holds all output before it is shown.
        latexProc.waitFor();
        inputThr.join();
        errThr.join();

        // Any non-zero exit code counts as failure, and the combined stdout and stderr go into the
        // ErrorDialog.
        if (latexProc.exitValue() != 0) {
            // show the output in a new dialog
            new ErrorDialog(getFrame(), "<html><b>The execution of LaTeX has " +
                "failed!</b><br>The output that was generated by LaTeX is " +
                "presented below:", outputStrm.toString()).setVisible(true);
            return false;
        }
        return true;
    }

    /** Runs the external PDF viewer program specified in the preferences. */
    private void runPDFViewer(final String pdfFile) {
        // The viewer runs on its own thread and is waited for there, so the caller returns at once
        // while the viewer stays open.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String prefix = "";
                    ApplicationSettings settings = new ApplicationSettings();
                    if (settings.isMacOS()) {
                        // on Mac OS the viewer is launched via 'open'
                        prefix = "open ";
                    }
                    // The command is the optional "open " prefix, the configured viewer path and
                    // the PDF path.
                    Process pdfProc = Runtime.getRuntime().exec(
                        prefix + settings.getPdfViewerPath() +
                        " " + pdfFile);

                    pdfProc.waitFor();
                    // A non-zero exit is reported as an error except on Windows, where the exit
                    // code is not checked.
                    if (pdfProc.exitValue() != 0 && !new ApplicationSettings().isWindowsOS()) {
                        throw new Exception("Excecuting the PDF viewer " +
                            "failed (exit code: " +
                            pdfProc.exitValue() + ")! " +
                            "Please check your settings.");
                    }
                } catch (Exception ex) {
                    // Errors, including the exit-code message thrown above, go to ExceptionDialog
                    // from this background thread.
                    ExceptionDialog.showDialog(getFrame(), ex);
                }
            }
        }).start();
    }

    /** Helper function that pipes all output from the given
     *  input stream to the destination writer.
     *
     *  @param src A source stream.
     *  @param dest A destination writer.
     */
    private static void pipeStream(final InputStream src,
                                   final StringWriter dest) {
        try {
            // Reads up to 1024 bytes at a time; read returns -1 at end of stream, which ends the
            // loop once the process closes its output.
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = src.read(buffer)) != -1) {
                // Only the count bytes actually read are converted, so a short final read does not
                // repeat stale buffer contents.
                dest.write(new String(buffer, 0, count));
            }
        } catch (IOException ex) {}
    }

    /** This method synchronizes the state of the drawing mode
     *  buttons with the drawing mode of the canvas.
     */
    public void drawingModeUpdated() {
        // Each mode button is set from the canvas mode separately, since no ButtonGroup links
        // them; DIRECTED_EDGE and UNDIRECTED_EDGE each map to their own button.
        selectButton.setSelected(
            canvas.getDrawingMode() == DrawingMode.SELECT);
        vertexButton.setSelected(
            canvas.getDrawingMode() == DrawingMode.VERTEX);
        edgeButton.setSelected(
            canvas.getDrawingMode() == DrawingMode.UNDIRECTED_EDGE);
        dirEdgeButton.setSelected(
            canvas.getDrawingMode() == DrawingMode.DIRECTED_EDGE);
        textButton.setSelected(
            canvas.getDrawingMode() == DrawingMode.TEXT);
        // The style controls depend on the mode too, so they are rebuilt after every mode change.
        updateEditButtons();
    }

    /** Deletes the current selection. */
    @Action
    public void deleteShape() {
        // The edit menu enables this only while the model has a selection.
        canvas.getModel().deleteSelection();
    }

    /** Copies the current selection to the clipboard. */
    @Action
    public void copySelection() {
        canvas.getModel().copySelectionToClipboard();
    }

    /** Pastes the clipboard contents. */
    @Action
    public void pasteClipboard() {
        try {
            // Unlike copy and cut, paste is wrapped so an exception from the clipboard contents is
            // shown in a dialog.
            canvas.getModel().pasteFromClipboard();
        } catch (Exception ex) {
            ExceptionDialog.showDialog(getFrame(), ex);
        }
    }

    /** Cuts the current selection to the clipboard. */
    @Action
    public void cutSelection() {
        canvas.getModel().cutToClipboard();
    }

    /**
     * Forcing the button selected matters when the user clicks the tool that is already active,
     * which would otherwise toggle it off; the other mode buttons are not touched here.
     */
    @Action
    public void vertexSelected() {
        canvas.setDrawingMode(DrawingMode.VERTEX);
        vertexButton.setSelected(true);
    }

    /**
     * Same pattern as vertexSelected, for the undirected edge tool.
     */
    @Action
    public void edgeSelected() {
        canvas.setDrawingMode(DrawingMode.UNDIRECTED_EDGE);
        edgeButton.setSelected(true);
    }

    /**
     * Same pattern, for the directed edge tool.
     */
    @Action
    public void directedEdgeSelected() {
        canvas.setDrawingMode(DrawingMode.DIRECTED_EDGE);
        dirEdgeButton.setSelected(true);
    }

    /**
     * Same pattern, for the text tool.
     */
    @Action
    public void textSelected() {
        canvas.setDrawingMode(DrawingMode.TEXT);
        textButton.setSelected(true);
    }

    /**
     * Same pattern, for the selection pointer.
     */
    @Action
    public void pointerSelected() {
        canvas.setDrawingMode(DrawingMode.SELECT);
        selectButton.setSelected(true);
    }

    /** Clears the model and remembers that the current file is new. */
    @Action
    public void newDocument() {
        if (promptSave()) {
            // The model is cleared only if the save prompt was not cancelled. Resetting the file
            // name makes the next save ask for a path, and the new snapshot makes the empty
            // document count as unmodified.
            canvas.getModel().clear();
            setFileName(null);
            try {
                savedXML = canvas.getModel().toXML();
            } catch (Exception ex) {
                ExceptionDialog.showDialog(getFrame(), ex);
            }
        }
    }

    @Action
    public void undoSelected() {
        // Undo and redo go straight to the canvas history; the edit menu checks isUndoAvailable
        // and isRedoAvailable before enabling them.
        canvas.undo();
    }

    @Action
    public void redoSelected() {
        canvas.redo();
    }

    /**
     * Model updates need no action in this view; only selection changes alter its controls.
     */
    public void modelUpdated(Rectangle boundingBox) {
        // no-op
    }

    public void selectionChanged() {
        // Keeps the style toolbar tied to the current single selection.
        updateEditButtons();
    }

    @Action
    public void circleSelected() {
        // Circle and bullet form an exclusive pair without a ButtonGroup: choosing one clears the
        // other and sets the canvas's vertex fill, false for circle.
        bulletButton.setSelected(false);
        canvas.setFillVertex(false);
    }

    @Action
    public void bulletSelected() {
        // Mirror of circleSelected, with fill set to true.
        circleButton.setSelected(false);
        canvas.setFillVertex(true);
    }

    @Action
    public void lineSelected() {
        // Line and curve form the same kind of pair, driving the canvas's curved-edge flag, false
        // for line.
        curveButton.setSelected(false);
        canvas.setEdgeCurved(false);
    }

    @Action
    public void curveSelected() {
        // Mirror of lineSelected, with the curved flag set to true.
        lineButton.setSelected(false);
        canvas.setEdgeCurved(true);
    }

    public void edgeDragged() {
        // The line and curve state depends on isLoop and isMidPointExplicit of the selected edge,
        // so it is refreshed after a drag.
        updateEditButtons();
    }

    @Action
    public void textAlignChanged() {
        // The selected combo index is used directly as a TextAnchorPoint ordinal; index 1, the
        // "Left" item, becomes values()[1].
        canvas.setTextAnchor(TextAnchorPoint.values()[textAlign.getSelectedIndex()]);
    }

    /**
     * Components created in initComponents; the style toggles among them move in and out of
     * toolBar through showButton.
     */
    private javax.swing.JToggleButton bulletButton;
    private brinomex.canvas.GraphCanvas canvas;
    private javax.swing.JToggleButton circleButton;
    private javax.swing.JMenuItem copyMenu;
    private javax.swing.JToggleButton curveButton;
    private javax.swing.JMenuItem cutMenu;
    private javax.swing.JMenuItem deleteMenu;
    private javax.swing.JToggleButton dirEdgeButton;
    private javax.swing.JToggleButton edgeButton;
    private javax.swing.JMenu editMenu;
    private javax.swing.JMenuItem exitMenu;
    private javax.swing.JSeparator exitSeparator;
    private javax.swing.JToggleButton gridButton;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator6;
    private javax.swing.JSeparator jSeparator7;
    private javax.swing.JToolBar.Separator jSeparator8;
    private javax.swing.JToggleButton largeFontButton;
    private javax.swing.JToggleButton lineButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem newMenu;
    private javax.swing.JToggleButton normalFontButton;
    private javax.swing.JButton openButton;
    private javax.swing.JMenuItem openMenu;
    private javax.swing.JMenuItem pasteMenu;
    private javax.swing.JButton previewButton;
    private javax.swing.JMenuItem previewMenu;
    private javax.swing.JMenuItem redoMenu;
    private javax.swing.JMenuItem saveAsMenu;
    private javax.swing.JButton saveButton;
    private javax.swing.JMenuItem saveMenu;
    private javax.swing.JToggleButton selectButton;
    private javax.swing.JMenuItem settingsMenu;
    private javax.swing.JSeparator settingsSeparator;
    private javax.swing.JToolBar shapesBar;
    private javax.swing.JCheckBoxMenuItem showGridMenu;
    private javax.swing.JToggleButton smallFontButton;
    /**
     * Raw JComboBox holding the String[] items added in initTextAlignBox.
     */
    private javax.swing.JComboBox textAlign;
    private javax.swing.JToggleButton textButton;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JMenuItem undoMenu;
    private javax.swing.JToggleButton vertexButton;
    private javax.swing.JButton viewCodeButton;
    private javax.swing.JMenuItem viewCodeMenu;

    /**
     * Created on the first showAboutBox call.
     */
    private javax.swing.JDialog aboutBox;
    /**
     * Shared by openFile and saveFileAs, so both start in the last directory used.
     */
    private javax.swing.JFileChooser fileChooser;
    /**
     * Absolute path of the current document, or null for a new, never-saved one.
     */
    private String fileName = null;
    /**
     * Created on the first viewCode call and reused afterwards.
     */
    private ViewCodeDialog viewCodeDlg = null;
    /**
     * Model XML at start-up or at the last load, save or new document; wasDocumentModified
     * compares against it, and it stays null only if that serialisation failed.
     */
    private String savedXML = null;
}
