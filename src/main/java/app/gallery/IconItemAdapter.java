/*
 * Shows a list of icon-and-label items built up through addItem, tinting each icon with a themed
 * colour when bound. Clicks report the row's current adapter position to an optional
 * ItemClickListener. getItem maps that position back to the item.
 */
package app.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;

import entities.IconItem;
import ui.FontManager;

import java.util.ArrayList;

public class IconItemAdapter extends RecyclerView.Adapter {
    
    /**
     * Starts empty and only grows; elements are cast to IconItem.
     */
    private ArrayList items = new ArrayList();
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * No change notification is sent, so items added after the list is displayed appear only once
     * the adapter is notified or the list is rebound.
     */
    public void addItem(IconItem item) {
        this.items.add(item);
    }

    public IconItem getItem(int position) {
        return (IconItem) items.get(position);
    }

    @Override
    public IconItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.icon_item, parent, false);
        return new IconItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((IconItemHolder) holder, position);
    }

    public void bindItem(IconItemHolder holder, int position) {
        IconItem item = (IconItem) items.get(position);
        holder.label.setText(item.getLabel());
        // The item's drawable is recoloured with the icon_item_tint colour, resolved from the
        // row's context.
        holder.icon.setImageDrawable(LiveChatUtil.changeDrawableColor(holder.itemView.getContext(), item.getIcon(), ColorUtils.resolveColor(holder.itemView.getContext(), ColorIds.icon_item_tint)));
        // The listener is read at bind time, so rows bound before setListener get no click handler
        // until they are bound again.
        if(listener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the holder's adapter position at click time, not the position captured at
                    // bind.
                    listener.onItemClick(holder.getBindingAdapterPosition());
                }
            });
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class IconItemHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public IconItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.icon_item_image);
            label = itemView.findViewById(ViewIds.icon_item_label);
            label.setTypeface(FontManager.getRegularTypeface());
        }
    }
}
