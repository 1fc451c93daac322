// Stand-in for leanback-v17's TitleViewAdapter (not served by any registry): lets a screen colour
// the search orb of a title view.
package android.support.v17.leanback.widget;

import android.view.View;

public abstract class TitleViewAdapter {

    /**
     * The title view's search button; a SearchOrbView takes the colours given below.
     */
    public abstract View getSearchAffordanceView();

    public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
        View searchView = getSearchAffordanceView();
        if (searchView instanceof SearchOrbView) {
            ((SearchOrbView) searchView).setOrbColors(colors);
        }
    }
}
