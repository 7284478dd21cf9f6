/*
 * WBXML element node that collects children under eight listed codes into sequenceCommands and
 * passes other codes to FormItem; it reports kind 84 and the title "Sequence".
 */
package unnamed;

import java.util.Vector;

public final class SequenceNode extends FormItem {

    public Vector sequenceCommands;

    private void addChild(Paginated child) {
        // The Vector is created on the first child, so sequenceCommands stays null until then.
        if (sequenceCommands == null) {
            sequenceCommands = new Vector();
        }
        sequenceCommands.addElement(child);
    }
    public final void insertChild(int attributeCode, WbxmlNode element) {
        switch (attributeCode) {
			case 77:
            case 4:
            case 84:
			case 0:
			case 17:
			case 9:
			case 46:
			case 99:
                addChild((Paginated) element);
				return;
        }
        super.insertChild(attributeCode, element);
    }
    public final int getKind() {
        return 84;
    }
    public final String getTitle() {
        return "Sequence";
    }
}
