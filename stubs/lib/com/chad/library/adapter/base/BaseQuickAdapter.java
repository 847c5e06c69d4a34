/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library.adapter.base), which the Maven
 * registry does not serve: only the members this app calls, with 2.9's behaviour.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T: rows are bound by convert, an empty view shows while the
 * list is empty, and a load-more footer asks the listener for the next page when it comes into
 * view.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * The load-more footer is a bare TextView built in code, with 24-pixel vertical padding and
     * the fixed texts set in bindFooter. The library instead binds the layout of its LoadMoreView,
     * so here the loading state never shows a progress spinner.
     */
    static final int EMPTY_VIEW = 0x00000555;
    static final int LOADING_VIEW = 0x00000222;

    private static final int STATUS_DEFAULT = 1;
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_FAIL = 3;
    private static final int STATUS_END = 4;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private View emptyView;
    private RequestLoadMoreListener loadMoreListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnItemClickListener onItemClickListener;
    private boolean loadMoreEnable;
    private boolean loading;
    private int loadMoreStatus = STATUS_DEFAULT;
    private RecyclerView recyclerView;

    public BaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) {
            loadMoreEnable = true;
            loading = false;
            loadMoreStatus = STATUS_DEFAULT;
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        int start = mData.size();
        mData.addAll(data);
        if (start == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, data.size());
        }
    }

    public void setData(int index, T data) {
        mData.set(index, data);
        notifyItemChanged(index);
    }

    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        FrameLayout frame = new FrameLayout(viewGroup.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, frame, false));
        emptyView = frame;
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreEnable = true;
        loading = false;
        loadMoreStatus = STATUS_DEFAULT;
        this.recyclerView = recyclerView;
    }

    public void setEnableLoadMore(boolean enable) {
        boolean had = hasFooter();
        loadMoreEnable = enable;
        if (enable) {
            loadMoreStatus = STATUS_DEFAULT;
            loading = false;
        }
        if (had != hasFooter()) {
            notifyDataSetChanged();
        }
    }

    /**
     * The page asked for has come; the footer waits for the next one.
     */
    public void loadMoreComplete() {
        loading = false;
        loadMoreStatus = STATUS_DEFAULT;
        notifyFooter();
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /**
     * No further pages: the footer says so, or goes away when gone is true.
     */
    public void loadMoreEnd(boolean gone) {
        loading = false;
        loadMoreStatus = STATUS_END;
        if (gone && hasFooter()) {
            loadMoreEnable = false;
            notifyDataSetChanged();
        } else {
            notifyFooter();
        }
    }

    /**
     * The footer offers a retry.
     */
    public void loadMoreFail() {
        loading = false;
        loadMoreStatus = STATUS_FAIL;
        notifyFooter();
    }

    private boolean showsEmptyView() {
        return emptyView != null && mData.isEmpty();
    }

    private boolean hasFooter() {
        return loadMoreListener != null && loadMoreEnable && !mData.isEmpty();
    }

    private void notifyFooter() {
        if (hasFooter()) {
            notifyItemChanged(mData.size());
        }
    }

    @Override
    public int getItemCount() {
        if (showsEmptyView()) {
            return 1;
        }
        return mData.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return EMPTY_VIEW;
        }
        if (position == mData.size()) {
            return LOADING_VIEW;
        }
        return getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == EMPTY_VIEW) {
            if (emptyView.getParent() != null) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            view = emptyView;
        } else if (viewType == LOADING_VIEW) {
            TextView footer = new TextView(mContext);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = footer;
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        // Each holder is a plain BaseViewHolder cast to K, whereas the library creates the
        // adapter's own K subclass by reflection. An adapter typed with a subclass of
        // BaseViewHolder therefore gets a ClassCastException here once its convert receives the
        // holder.
        K holder = (K) new BaseViewHolder(view);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == EMPTY_VIEW) {
            return;
        }
        if (viewType == LOADING_VIEW) {
            bindFooter((TextView) holder.itemView);
            return;
        }
        // The row click listener is attached at every bind, so a listener set after rows already
        // exist still reaches them. The library attaches it when the holder is created, and only
        // if a listener has been set by then.
        if (onItemClickListener != null) {
            final K row = holder;
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int at = row.getAdapterPosition();
                    if (at != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, at);
                    }
                }
            });
        }
        convert(holder, mData.get(position));
    }

    private void bindFooter(TextView footer) {
        switch (loadMoreStatus) {
            case STATUS_FAIL:
                footer.setText("加载失败，请点我重试");
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMoreStatus = STATUS_DEFAULT;
                        notifyFooter();
                    }
                });
                break;
            case STATUS_END:
                footer.setText("没有更多数据");
                footer.setOnClickListener(null);
                break;
            default:
                footer.setText("正在加载中...");
                footer.setOnClickListener(null);
                requestMore();
                break;
        }
    }

    private void requestMore() {
        if (loadMoreStatus != STATUS_DEFAULT || loading) {
            return;
        }
        loadMoreStatus = STATUS_LOADING;
        loading = true;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                loadMoreListener.onLoadMoreRequested();
            }
        };
        if (recyclerView != null) {
            recyclerView.post(request);
        } else {
            request.run();
        }
    }
}
