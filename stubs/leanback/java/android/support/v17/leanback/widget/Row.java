// Stand-in for leanback-v17's Row (not served by any registry): a row of a list, with its header.
package android.support.v17.leanback.widget;

public class Row {
    private HeaderItem headerItem;

    public Row(HeaderItem headerItem) {
        this.headerItem = headerItem;
    }

    public Row() {
    }

    public final HeaderItem getHeaderItem() {
        return headerItem;
    }

    public final void setHeaderItem(HeaderItem headerItem) {
        this.headerItem = headerItem;
    }
}
