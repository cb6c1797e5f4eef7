/*
 * Fixes the holder type to the plain ViewHolder, so subclasses only implement bindData. Each row's
 * holder is reused from convertView's tag or inflated from layoutId.
 */
package com.sysaren.linkme.app.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleHolderAdapter<T>
        extends BaseHolderAdapter<T, ViewHolder> {

    public SimpleHolderAdapter(Context context,
                               int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView,
                                          ViewGroup parent) {
        return ViewHolder
                .obtain(context, convertView, parent, layoutId, position);
    }

}
