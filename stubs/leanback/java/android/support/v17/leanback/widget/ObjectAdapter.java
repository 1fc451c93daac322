// Stand-in for leanback-v17's ObjectAdapter (not served by any registry): a list of items with the
// presenter that shows them, telling its observers about every change.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectAdapter {

    /**
     * Told about changes of the adapter's items.
     */
    public static abstract class DataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    }

    /**
     * One presenter serves every item, where leanback's ObjectAdapter holds a PresenterSelector.
     */
    private Presenter presenter;
    private final List<DataObserver> observers = new ArrayList<>();

    public ObjectAdapter(Presenter presenter) {
        this.presenter = presenter;
    }

    public ObjectAdapter() {
    }

    public Presenter getPresenter() {
        return presenter;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
        notifyChanged();
    }

    public abstract int size();

    public abstract Object get(int position);

    /**
     * A repeat registration is ignored and removing an unknown observer does nothing, while
     * leanback's adapter, built on android.database.Observable, throws IllegalStateException in
     * both cases.
     */
    public void registerObserver(DataObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onChanged();
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeChanged(positionStart, itemCount);
        }
    }

    protected void notifyItemRangeInserted(int positionStart, int itemCount) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeInserted(positionStart, itemCount);
        }
    }

    protected void notifyItemRangeRemoved(int positionStart, int itemCount) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }
}
