package app.gallery;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SalesIQ);

    /** The adapter in a laid-out list, as a screen shows it. */
    static RecyclerView show(Context context, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatListShowsOneRowPerChatReplacesThemAndReportsTheTappedChat() {
        SalesIQChat first = new SalesIQChat("c1", "conv1", "v1", 2), second = new SalesIQChat("c2", "conv2", "v1", 3);
        first.setQuestion("Where is my order?");
        first.setUnreadCount(3);
        second.setQuestion("Refund please");
        List<SalesIQChat> tapped = new ArrayList<>();
        ChatListAdapter adapter = new ChatListAdapter(null, tapped::add);
        RecyclerView list = show(context, adapter);
        assertEquals(0, list.getChildCount());

        adapter.setChats(Arrays.asList(first, second));
        layout(list);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Where is my order?", text(row, ViewIds.chat_list_title));
        assertEquals("3", text(row, ViewIds.chat_list_unread));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(ViewIds.chat_list_unread).getVisibility());

        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(second), tapped);
    }
}
