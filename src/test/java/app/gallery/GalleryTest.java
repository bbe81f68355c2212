/*
 * Checks the gallery adapters and the chat screen holder by building each one over a few entities
 * and reading the rows it produces. show and layout hang an adapter in a RecyclerView measured at
 * exactly 1080 by 1920, and layout must run again after any change to data or selection, because
 * rows are rebound only during layout. Tests then read row text, colours and drawables and click
 * rows to see what the listener receives. Colours are compared with theme colour resources through
 * color, and the availability dot is read from the centre pixel of its bitmap. The pager and chat
 * screen tests also use an activity, shared preferences and the default locale, and the locale is
 * restored afterwards.
 */
package app.gallery;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.models.Department;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.n_2;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;
import com.zoho.livechat.android.utils.LiveChatUtil;

import entities.IconItem;
import entities.Place;
import models.ImageLoad;
import ui.chat.ChatViewHolder;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Wraps the application in the test theme, so inflated rows resolve their theme attributes
     * from it.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SalesIQ);

    /** The adapter in a laid-out list, as a screen shows it. */
    static RecyclerView show(Context context, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Without an explicit measure and layout the list has no size and creates no child rows,
        // so getChildAt would return null.
        layout(list);
        return list;
    }

    static void layout(View view) {
        // Exact specs give a fixed size that is tall enough for every row of these short lists to
        // be laid out at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String text(View row, int id) {
        // The cast requires the id to name a TextView; findViewById searches the row's whole
        // subtree.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatListShowsOneRowPerChatReplacesThemAndReportsTheTappedChat() {
        // first has three unread messages, while second's unread count is left at its default, and
        // the test expects its badge to be hidden.
        SalesIQChat first = new SalesIQChat("c1", "conv1", "v1", 2), second = new SalesIQChat("c2", "conv2", "v1", 3);
        first.setQuestion("Where is my order?");
        first.setUnreadCount(3);
        second.setQuestion("Refund please");
        List<SalesIQChat> tapped = new ArrayList<>();
        // The first argument is passed as null; tapped::add collects each chat that a row click
        // reports.
        ChatListAdapter adapter = new ChatListAdapter(null, tapped::add);
        RecyclerView list = show(context, adapter);
        // There are no chats yet, so the laid-out list has no rows.
        assertEquals(0, list.getChildCount());

        adapter.setChats(Arrays.asList(first, second));
        // Laid out again so rows for the new chats are bound before they are read.
        layout(list);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Where is my order?", text(row, ViewIds.chat_list_title));
        assertEquals("3", text(row, ViewIds.chat_list_unread));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(ViewIds.chat_list_unread).getVisibility());

        // A click on row 1 must report second, the chat at that position.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(second), tapped);
    }

    int color(int id) {
        // Resolved through the themed context.
        return context.getColor(id);
    }

    static int dotColor(View row) {
        // The cast requires the department_status_icon ImageView to hold a BitmapDrawable.
        Bitmap dot = ((BitmapDrawable) ((ImageView) row.findViewById(ViewIds.department_status_icon)).getDrawable()).getBitmap();
        // Only the centre pixel is compared; for a 20 by 20 dot it is the pixel at (10, 10).
        return dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void departmentsShowTheUnescapedNameAndAvailabilityDotAndReportTheTap() {
        // The open department's name holds the HTML entity &amp;, which the row must show as a
        // plain &.
        Department open = new Department("Sales &amp; Support", true), closed = new Department("Billing", false);
        ArrayList<Department> departments = new ArrayList<>(Arrays.asList(open, closed));
        DepartmentAdapter adapter = new DepartmentAdapter(departments);
        List<Department> tapped = new ArrayList<>();
        adapter.setListener(tapped::add);
        RecyclerView list = show(context, adapter);
        assertEquals("Sales & Support", text(list.getChildAt(0), ViewIds.department_name));
        assertEquals(color(ColorIds.department_available), dotColor(list.getChildAt(0)));
        assertEquals(color(ColorIds.department_unavailable), dotColor(list.getChildAt(1)));
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(closed), tapped);

        // The same list goes through DepartmentListAdapter; getView with a null convertView builds
        // a fresh row.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = new DepartmentListAdapter(activity, departments).getView(0, null, list);
        assertEquals("Sales & Support", text(row, ViewIds.department_name));
        assertEquals(color(ColorIds.department_available), dotColor(row));
    }

    @Test
    public void tagCategoriesSelectOneTagAtATimeAndTappingItAgainClears() {
        // Each category's tags come as a JSON array of strings.
        JsonArray food = JsonParser.parseString("[\"Pizza\",\"Burger\"]").getAsJsonArray();
        JsonArray drinks = JsonParser.parseString("[\"Tea\"]").getAsJsonArray();
        CategoryAdapter adapter = new CategoryAdapter(new ArrayList<>(Arrays.asList(new entities.TagCategory("Food", food), new entities.TagCategory("Drinks", drinks))));
        RecyclerView list = show(context, adapter);
        RecyclerView foodTags = list.getChildAt(0).findViewById(ViewIds.tag_category_list);
        assertEquals("Food", text(list.getChildAt(0), ViewIds.tag_category_title));
        assertEquals(4, ((GridLayoutManager) foodTags.getLayoutManager()).getSpanCount());
        assertEquals("Burger", text(foodTags.getChildAt(1), ViewIds.tag_label));
        // With nothing selected the adapter reports an empty string rather than null.
        assertEquals("", adapter.getSelectedTag());

        tapTag(list, 0, 1);
        // The selection reads as the category title, a space, then the tag: Food and Burger give
        // "Food Burger".
        assertEquals("Food Burger", adapter.getSelectedTag());
        // Looked up after tapTag has re-laid the list, so it reads the rebound row.
        View burger = tag(list, 0, 1);
        assertEquals(color(ColorIds.tag_selected_background), ((GradientDrawable) burger.findViewById(ViewIds.tag_container).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.WHITE, ((TextView) burger.findViewById(ViewIds.tag_label)).getCurrentTextColor());

        // Choosing a tag in another category replaces the selection and returns Burger to the
        // unselected colour, so only one tag across all categories is selected.
        tapTag(list, 1, 0);
        assertEquals("Drinks Tea", adapter.getSelectedTag());
        assertNotEquals(Color.WHITE, ((TextView) tag(list, 0, 1).findViewById(ViewIds.tag_label)).getCurrentTextColor());
        // Tapping the selected tag again clears the selection back to an empty string.
        tapTag(list, 1, 0);
        assertEquals("", adapter.getSelectedTag());
    }

    static View tag(RecyclerView categories, int category, int tag) {
        // Returns the tag-th child of the nested list; child index equals position here because
        // both lists are fully laid out.
        return ((RecyclerView) categories.getChildAt(category).findViewById(ViewIds.tag_category_list)).getChildAt(tag);
    }

    static void tapTag(RecyclerView categories, int category, int tag) {
        // Clicks the tag's click-area view rather than the row, then lays out the outer list again
        // so the rebinding shows.
        tag(categories, category, tag).findViewById(ViewIds.tag_click_area).performClick();
        layout(categories);
    }

    @Test
    public void iconMenuShowsTintedIconAndLabelAndReportsTheTappedPosition() {
        IconItemAdapter adapter = new IconItemAdapter();
        // Both items use the same drawable; only their labels tell them apart.
        adapter.addItem(new IconItem("Camera", R.drawable.gallery_place_icon));
        adapter.addItem(new IconItem("Files", R.drawable.gallery_place_icon));
        List<Integer> tapped = new ArrayList<>();
        adapter.setListener(tapped::add);
        RecyclerView list = show(context, adapter);
        assertEquals("Files", text(list.getChildAt(1), ViewIds.icon_item_label));
        // A colour filter on the icon drawable shows that it was tinted; which tint is not
        // checked.
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(ViewIds.icon_item_image)).getDrawable().getColorFilter());
        list.getChildAt(1).performClick();
        // The listener receives the adapter position, 1 here, not the item.
        assertEquals(Arrays.asList(1), tapped);
    }

    @Test
    public void nearbyPlacesTakeTheFirstNonEmptyNameAndGreyOutPlacesBeyondTheMaximumDistance() {
        // The test expects the first four arguments to be tried in order for a name: near skips
        // the empty first one and shows Corner Cafe, far skips null, null and empty and shows
        // Hebbal, and unnamed has none and shows an empty title.
        Place near = new Place("", "Corner Cafe", "Indiranagar", null, "12 First Street", "12.9716", "77.5946");
        Place far = new Place(null, null, "", "Hebbal", "Outer Ring Road", "13.1000", "77.5946");
        Place unnamed = new Place(null, null, null, null, "Lake Road", "12.9716", "77.5946");
        List<Place> tapped = new ArrayList<>();
        // The user stands at near's coordinates; far lies 0.1284 degrees of latitude further
        // north, about 14,300 metres, which is beyond the 5000.0 limit, so its title is greyed.
        NearbyAdapter adapter = new NearbyAdapter(new ArrayList<>(Arrays.asList(near, far, unnamed)), new LatLng(12.9716, 77.5946), 5000.0);
        adapter.setListener(tapped::add);
        RecyclerView list = show(context, adapter);
        View nearRow = list.getChildAt(0), farRow = list.getChildAt(1);
        assertEquals("Corner Cafe", text(nearRow, ViewIds.place_name));
        assertEquals("12 First Street", text(nearRow, ViewIds.place_address));
        assertEquals("Hebbal", text(farRow, ViewIds.place_name));
        assertEquals(View.GONE, farRow.findViewById(ViewIds.place_section_header).getVisibility());
        assertEquals(color(ColorIds.place_title), ((TextView) nearRow.findViewById(ViewIds.place_name)).getCurrentTextColor());
        assertEquals(color(ColorIds.place_disabled_title), ((TextView) farRow.findViewById(ViewIds.place_name)).getCurrentTextColor());

        // The greyed far row ignores its click, so only near is reported.
        farRow.findViewById(ViewIds.place_item_container).performClick();
        nearRow.findViewById(ViewIds.place_item_container).performClick();
        assertEquals(Arrays.asList(near), tapped);
        adapter.onBindViewHolder(list.getChildViewHolder(nearRow), 2); // a recycled row keeps no earlier title
        // Binding position 2, the unnamed place, empties the title that near had left in this row.
        assertEquals("", text(nearRow, ViewIds.place_name));
        // With no limit the far place is enabled too.
        adapter.setMaxDistance(0);
        // Laid out again so the rows are rebound with the new limit.
        layout(list);
        assertEquals(color(ColorIds.place_title), ((TextView) list.getChildAt(1).findViewById(ViewIds.place_name)).getCurrentTextColor());
    }

    @Test
    public void imagePagerShowsOneZoomablePagePerImageLoadedThroughTheImageLoader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new ImagePagerAdapter(activity, Arrays.asList(new ImageLoad("file:///missing/a.png"), new ImageLoad("file:///missing/b.png"))));
        // The pager is set as the activity's content and then measured and laid out, which makes
        // it create its pages.
        activity.setContentView(pager);
        layout(pager);
        // With only two images both pages exist as children; ViewPager keeps just the pages near
        // the current one, so a longer list would have fewer children.
        assertEquals(2, pager.getChildCount());
        // Each page is a LinearLayout that holds the ZoomableImageView found by n_2.v.
        ZoomableImageView image = ((LinearLayout) pager.getChildAt(0)).findViewById(n_2.v);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        // A Glide custom-view target tag on the image shows that its load went through Glide.
        assertNotNull(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));

        // The page fits its image to the view; resetZoom() fits it again.
        image.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)));
        // A 540 by 960 bitmap in the 1080 by 1920 view fits at min(1080/540, 1920/960) = 2, so the
        // x scale of the matrix is 2.
        assertEquals(2f, scaleOf(image), 0.01f);
        image.resetZoom();
        // resetZoom restores the same fitted scale of 2.
        assertEquals(2f, scaleOf(image), 0.01f);
    }

    static float scaleOf(ImageView image) {
        float[] values = new float[9];
        // Only MSCALE_X of the 3 by 3 image matrix is returned, so a non-uniform scale would go
        // unnoticed.
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void chatScreenHolderStylesTheScreenAndShowsTheFormattedBoldMessageText() {
        // Inflated without a parent, so the root's layout params are dropped; the holder is built
        // straight from this view.
        View screen = LayoutInflater.from(context).inflate(R.layout.chat_screen, null);
        ChatViewHolder holder = new ChatViewHolder(screen);
        assertEquals(View.GONE, holder.getOverlayLayout().getVisibility());
        assertEquals(View.VISIBLE, holder.getDeliveredText().getVisibility());
        assertEquals(color(ColorIds.countdown_background), ((GradientDrawable) holder.getCountdownText().getBackground()).getColor().getDefaultColor());
        assertNotNull(holder.getButtonContainer().getBackground().getColorFilter());
        // The play icon is shifted 24 dp toward the start, -24 times the density in pixels: -24 at
        // density 1.0, -48 at 2.0, within half a pixel.
        assertEquals(-24 * context.getResources().getDisplayMetrics().density, screen.findViewById(ViewIds.play_icon).getTranslationX(), 0.5f);

        assertEquals(View.GONE, holder.getBubbleLayout().getVisibility());
        // The asterisks around "there" are removed from the shown text.
        holder.showMessageText(new Message.MessageBody("Hi *there*"));
        assertEquals(View.VISIBLE, holder.getBubbleLayout().getVisibility());
        CharSequence shown = ((TextView) screen.findViewById(ViewIds.message_text)).getText();
        // The holder adds "Message: ", nine characters, in front of the body, so the 17-character
        // text is expected to be bold from 9 to 17, which is the whole body "Hi there", not just
        // the starred word.
        assertEquals("Message: Hi there", shown.toString());
        boolean boldToTheEnd = false;
        for (StyleSpan span : ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class)) {
            // Any one span may match; |= keeps the result true once one does.
            boldToTheEnd |= span.getStyle() == Typeface.BOLD && ((Spanned) shown).getSpanStart(span) == 9 && ((Spanned) shown).getSpanEnd(span) == shown.length();
        }
        assertTrue(boldToTheEnd);

        // The session hides the delivered text; a right-to-left layout moves the play icon the other way.
        Robolectric.setupContentProvider(MobilistenInitProvider.class);
        // commit writes the flag before it returns, so the holder built below already reads it.
        LiveChatUtil.getPreferences().edit().putBoolean("hide_delivered_text", true).commit();
        Locale locale = Locale.getDefault();
        // Arabic lays out right to left, and the test expects the play icon to move the positive
        // way there.
        Locale.setDefault(new Locale("ar"));
        try {
            View rtl = LayoutInflater.from(context).inflate(R.layout.chat_screen, null);
            assertEquals(View.GONE, new ChatViewHolder(rtl).getDeliveredText().getVisibility());
            assertTrue(rtl.findViewById(ViewIds.play_icon).getTranslationX() > 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void departmentRowsReadTheListenerAtClickTimeWhileIconRowsKeepTheOneOfTheirBind() {
        Department sales = new Department("Sales", true);
        DepartmentAdapter departments = new DepartmentAdapter(new ArrayList<>(Arrays.asList(sales)));
        RecyclerView list = show(context, departments);
        // This first click happens before any listener is set and must not throw; the listener
        // added afterwards still gets the second click, so the row reads the listener when
        // clicked.
        list.getChildAt(0).performClick();
        List<Object> tapped = new ArrayList<>();
        departments.setListener(tapped::add);
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList(sales), tapped);

        IconItemAdapter icons = new IconItemAdapter();
        icons.addItem(new IconItem("Camera", R.drawable.gallery_place_icon));
        RecyclerView iconList = show(context, icons);
        icons.setListener(tapped::add);
        // The listener was set after the row was bound, and icon rows take the listener at bind
        // time, so this row has no click handler.
        assertFalse(iconList.getChildAt(0).hasOnClickListeners());
    }

    @Test
    public void missingListsGiveNoRowsAndWithoutAUserLocationEveryPlaceIsEnabled() {
        // A null list counts as zero rows rather than failing.
        assertEquals(0, new DepartmentAdapter(null).getItemCount());
        assertEquals(0, new NearbyAdapter(null, null, null).getItemCount());
        // A category whose tag array is null still gets a row, and its inner tag list stays empty.
        RecyclerView categories = show(context, new CategoryAdapter(new ArrayList<>(Arrays.asList(new entities.TagCategory("Empty", null)))));
        assertEquals(0, ((RecyclerView) categories.getChildAt(0).findViewById(ViewIds.tag_category_list)).getChildCount());

        Place far = new Place("Airport", null, null, null, "", "13.1986", "77.7066");
        // With a null user location there is nothing to measure from, so the place keeps the
        // enabled title colour despite the 5000.0 limit.
        RecyclerView places = show(context, new NearbyAdapter(new ArrayList<>(Arrays.asList(far)), null, 5000.0));
        assertEquals(color(ColorIds.place_title), ((TextView) places.getChildAt(0).findViewById(ViewIds.place_name)).getCurrentTextColor());
    }
}
