/*
 * Shows tag categories as a vertical list in which each row holds a title and a four-column grid
 * of that category's tags. Each grid gets a new TagAdapter on every bind. All of these nested
 * adapters read and write the outer adapter's one selectedTag string, so at most one tag across
 * every category is selected at a time. A click on a tag toggles that string and then notifies the
 * outer adapter, which rebinds every category row and so rebuilds each grid's backgrounds from the
 * new selection. Callers read the choice back through getSelectedTag.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.utils.ColorUtils;

import entities.TagCategory;
import helpers.JsonHelper;
import ui.FontManager;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Holds "<category> <tag>" for the selected tag, or an empty string when none is selected; for
     * category Size and tag Large it is "Size Large", and getSelectedTag returns it as is.
     */
    private String selectedTag = "";
    
    /**
     * Elements are cast to TagCategory when bound, and a null list yields zero rows.
     */
    private ArrayList categories;
    
    public CategoryAdapter(ArrayList categories) {
        this.categories = categories;
    }

    public String getSelectedTag() {
        return selectedTag;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.tag_category_item, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryHolder) holder, position);
    }

    public void bindCategory(CategoryHolder holder, int position) {
        TagCategory category = (TagCategory) categories.get(position);
        holder.titleView.setText(category.getName());
        // A new TagAdapter is made on every bind, so after notifyDataSetChanged each grid compares
        // its tags against the current selectedTag.
        TagAdapter adapter = new TagAdapter(category.getName(), category.getTags());
        // Each holder owns its layout manager because a RecyclerView LayoutManager can be attached
        // to only one RecyclerView; handing the same one back to the same list on each rebind
        // keeps that rule.
        holder.tagList.setLayoutManager(holder.layoutManager);
        holder.tagList.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RecyclerView tagList;
        GridLayoutManager layoutManager;
        
        CategoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.tag_category_title);
            titleView.setTypeface(FontManager.getTitleTypeface());
            tagList = itemView.findViewById(ViewIds.tag_category_list);
            // With four columns, tags wrap into rows of four, so a category with 10 tags takes
            // three rows.
            layoutManager = new GridLayoutManager(itemView.getContext(), 4);
        }
    }
    
    class TagAdapter extends RecyclerView.Adapter {
        
        /**
         * The category name, joined to a tag with a space to form the selection key.
         */
        String prefix;
        JsonArray tags;
        
        TagAdapter(String prefix, JsonArray tags) {
            this.prefix = prefix;
            this.tags = tags;
        }


        private GradientDrawable createSelectedBackground(Context context) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(FontManager.dpToPx(4));
            background.setColor(ColorUtils.resolveColor(context, ColorIds.tag_selected_background));
            return background;
        }

        /**
         * The unselected look is a 1-pixel grey outline with 4dp corners and no fill.
         */
        private GradientDrawable createDefaultBackground(Context context) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(FontManager.dpToPx(4));
            background.setStroke(1, Color.parseColor("#545454"));
            return background;
        }

        @Override
        public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.tag_item, parent, false);
            return new TagHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTag((TagHolder) holder, position);
        }

        public void bindTag(TagHolder holder, int position) {
            String tag = JsonHelper.asString(tags.get(position));
            holder.tagLabel.setText(tag);
            
            // The selection is stored as "<category> <tag>"
            if(selectedTag.equals(prefix+" "+tag)) {
                ViewCompat.setBackground(holder.container, createSelectedBackground(holder.itemView.getContext()));
                holder.tagLabel.setTextColor(Color.WHITE);
            } else {
                ViewCompat.setBackground(holder.container, createDefaultBackground(holder.container.getContext()));
            }

            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the selected tag clears the selection; clicking any other tag
                    // replaces it, even a tag in another category.
                    if(selectedTag.equals(prefix+" "+tag)) {
                        selectedTag = "";
                        ViewCompat.setBackground(holder.container, createDefaultBackground(holder.container.getContext()));
                    } else {
                        selectedTag = prefix+" "+tag;
                        ViewCompat.setBackground(holder.container, createSelectedBackground(holder.itemView.getContext()));
                        holder.tagLabel.setTextColor(Color.WHITE);
                    }
                    // Rebinding every category is what clears the highlight of the previously
                    // selected tag, since only this holder's background is changed above.
                    CategoryAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return tags == null ? 0 : tags.size();
        }

        class TagHolder extends RecyclerView.ViewHolder {

            LinearLayout container;
            RelativeLayout clickArea;
            TextView tagLabel;
            
            TagHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(ViewIds.tag_container);
                clickArea = itemView.findViewById(ViewIds.tag_click_area);
                tagLabel = itemView.findViewById(ViewIds.tag_label);
                tagLabel.setTypeface(FontManager.getRegularTypeface());
            }
        }
    }
}
