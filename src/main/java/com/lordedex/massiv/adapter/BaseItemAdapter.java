/*
 * Backs a RecyclerView with a list of items, leaving subclasses to build each row view in
 * createItemView and fill it in bindItem. Binding maps the adapter position to an item first. In
 * infinite mode a non-empty list reports Integer.MAX_VALUE rows, and positions wrap around the
 * list. Each mutator changes the list and then sends the matching change notification.
 */
package com.lordedex.massiv.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lordedex.massiv.view.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T, V extends View>
        extends RecyclerView.Adapter<ItemViewHolder<V>> {

    protected List<T> items = new ArrayList<>();
    protected boolean infinite = false;

    /**
     * Positions wrap in infinite mode, e.g. position 7 over 3 items gives index 1; with an empty
     * list the count is 0, so RecyclerView asks for no item.
     */
    private T getItem(int position) {
        if (infinite && items.size() > 0) {
            return items.get(position % items.size());
        }
        return items.get(position);
    }

    protected void bindItem(ItemViewHolder<V> holder, int position, T item) {
    }

    /**
     * By default payloads are ignored and the row is fully rebound through the two-argument
     * onBindViewHolder.
     */
    protected void bindItemWithPayloads(ItemViewHolder<V> holder, int position, T item,
                                        List<Object> payloads) {
        onBindViewHolder(holder, position);
    }

    protected abstract V createItemView(ViewGroup parent, int viewType);

    public BaseItemAdapter(boolean infinite) {
        this.infinite = infinite;
    }

    public BaseItemAdapter() {
        this(false);
    }

    public void addItems(List<? extends T> newItems, boolean animated) {

        if (animated) {
            int startSize = items.size();
            // Inserting at startSize appends, so the notified range starts at the old size and
            // spans the new items' count.
            items.addAll(startSize, newItems);
            notifyItemRangeInserted(startSize, newItems.size());
        } else {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void insertItem(int index, T item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void appendItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        if (infinite && items.size() > 0) {
            return Integer.MAX_VALUE;
        }
        return items.size();
    }

    /**
     * Returns the live list, so changes made through it need their own notification.
     */
    public List<T> getItems() {
        return items;
    }

    public void clearItems(boolean animated) {
        if (animated) {
            int startSize = items.size();
            items.clear();
            notifyItemRangeRemoved(0, startSize);
        } else {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Rounds the midpoint down to a multiple of the list size so it maps to the first item, e.g.
     * with 4 items 1073741823 becomes 1073741820.
     */
    public int getInfiniteStartPosition() {
        if (items.isEmpty()) {
            return Integer.MAX_VALUE / 2;
        } else {
            int position = Integer.MAX_VALUE / 2;
            return position - position % items.size();
        }
    }

    @Override
    public final ItemViewHolder<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder<>(createItemView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<V> holder, int position) {
        bindItem(holder, position, getItem(position));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<V> holder, int position,
                                 List<Object> payloads) {
        bindItemWithPayloads(holder, position, getItem(position), payloads);
    }

}
