/*
 * Ties one inflated row view to a holder stored in its tag, caches child views by id, and lets
 * adapters set text and visibility with chained calls. obtain is the entry point: it inflates a
 * new row only when no recycled view is given, and otherwise takes the holder from the tag and
 * updates its position.
 */
package com.sysaren.linkme.app.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {
    public Object data;
    private final Context context;
    private final SparseArray<View> views;
    private View convertView;
    private int position;

    @SuppressLint("InflateParams")
    protected ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId,
                parent, false);
        // obtain later casts this tag back to a ViewHolder, so the row view must not be given
        // another tag.
        convertView.setTag(this);
    }

    static ViewHolder obtain(Context context, View convertView,
                             ViewGroup parent, int layoutId, int position) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getItemView() {
        return convertView;
    }

    public <T extends View> T findView(int viewId) {
        return findCachedView(viewId);
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = findCachedView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findCachedView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findCachedView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // After the first successful lookup for an id, later calls return the cached view
            // without searching the view tree.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a caller that expects the wrong view type gets a
        // ClassCastException at the call site.
        return (T) view;
    }

}
