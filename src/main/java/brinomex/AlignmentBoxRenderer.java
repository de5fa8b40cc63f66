package brinomex;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Renders the items of the text alignment box, String pairs of icon file name and label, as the
 * label with that icon from brinomex/resources.
 */
public class AlignmentBoxRenderer extends DefaultListCellRenderer {

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    // The box's own face is rendered with index -1 and the selected item as value.
    String[] item = (String[]) value;
    super.getListCellRendererComponent(list, item == null ? "" : item[1], index, isSelected, cellHasFocus);
    if (item != null) {
      if (!icons.containsKey(item[0])) {
        icons.put(item[0], new ImageIcon(getClass().getResource("resources/" + item[0])));
      }
      setIcon(icons.get(item[0]));
    }
    return this;
  }

  private final Map<String, ImageIcon> icons = new HashMap<>();
}
