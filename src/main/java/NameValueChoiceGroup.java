/*
 * Unlabelled popup choice list that keeps, for each item, a value separate from its shown text,
 * held in a vector in the same order as the items.
 */
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public final class NameValueChoiceGroup extends ChoiceGroup implements NameValue {

    private final Vector values = new Vector();
    private final String name;

    public NameValueChoiceGroup(String name) {
        super(null, ChoiceGroup.POPUP);
        this.name = name;
    }

    /**
     * A plain append uses the shown text as the value; items must be added through these two
     * methods so that value indexes stay aligned with item indexes.
     */
    public final int append(String text, Image image) {
        return this.appendWithValue(text, image, text);
    }

    public final int appendWithValue(String text, Image image, String value) {
        this.values.addElement(value);
        return super.append(text, image);
    }

    public final String getValue() {
        int selectedIndex = this.getSelectedIndex();
        // Returns an empty string when nothing is selected.
        return selectedIndex == -1 ? "" : this.values.elementAt(selectedIndex).toString();
    }

    public final String getName() {
        return this.name;
    }
}
