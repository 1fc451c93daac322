// Stand-in for leanback-v17's HeaderItem (not served by any registry): the id and title of a row.
package android.support.v17.leanback.widget;

public class HeaderItem {
    private final long id;
    private final String name;

    public HeaderItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public HeaderItem(String name) {
        this(-1, name);
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }
}
