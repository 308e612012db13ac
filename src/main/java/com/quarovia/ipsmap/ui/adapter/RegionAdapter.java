/*
 * Multi-type RecyclerView adapter. Factories are registered in order and each gets its list index
 * as its view type. onCreateViewHolder later uses that type to find the factory again.
 * getItemViewType asks the factories in order and the first match wins, so more general factories
 * belong last.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quarovia.ipsmap.ui.item.ItemFactory;
import com.quarovia.ipsmap.ui.item.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: each item is shown by the first added factory that
 * matches it.
 */
public class RegionAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private List data;
    private List<ItemFactory> factories = new ArrayList<>();

    public RegionAdapter(List data) {
        this.data = data;
    }

    public void addItemFactory(ItemFactory factory) {
        // The type is the index the factory is about to take, so factories.get(viewType) finds it
        // again; factories must not be removed or reordered.
        factory.setType(factories.size());
        factory.setAdapter(this);
        factories.add(factory);
    }

    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        for (ItemFactory factory : factories) {
            if (factory.matches(data.get(position))) {
                return factory.getType();
            }
        }
        // An item that no factory matches stops the layout with an exception rather than being
        // skipped.
        throw new IllegalStateException("no item factory for " + data.get(position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factories.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.setData(position, data.get(position));
    }
}
