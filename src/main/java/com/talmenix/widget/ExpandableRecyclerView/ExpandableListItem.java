/*
 * Contract for a group entry that exposes its children and an expanded flag.
 */
package com.talmenix.widget.ExpandableRecyclerView;

import java.util.List;

public interface ExpandableListItem {
    List<?> getChildItemList();
    boolean isExpanded();
    void setExpanded(boolean expanded);

}
