/*
 * Lists departments in a RecyclerView, each row showing a coloured status dot drawn at bind time
 * next to the department's unescaped name. Row clicks go to an optional DepartmentClickListener.
 * The listener is looked up when the click happens, so one set after binding still receives
 * clicks.
 */
package app.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.Department;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;

import ui.FontManager;

import java.util.ArrayList;

public class DepartmentAdapter extends RecyclerView.Adapter {
    
    private ArrayList departments;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private DepartmentClickListener listener;

    public interface DepartmentClickListener {
        void onDepartmentClick(Department department);
    }
    
    /**
     * The list is kept as passed, and its elements are cast to Department on bind.
     */
    public DepartmentAdapter(ArrayList departments) {
        this.departments = departments;
    }

    @Override
    public DepartmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.department_item, parent, false);
        return new DepartmentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDepartment((DepartmentHolder) holder, position);
    }

    public void bindDepartment(DepartmentHolder holder, int position) {
        Department department = (Department) departments.get(position);
        // A new 24dp square bitmap is drawn on each bind. The circle below sits at its centre
        // (12dp, 12dp) with a 10dp radius, leaving a 2dp clear border; at density 2 that is a 48px
        // bitmap with a 20px-radius dot.
        Bitmap bmp = Bitmap.createBitmap(FontManager.dpToPx(24), FontManager.dpToPx(24), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        // Availability picks the themed colour of the dot, either the available or the unavailable
        // colour.
        if (department.isAvailable()) {
            paint.setColor(ColorUtils.resolveColor(holder.statusIcon.getContext(), ColorIds.department_available));
        } else {
            paint.setColor(ColorUtils.resolveColor(holder.statusIcon.getContext(), ColorIds.department_unavailable));
        }
        canvas.drawCircle(FontManager.dpToPx(12), FontManager.dpToPx(12), FontManager.dpToPx(10), paint);
        holder.statusIcon.setImageBitmap(bmp);
        // The unescaped name is shown when unescapeHtml returns a value; on null the raw name is
        // shown instead.
        String name = LiveChatUtil.unescapeHtml(department.getName());
        if (name != null) {
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText(department.getName());
        }
        
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onDepartmentClick(department);
                }
            }
        });
    }

    public void setListener(DepartmentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return departments == null ? 0 : departments.size();
    }

    class DepartmentHolder extends RecyclerView.ViewHolder {
        
        ImageView statusIcon;
        TextView nameView;
        
        DepartmentHolder(View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(ViewIds.department_status_icon);
            nameView = itemView.findViewById(ViewIds.department_name);
            nameView.setTypeface(FontManager.getRegularTypeface());
        }
    }
}
