package com.ralvilix.scanner.utility;

/**
 * One drawer entry: its label, its two icons (kept as position and count) and whether it is
 * selected.
 */
public class ItemState {

    private boolean selected;
    private final String label;
    private final int position;
    private final int count;

    public ItemState(boolean selected, String label, int position, int count) {
        this.selected = selected;
        this.label = label;
        this.position = position;
        this.count = count;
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

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }
}
