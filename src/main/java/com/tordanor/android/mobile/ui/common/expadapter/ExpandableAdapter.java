package com.tordanor.android.mobile.ui.common.expadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tordanor.android.core.data.ParentItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter over groups (ParentItem) that expand to show their children
 * (ParentItem.getChildItems(), the children inside the group's current bounds). Rows are the
 * group headers with the children of every expanded group below its header.
 *
 * @param <C>   child type
 * @param <GVH> view holder of a group header
 * @param <CVH> view holder of a child
 */
public abstract class ExpandableAdapter<C, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final ExpandableList expandableList = new ExpandableList();
    protected final ExpandCollapseController expandCollapseController = new ExpandCollapseController();

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ParentItem group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ParentItem group, int childIndex);

    /**
     * Replaces the groups; every group starts collapsed.
     */
    public void setParentItemList(List<? extends ParentItem> parentItems) {
        expandableList.groups = new ArrayList<ParentItem>(parentItems);
        expandableList.expandedGroups.clear();
        notifyDataSetChanged();
    }

    public List<? extends ParentItem> getGroups() {
        return expandableList.groups;
    }

    @Override
    public int getItemCount() {
        return expandableList.getFlatCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ExpandableListPosition.GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(position);
        ParentItem group = expandableList.getExpandableGroup(listPosition);
        if (listPosition.type == ExpandableListPosition.GROUP) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, listPosition.childPos);
        }
    }

    /**
     * The groups and which of them are expanded, with the mapping between flat rows and
     * group/child positions.
     */
    public static class ExpandableList {
        public List<ParentItem> groups = new ArrayList<>();
        private final Set<ParentItem> expandedGroups = new HashSet<>();

        private int visibleChildCount(ParentItem group) {
            return expandedGroups.contains(group) ? group.getChildItems().size() : 0;
        }

        int getFlatCount() {
            int count = 0;
            for (ParentItem group : groups) {
                count += 1 + visibleChildCount(group);
            }
            return count;
        }

        public ExpandableListPosition getUnflattenedPosition(int flatPosition) {
            int rowOfGroup = 0;
            for (int i = 0; i < groups.size(); i++) {
                if (flatPosition == rowOfGroup) {
                    return new ExpandableListPosition(i, -1);
                }
                int children = visibleChildCount(groups.get(i));
                if (flatPosition <= rowOfGroup + children) {
                    return new ExpandableListPosition(i, flatPosition - rowOfGroup - 1);
                }
                rowOfGroup += 1 + children;
            }
            throw new IndexOutOfBoundsException("No row " + flatPosition + " in " + getFlatCount() + " rows");
        }

        /**
         * The row of the group's header: one row for each group above, and one for each child of
         * those that are expanded.
         */
        public int getFlattenedGroupIndex(int groupPos) {
            int row = 0;
            for (int i = 0; i < groupPos; i++) {
                row += 1 + visibleChildCount(groups.get(i));
            }
            return row;
        }

        public ParentItem getExpandableGroup(ExpandableListPosition position) {
            return groups.get(position.groupPos);
        }
    }

    /**
     * Expands and collapses groups and tells the RecyclerView.
     */
    public class ExpandCollapseController {

        public void toggleGroup(int flatPosition) {
            toggleGroup(expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(flatPosition)));
        }

        public void toggleGroup(ParentItem group) {
            if (!expandableList.expandedGroups.remove(group)) {
                expandableList.expandedGroups.add(group);
            }
            notifyDataSetChanged();
        }

        public boolean isGroupExpanded(int flatPosition) {
            return isGroupExpandedByGroupPosition(expandableList.getUnflattenedPosition(flatPosition).groupPos);
        }

        public boolean isGroupExpandedByGroupPosition(int groupPosition) {
            return expandableList.expandedGroups.contains(expandableList.groups.get(groupPosition));
        }
    }
}
