package com.ralvilix.scanner.utility;

/**
 * One drawer entry: its label, the icons shown when it is selected and when it is not, and whether
 * it is selected.
 */
public class ItemState {

    private boolean selected;
    private final String label;
    private final int selectedIcon;
    private final int icon;

    public ItemState(boolean selected, String label, int selectedIcon, int icon) {
        this.selected = selected;
        this.label = label;
        this.selectedIcon = selectedIcon;
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getIcon() {
        return icon;
    }
}
