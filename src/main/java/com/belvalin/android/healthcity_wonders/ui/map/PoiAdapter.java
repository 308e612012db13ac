/*
 * Lists points of interest in a RecyclerView, one row per PoiItem showing a 1-based number, title,
 * snippet and two icons, one to navigate and one to call. The framework's create and bind calls
 * forward to onCreateItemViewHolder and bindItemView. Taps on the icons go to an optional
 * ItemActionListener set through setListener.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.module.utils.LogUtil;

import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter{
    /**
     * The list is held by reference, and getItemCount reads its size on every call.
     */
    private List<PoiItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; icon taps do nothing until setListener is called.
     */
    ItemActionListener listener;

    public PoiAdapter(Context context, List<PoiItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.drugstore_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Listeners are set again on every bind because holders are reused for other positions, and
     * each closure captures the item at this position.
     */
    public void bindItemView( ItemViewHolder holder,  final int position) {
        final PoiItem item = items.get(position);
        LogUtil.info("count",position+"");
        holder.numView.setText((position+1)+"");
        holder.nameView.setText(item.getTitle());
        holder.addressView.setText(item.getSnippet());
        // An empty or null phone number hides the call icon; equals on the literal goes first, so
        // a null number does not throw.
        if("".equals(item.getTel())||item.getTel()==null)
            holder.callIcon.setVisibility(View.GONE);
        else
            holder.callIcon.setVisibility(View.VISIBLE);
        holder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onCall(item.getTel());
            }
        });
        holder.navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Latitude is passed before longitude, in the order the interface declares.
                if(listener!=null)
                    listener.onNavigate(item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude(),item.getTitle());
            }
        });
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent,viewType);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView numView;
        TextView nameView;
        TextView addressView;
        ImageView navIcon;
        ImageView callIcon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
            nameView = (TextView) itemView.findViewById(R.id.tv_ydmc);
            addressView = (TextView) itemView.findViewById(R.id.tv_yddz);
            navIcon = (ImageView) itemView.findViewById(R.id.img_dh);
            callIcon = (ImageView) itemView.findViewById(R.id.img_call);
        }
    }

    public interface ItemActionListener{
        void onNavigate(double latitude,double longitude,String markerTitle);
        void onCall(String phoneNumber);
    }

}
