/*
 * Item factory for search history rows in a RegionAdapter. It claims every String in the list, and
 * each holder inflates the history row layout. The holder overrides ItemViewHolder's initViews and
 * initListeners hooks to find its two views and wire the delete button, and bind writes the text
 * for each position. Deletion is reported only as a position: removing the entry and refreshing
 * the list is left to the remove listener.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovia.ipsmap.R;

/**
 * One row per stored search: the query text and a delete button, which reports the row's
 * position to the remove listener.
 */
public class HistoryItemFactory extends ItemFactory {
    Context context;
    OnItemRemoveListener removeListener;

    public HistoryItemFactory(Context context) {
        this.context = context;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.removeListener = listener;
    }

    @Override
    public boolean matches(Object o) {
        // Any String matches, so an earlier-added factory that also accepts strings would take
        // these rows instead.
        return o instanceof String;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return new HistoryViewHolder(parent, this);
    }

    public interface OnItemRemoveListener {
        void onItemRemove(int position);
    }

    public class HistoryViewHolder extends ItemViewHolder<String, HistoryItemFactory> {
        private TextView nameText;
        private View deleteView;

        protected HistoryViewHolder(ViewGroup container, HistoryItemFactory itemFactory) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ipsmap_item_search_history, container, false), itemFactory);
        }

        @Override
        protected void bind(int pos, String history) {
            nameText.setText(history);
        }

        @Override
        protected void initListeners(Context context) {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays correct after earlier rows
                    // are removed. It can be RecyclerView.NO_POSITION (-1) while the row itself is
                    // being removed.
                    removeListener.onItemRemove(getAdapterPosition());
                }
            });
        }

        @Override
        protected void initViews(View v) {
            nameText = (TextView) v.findViewById(R.id.tv_name);
            deleteView = v.findViewById(R.id.tv_delete);
        }
    }
}
