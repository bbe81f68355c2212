package entities;

/**
 * A menu row: a label and the drawable resource of its icon.
 */
public class IconItem {
    private final String label;
    private final int icon;

    public IconItem(String label, int icon) {
        // icon is a drawable resource id; nothing checks that it exists.
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }
}
