package com.tordanor.android.mobile.ui.common.expadapter;

/**
 * A row of a flattened expandable list: a group header (childPos -1) or a child of a group.
 */
public class ExpandableListPosition {
    public static final int GROUP = 1;
    public static final int CHILD = 2;

    public final int groupPos;
    public final int childPos;
    public final int type;

    ExpandableListPosition(int groupPos, int childPos) {
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.type = childPos < 0 ? GROUP : CHILD;
    }
}
