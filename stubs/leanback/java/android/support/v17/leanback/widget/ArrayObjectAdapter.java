// Stand-in for leanback-v17's ArrayObjectAdapter (not served by any registry): an ObjectAdapter
// over an ArrayList.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unlike leanback's ArrayObjectAdapter, this one has no replace or removeItems, and no constructor
 * taking a PresenterSelector.
 */
public class ArrayObjectAdapter extends ObjectAdapter {
    private final List<Object> items = new ArrayList<>();

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public ArrayObjectAdapter() {
        super();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int position) {
        return items.get(position);
    }

    /**
     * Position of the first item equal to the given one, or -1.
     */
    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public void add(Object item) {
        add(items.size(), item);
    }

    public void add(int index, Object item) {
        items.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    public void addAll(int index, Collection<?> newItems) {
        int count = newItems.size();
        if (count == 0) {
            return;
        }
        items.addAll(index, newItems);
        notifyItemRangeInserted(index, count);
    }

    public boolean remove(Object item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return false;
        }
        items.remove(index);
        notifyItemRangeRemoved(index, 1);
        return true;
    }

    public void clear() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        items.clear();
        notifyItemRangeRemoved(0, count);
    }
}
