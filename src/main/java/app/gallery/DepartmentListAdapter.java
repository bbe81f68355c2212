/*
 * Adapts a list of departments for an AdapterView such as a ListView or Spinner, producing for
 * each position a row with a coloured availability dot and the department name. It draws the same
 * 24dp dot as DepartmentAdapter. Unlike DepartmentAdapter, it converts dp with its own helper
 * based on the system display density.
 */
package app.gallery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.Department;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;

import ui.FontManager;

import java.util.ArrayList;

public class DepartmentListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList departments;

    public DepartmentListAdapter(Activity activity,
                                 ArrayList departments) {
        this.departments = departments;
        this.activity = activity;
    }

    /**
     * The result is truncated toward zero: at density 2.75, 24dp gives 66 pixels and 10dp gives 27
     * pixels, because 27.5 is cut to 27.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        // The list must be non-null here, since size() is called on it directly.
        return departments.size();
    }

    @Override
    public Object getItem(int i) {
        return departments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id matches the same department only while the list
        // order is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated with no parent on every call and filled from scratch.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(LayoutIds.department_item, null);
        ImageView statusIcon = row.findViewById(ViewIds.department_status_icon);
        TextView nameText = row.findViewById(ViewIds.department_name);
        nameText.setTypeface(FontManager.getRegularTypeface());
        Department department = (Department) departments.get(i);
        Bitmap bmp = Bitmap.createBitmap(dpToPx(24), dpToPx(24), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);
        if (department.isAvailable()) {
            paint.setColor(ColorUtils.resolveColor(statusIcon.getContext(), ColorIds.department_available));
        } else {
            paint.setColor(ColorUtils.resolveColor(statusIcon.getContext(), ColorIds.department_unavailable));
        }
        canvas.drawCircle(dpToPx(12), dpToPx(12), dpToPx(10), paint);
        statusIcon.setImageBitmap(bmp);
        // Falls back to the raw name when unescapeHtml returns null.
        String name = LiveChatUtil.unescapeHtml(department.getName());
        if (name != null) {
            nameText.setText(name);
        } else {
            nameText.setText(department.getName());
        }
        return row;
    }
}
