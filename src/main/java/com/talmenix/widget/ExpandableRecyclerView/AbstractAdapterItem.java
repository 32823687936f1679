package com.talmenix.widget.ExpandableRecyclerView;

import android.support.annotation.LayoutRes;
import android.view.View;

public abstract class AbstractAdapterItem<T> {
    /**
     * @param convertView
     *            the root view of this item.
     * */
    public abstract void onBindViews(View convertView);

    /**
     * @return
     *          the resource ID of this Sub-view.
     * */
    @LayoutRes
    public abstract int getLayoutResId();

    /**
     * Update view content of Found views by FindView apis.
     *
     * @param model
     *            Model of this View
     * @param position
     *            the item's position.
     */
    public abstract void onUpdateViews(T model, int position);

    /**
     * Can set some initial Paramter and Style of All Found Views.
     */
    public abstract void onSetViews();
}
