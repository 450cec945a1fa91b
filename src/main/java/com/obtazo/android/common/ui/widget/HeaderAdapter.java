package com.obtazo.android.common.ui.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of a grouped grid: each group has a header and a number of children. Children are
 * numbered in one flat sequence over all groups, so group g's children start at the sum of
 * getChildrenCount for the groups before g. That sum over all groups must equal
 * getAllChildrenCount. Padding views fill grid cells that show no data: the rest of a header's row
 * and the rest of a group's last child row. They should match the item size so columns line up.
 */
public interface HeaderAdapter {
	
	/**
	 * Register an observer that is called when changes happen to the data used by
     * this adapter.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
	
	/**
	 * Gets the number of children over all groups.
	 */
	public int getAllChildrenCount();
	
	/**
     * Gets the number of groups.
     *
     * @return the number of groups
     */
    public int getGroupCount();

    /**
     * Gets the number of children in a specified group.
     *
     * @param groupPosition the position of the group for which the children
     * count should be returned
     * @return the children count in the specified group
     */
    public int getChildrenCount(int groupPosition);

    /**
     * Gets the data associated with the given group.
     *
     * @param groupPosition the position of the group
     * @return the data child for the specified group
     */
    public Object getGroup(int groupPosition);

    /**
     * Gets the data associated with the given child.
     *
     * @param childPosition the position of the child over all groups
     * @return the data of the child
     */
    public Object getChild(int childPosition);

    /**
     * Gets the ID for the group at the given position.
     *
     * @param groupPosition the position of the group for which the ID is wanted
     * @return the ID associated with the group
     */
    public long getGroupId(int groupPosition);

    /**
     * Gets the ID for the given child.
     *
     * @param childPosition the position of the child over all groups for which
     *        the ID is wanted
     * @return the ID associated with the child
     */
    public long getChildId(int childPosition);

    /**
     * Indicates whether the child and group IDs are stable across changes to
     * the underlying data.
     *
     * @return whether or not the same ID always refers to the same object
     */
    public boolean hasStableIds();

    /**
     * Gets a View that displays the given group. This View is only for the
     * group--the Views for the group's children will be fetched using
     * {@link #getChildView(int, View, ViewGroup)}.
     *
     * @param groupPosition the position of the group for which the View is
     *        returned
     * @param convertView the old view to reuse, if possible. You should check
     *  that this view is non-null and of an appropriate type before using.
     *        If it is not possible to convert this view to display the
     *        correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return the View corresponding to the group at the specified position
     */
	public View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    /**
     * Gets a View that displays the data for the given child.
     *
     * @param childPosition the position of the child (for which the View is
     *        returned) over all groups
     * @param convertView the old view to reuse, if possible. You should check
     *  that this view is non-null and of an appropriate type before using.
     *        If it is not possible to convert this view to display the
     *        correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return the View corresponding to the child at the specified position
     */
    public View getChildView(int childPosition, View convertView, ViewGroup parent);

    /**
     * Whether all items are enabled (selectable and clickable).
     */
     public boolean areAllItemsEnabled();

    /**
     * Returns true if this adapter doesn't contain any data.  This is used to
     * determine whether the empty view should be displayed.  A typical
     * implementation will return getCount() == 0 but since getCount()
     * includes the headers and footers, specialized adapters might want
     * something more specific.
     * @return True if this adapter doesn't contain any data.  This is used to
     *         determine whether the empty view should be displayed.
     */
    public boolean isEmpty();

    /**
     * @return a padding view, for the side of a header.
     */
    public View getHeaderPaddingView(View convertView, ViewGroup parent);
    
    /**
     * At the end of group childs, padding views fill up the available space,
     * so each item has the same width. 
     * The padding view (visuals) should be equal to other items.
     */
    public View getChildPaddingView(View convertView, ViewGroup parent);

}
