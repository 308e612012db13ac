/*
 * Turns TrackingRecord objects into list rows showing the record's object id, name and creation
 * time, with a download control that forwards the row's record to a DownloadListener. The adapter
 * path is matches, which accepts only TrackingRecord, then createViewHolder, which inflates the
 * row. The base holder constructor finds the views and wires the listener once per holder, and
 * bind refreshes the text each time a row is reused.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.TrackingRecord;
import com.quarovia.location.ipsmap.utils.LogUtils;

public class DownloadItemFactory extends ItemFactory{
    Context context;
    DownloadListener listener;

    /**
     * Receives the record of the row whose download control was tapped; a null listener passed to
     * the constructor leaves the control without a click handler.
     */
    public interface DownloadListener {
        void onDownload(TrackingRecord item);
    }

    public DownloadItemFactory(Context context, DownloadListener listener){
        this.context = context;
        this.listener = listener;
    }

    public DownloadViewHolder newViewHolder(ViewGroup parent){
        return new DownloadViewHolder(parent,this);
    }

    @Override
    public boolean matches(Object o) {
        return o instanceof TrackingRecord;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return newViewHolder(parent);
    }

    public class DownloadViewHolder extends ItemViewHolder<TrackingRecord, DownloadItemFactory> {

        private TextView nameText;
        private TextView idText;
        private TextView downloadButton;
        private TextView createText;
        /**
         * Set in bind so the click handler, attached only once per holder, reports the record the
         * recycled row currently shows.
         */
        private TrackingRecord record;

        protected DownloadViewHolder(ViewGroup container, DownloadItemFactory itemFactory) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ipsmap_item_androidlsr, container, false),
                    itemFactory);
        }

        @Override
        protected void bind(int pos, final TrackingRecord bean) {
            this.record = bean;
            nameText.setText(bean.getObjectId());
            idText.setText(bean.getName());
            createText.setText(bean.getCreatedAt().toString());
        }

        @Override
        protected void initListeners(final Context context) {
            // The listener is checked when the holder is built, so only a listener present at that
            // moment makes the control respond.
            if(listener != null){
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDownload(record);
                        LogUtils.warn("ddd",context.getString(R.string.ipsmap_start_down_load));
                    }
                });
            }
        }

        @Override
        protected void initViews(View view) {
            nameText = (TextView)view.findViewById(R.id.tv_name);
            idText = (TextView)view.findViewById(R.id.tv_building_id);
            downloadButton = (TextView)view.findViewById(R.id.btn_download);
            createText = (TextView) view.findViewById(R.id.tv_create);
        }

    }
}
