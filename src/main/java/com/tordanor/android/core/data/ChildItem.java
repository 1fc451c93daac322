package com.tordanor.android.core.data;

/**
 * A child of a {@link ParentItem}, placed in time by its begin and end in milliseconds. Children
 * sort by their begin.
 */
public interface ChildItem extends Comparable<ChildItem> {

    long getBegin();

    long getEnd();
}
