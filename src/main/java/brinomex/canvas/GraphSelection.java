/*
 * Carries shapes on the system clipboard as XML text under a custom MIME type, handed out as a
 * byte stream.
 */
package brinomex.canvas;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Clipboard content holding shapes as BrinoMex XML under a custom MIME type.
 */
public class GraphSelection implements Transferable, ClipboardOwner {

    /**
     * Empty content; GraphModel uses this form only to obtain the data flavor.
     */
    public GraphSelection() {
        code = "";
    }

    public GraphSelection(List<GraphShape> shapes) {
        code = getXMLCode(shapes);
    }

    /**
     * Serializes through a temporary model without a canvas; any failure yields an empty string.
     */
    private static String getXMLCode(List<GraphShape> shapes) {
        GraphModel model = new GraphModel(null);
        for (GraphShape shape : shapes) {
            model.addShape(shape);
        }
        try {
            return model.toXML();
        } catch (Exception ex) {
            return "";
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { new DataFlavor(mimeType, "BrinoMex") };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.isMimeTypeEqual(mimeType);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!flavor.isMimeTypeEqual(mimeType)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // Each call returns a new stream over the same text, in the platform default charset.
        return new ByteArrayInputStream(code.getBytes());
    }

    /**
     * Nothing needs releasing when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    private final String mimeType = "application/BrinoMex";
    private String code;

}
