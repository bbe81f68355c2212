/*
 * Lists places for selection, marking the first row with a section header and titling each row
 * with the first non-empty of several place fields. Each bind measures the straight-line distance
 * from the user's location to the place. When a positive maximum distance is set and the place
 * lies beyond it, the row is greyed out and its click handler removed; otherwise the row gets
 * normal colours and forwards clicks to the listener. Changing the items, the user location or the
 * maximum distance redraws every row, so these checks run again.
 */
package app.gallery;

import android.graphics.PorterDuff;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.utils.ColorUtils;

import entities.Place;
import ui.FontManager;

import java.util.ArrayList;

public class NearbyAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private NearbyClickListener listener;
    private LatLng userLocation;
    /**
     * Given in metres; null, or a value of zero or less, turns the distance limit off.
     */
    private Double maxDistance;

    public interface NearbyClickListener {
        void onItemClick(Place item);
    }
    
    public NearbyAdapter(ArrayList items, LatLng userLocation, Double maxDistance) {
        this.items = items;
        this.userLocation = userLocation;
        this.maxDistance = maxDistance;
    }

    @Override
    public NearbyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.place_item, parent, false);
        return new NearbyHolder(view);
    }

    public void setListener(NearbyClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setUserLocation(LatLng userLocation) {
        this.userLocation = userLocation;
        notifyDataSetChanged();
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNearby((NearbyHolder) holder, position);
    }


    public void bindNearby(NearbyHolder holder, int position) {
        Place item = (Place) items.get(position);

        // Only the row at position 0 shows the section header, giving one header at the top of the
        // list; the else branch hides it again on recycled views.
        if(position==0) {
            holder.sectionHeader.setVisibility(View.VISIBLE);
        } else {
            holder.sectionHeader.setVisibility(View.GONE);
        }

        // Shows the first non-empty value of name, title, locality and region, in that order, and no
        // title when all are empty.
        holder.nameView.setText(null);
        if(item.getName()!=null && item.getName().length()>0) {
            holder.nameView.setText(item.getName());
        } else if(item.getTitle()!=null && item.getTitle().length()>0) {
            holder.nameView.setText(item.getTitle());
        } else if(item.getLocality()!=null && item.getLocality().length()>0) {
            holder.nameView.setText(item.getLocality());
        } else if(item.getRegion()!=null && item.getRegion().length()>0) {
            holder.nameView.setText(item.getRegion());
        }

        holder.addressView.setText(item.getAddress());

        // When userLocation is null, both points stay at latitude and longitude zero, so the
        // distance is 0 and the place is always enabled.
        Location locationA = new Location("point A");
        Location locationB = new Location("point B");
        if(userLocation!=null) {
            locationA.setLatitude(userLocation.latitude);
            locationA.setLongitude(userLocation.longitude);
            // The place stores its coordinates as strings; a value that does not parse as a number
            // makes parseDouble throw NumberFormatException during bind.
            locationB.setLatitude(Double.parseDouble(item.getLatitude()));
            locationB.setLongitude(Double.parseDouble(item.getLongitude()));
        }
        // distanceTo returns metres, so dividing by 1000 gives km. With maxDistance 5000 the limit
        // is 5 km, so a place 6200 m away (6.2 km) is disabled and one 4800 m away stays enabled.
        float distance = locationA.distanceTo(locationB)/1000;

        // Distance is in km; places beyond the maximum distance (in metres) are shown disabled
        if (maxDistance != null && maxDistance > 0 && distance > maxDistance / 1000) {
            // Removing the listener stops a recycled row from keeping a click handler that was set
            // for an enabled place.
            holder.itemContainer.setOnClickListener(null);
            holder.nameView.setTextColor(ColorUtils.resolveColor(holder.nameView.getContext(), ColorIds.place_disabled_title));
            holder.addressView.setTextColor(ColorUtils.resolveColor(holder.addressView.getContext(), ColorIds.place_disabled_address));
            holder.iconView.setColorFilter(ColorUtils.resolveColor(holder.iconView.getContext(), ColorIds.place_disabled_icon));
        } else {
            holder.nameView.setTextColor(ColorUtils.resolveColor(holder.nameView.getContext(), ColorIds.place_title));
            holder.addressView.setTextColor(ColorUtils.resolveColor(holder.addressView.getContext(), ColorIds.place_address));
            holder.iconView.setColorFilter(ColorUtils.resolveColor(holder.iconView.getContext(), ColorIds.place_icon_tint));
            // The item captured here is the one bound to this row, while the listener field is
            // read at click time, so the listener can be set later.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null)
                        listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    class NearbyHolder extends RecyclerView.ViewHolder {

        private RelativeLayout sectionHeader;
        private TextView sectionLabel;
        private LinearLayout itemContainer;
        private ImageView iconView;
        private RelativeLayout iconBackground;
        private TextView nameView;
        private TextView addressView;

        public NearbyHolder(View itemView) {
            super(itemView);
            sectionHeader = itemView.findViewById(ViewIds.place_section_header);
            sectionLabel = itemView.findViewById(ViewIds.place_section_label);
            sectionLabel.setTypeface(FontManager.getTitleTypeface());

            itemContainer = itemView.findViewById(ViewIds.place_item_container);
            iconView = itemView.findViewById(ViewIds.place_icon);

            iconBackground = itemView.findViewById(ViewIds.place_icon_background);
            // Tints the icon background drawable once per holder, drawing the themed colour over
            // its existing shape with SRC_ATOP.
            iconBackground.getBackground().setColorFilter(ColorUtils.resolveColor(iconBackground.getContext(), ColorIds.place_icon_background_tint), PorterDuff.Mode.SRC_ATOP);
            nameView = itemView.findViewById(ViewIds.place_name);
            nameView.setTypeface(FontManager.getRegularTypeface());
            addressView = itemView.findViewById(ViewIds.place_address);
            addressView.setTypeface(FontManager.getRegularTypeface());
        }
    }
}
