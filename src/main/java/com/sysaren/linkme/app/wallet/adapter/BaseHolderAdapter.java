/*
 * Backs an Android list view with its own copy of typed items and an optional trailing loading
 * row. getView routes each position by getItemViewType. Item rows go through the subclass's
 * createViewHolder, then the holder's data is set and bindData fills the row. The extra position
 * shown while showLoading is true gets a centred progress bar, which is built once and then reused
 * from convertView.
 */
package com.sysaren.linkme.app.wallet.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHolderAdapter<T, H extends ViewHolder> extends BaseAdapter {
    protected static final String TAG = BaseHolderAdapter.class.getSimpleName();

    protected final Context context;

    protected final List<T> items;

    protected final int layoutId;

    /**
     * 是否显示Loading视图
     */
    protected boolean showLoading = false;
    public BaseHolderAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public BaseHolderAdapter(Context context, int layoutId, List<T> data) {
        // Copies the passed list so later changes by the caller do not reach the adapter; null
        // starts an empty list.
        this.items = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * 初始化条目控件布局
     */
    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent);

    /**
     * 绑定数据到条目视图中
     */
    protected abstract void bindData(H holder, T item);

    /**
     * 清除所有数据
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     */
    public void addItems(List<T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With three items and showLoading true this returns 4, and position 3 is the loading row.
        return items.size() + (showLoading ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // Returns null for the loading position, so callers must not assume a non-null item.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the loading row and type 0 a data row. These two values match
        // getViewTypeCount, so a recycled view is only handed back to a row of the same type.
        if (position >= items.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == 0 ? createItemView(position, convertView, parent)
                : createLoadingView(convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        H holder = createViewHolder(position, convertView, parent);
        T item = getItem(position);
        holder.setData(item);
        bindData(holder, item);
        return holder.getItemView();
    }

    private View createLoadingView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            FrameLayout progressView = new FrameLayout(context);
            progressView.setForegroundGravity(Gravity.CENTER);
            ProgressBar progress = new ProgressBar(context);
            progressView.addView(progress);
            convertView = progressView;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The loading row cannot be clicked or selected.
        return position < items.size();
    }
}
