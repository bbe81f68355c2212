/*
 * Binds a chat message that carries a display card into a list row: the message text, an optional
 * rounded image, a list of link rows and a list of action rows. bindMessage resets what a recycled
 * row showed, then fills a LinkAdapter and an ActionAdapter from the card's meta, after dropping
 * client actions whose names are not in the custom action registry. Client action state lives in a
 * persisted list of single-entry tables read and written through ActionStorage. Each entry is
 * keyed by message id and matched on action name, label and client action name. Binding reads that
 * list to show a spinner, a result or a restarted countdown. Clicks, handler callbacks and timer
 * expiry rewrite the list and refresh the action adapter.
 */
package app.chat.cards;

import listeners.AttachmentListener;

import ui.Dimens;

import helpers.ShapeUtils;

import images.ImageLoader;

import formatting.ChatInputState;

import actions.ActionStorage;

import actions.ActionCountDownTimer;

import ui.FontManager;

import common.Clock;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.StoredAction;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.CustomActionPayload;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Row holder for display-card messages; one instance is reused across binds, so every bind must
 * set or reset each view it may have changed before.
 */
public class DisplayCardHolder extends BaseMessageHolder {

    /**
     * Card container and its children are looked up once in the constructor and reused on every
     * bind.
     */
    private ConstraintLayout cardLayout;
    private ImageView imageView;
    private RecyclerView linksView;
    private LinearLayoutManager linksLayoutManager;
    private LinearLayout actionsContainer;
    private LinearLayout footerLayout;
    private RecyclerView actionsView;
    private LinearLayoutManager actionsLayoutManager;
    /**
     * Adapter created by the most recent bindMessage that had actions. Handler callbacks and timer
     * expiry refresh through this field, not through the adapter instance that raised them.
     */
    private ActionAdapter actionAdapter;
    /**
     * Receives image taps; the whole Message is passed so the receiver can read the card from its
     * meta.
     */
    private AttachmentListener listener;

    /**
     * Looks up every child view and tints the card, links, actions and footer backgrounds once.
     * The two layout managers are created here so each bind only reattaches them instead of
     * allocating new ones.
     */
    public DisplayCardHolder(View itemView, ConstraintLayout layout, AttachmentListener listener) {
        super(itemView);
        super.setParentLayout(layout);
        this.listener = listener;
        cardLayout = itemView.findViewById(R.id.display_card_layout);
        // A fresh drawable is set before tinting so the colour filter applies to this row's own
        // background.
        cardLayout.setBackground(cardLayout.getContext().getResources().getDrawable(R.drawable.card_background));
        // SRC_ATOP keeps the drawable's shape and alpha but replaces its colour with the resolved
        // tint.
        cardLayout.getBackground().setColorFilter(ColorUtils.resolveColor(cardLayout.getContext(), R.color.card_tint), PorterDuff.Mode.SRC_ATOP);

        imageView = itemView.findViewById(R.id.display_card_image);

        linksView = itemView.findViewById(R.id.display_card_links);
        linksView.getBackground().setColorFilter(ColorUtils.resolveColor(linksView.getContext(), R.color.card_content_tint), PorterDuff.Mode.SRC_ATOP);
        linksLayoutManager = new LinearLayoutManager(linksView.getContext());

        actionsContainer = itemView.findViewById(R.id.display_card_actions_container);
        actionsContainer.setBackground(actionsContainer.getContext().getResources().getDrawable(R.drawable.card_background));
        actionsContainer.getBackground().setColorFilter(ColorUtils.resolveColor(actionsContainer.getContext(), R.color.card_tint), PorterDuff.Mode.SRC_ATOP);

        footerLayout = itemView.findViewById(R.id.display_card_footer);
        footerLayout.getBackground().setColorFilter(ColorUtils.resolveColor(footerLayout.getContext(), R.color.card_tint), PorterDuff.Mode.SRC_ATOP);

        actionsView = itemView.findViewById(R.id.display_card_actions);
        actionsView.getBackground().setColorFilter(ColorUtils.resolveColor(actionsView.getContext(), R.color.card_content_tint), PorterDuff.Mode.SRC_ATOP);
        actionsLayoutManager = new LinearLayoutManager(actionsView.getContext());
    }

    /**
     * Image taps go to the listener; the tapped view is not used.
     */
    private void onCardClick(Message message, View view) {
        listener.onImageClick(message);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        // The base holder binds shared row parts first; the message text is then formatted with
        // the outgoing flag so styling follows the message direction.
        super.bindMessage(chat, message);
        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, isOutgoing());

        // Links and actions start hidden so a recycled holder does not keep the previous message's.
        linksView.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.GONE);
        // Links and actions are read only when the message has meta with a display card; otherwise
        // both stay hidden from the reset above.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            List<Message.Meta.DisplayCard.Link> displayCardLink = message.getMeta().getDisplayCard().getLinks();
            // A null or empty link list leaves the links view hidden.
            if (displayCardLink != null && !displayCardLink.isEmpty()) {
                linksView.setVisibility(View.VISIBLE);
                linksView.setLayoutManager(linksLayoutManager);
                linksView.setAdapter(new LinkAdapter(displayCardLink));
            }

            // A null action list leaves the actions container hidden. An empty but non-null list
            // reaches the else branch below and is hidden there.
            if (message.getMeta().getDisplayCard().getActions() != null) {
                List<Message.Meta.DisplayCard.Action> generalDisplayCardAction = message.getMeta().getDisplayCard().getActions();
                // Client actions that are not registered in the app are not shown
                for (int i = generalDisplayCardAction.size() - 1; i >= 0; i--) {
                    if (generalDisplayCardAction.get(i) != null) {
                        Message.Meta.DisplayCard.Action action = generalDisplayCardAction.get(i);
                        if (action != null && "client_action".equalsIgnoreCase(action.getType())) {
                            // The unregistered entry is removed from the list the card returned,
                            // so later reads of that list see it gone.
                            if (!ZohoLiveChat.CustomActionRegistry.getRegisteredActions().contains(action.getClientActionName())) {
                                generalDisplayCardAction.remove(i);
                            }
                        }
                    }
                }
                // After filtering, the container appears only if at least one action remains;
                // otherwise it is hidden again.
                if (!generalDisplayCardAction.isEmpty()) {
                    actionsContainer.setVisibility(View.VISIBLE);
                    actionsView.setLayoutManager(actionsLayoutManager);
                    // A new adapter is made per bind so its items and message belong to this
                    // message; the actionAdapter field is replaced with it.
                    actionAdapter = new ActionAdapter(generalDisplayCardAction, message);
                    actionsView.setAdapter(actionAdapter);
                } else {
                    actionsContainer.setVisibility(View.GONE);
                }
            }
        }
        // The image shows only when the card has an image value; it is loaded with a corner radius
        // of 10 and hidden otherwise.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(imageView, message.getMeta().getDisplayCard().getImage(), 10);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // The click listener is set on every bind, even when the image is hidden, so it always
        // refers to the current message.
        imageView.setOnClickListener(view -> onCardClick(message, view));
    }

    /**
     * Shows one row per card link, with a divider between rows and a rounded background on the
     * last row.
     */
    public class LinkAdapter extends RecyclerView.Adapter {

        /**
         * Raw list of card links; a null list counts as zero rows.
         */
        private final List items;

        LinkAdapter(List data) {
            this.items = data;
        }

        @Override
        public LinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LinkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_link, parent, false));
        }

        /**
         * Styles the row by position, fills text and icon from the link, and wires the tap to open
         * its URL.
         */
        public void bindLink(LinkHolder linkHolder, int position) {
            // Only the last row gets a radius array. Its first four values are 0 and its last four
            // use the shared corner radius. Other rows pass null.
            if (position == getItemCount() - 1) {
                float[] radius = new float[]{0, 0, 0, 0, BaseMessageHolder.getCornerRadius(), BaseMessageHolder.getCornerRadius(), BaseMessageHolder.getCornerRadius(), BaseMessageHolder.getCornerRadius()};
                ShapeUtils.applyRoundedBackground(linkHolder.container, radius, null, ColorUtils.resolveColor(DisplayCardHolder.this.getContext(), R.color.card_content_tint));

            } else {
                ShapeUtils.applyRoundedBackground(linkHolder.container, null, null, ColorUtils.resolveColor(DisplayCardHolder.this.getContext(), R.color.card_content_tint));
            }
            // Items are cast to the card link type, so the list must hold only such links.
            Message.Meta.DisplayCard.Link item = (Message.Meta.DisplayCard.Link) items.get(position);
            String text = item.getText();
            String url = item.getUrl();
            String icon = item.getIcon();
            // Text that is null or only whitespace falls back to the URL. A link with text "  "
            // and URL "u" shows "u".
            if (text != null && text.trim().length() > 0) {
                linkHolder.titleText.setText(text);
            } else {
                linkHolder.titleText.setText(url);
            }
            // A custom icon clears any tint left from a recycled default-icon row before loading.
            // With no icon, the bundled link drawable is tinted instead.
            if (icon != null) {
                linkHolder.iconView.clearColorFilter();
                ImageLoader.loadImage(linkHolder.iconView, icon);
            } else {
                linkHolder.iconView.setImageDrawable(linkHolder.iconView.getContext().getResources().getDrawable(R.drawable.ic_link));
                linkHolder.iconView.setColorFilter(ColorUtils.resolveColor(linkHolder.iconView.getContext(), R.color.link_icon_tint));
            }
            // Without a URL the row takes no clicks.
            if (url != null) {
                linkHolder.container.setOnClickListener(view -> openLink(linkHolder, url, view));
            } else {
                linkHolder.container.setOnClickListener(null);
            }

            // The last row hides its divider so no line is drawn under the list; every other row
            // shows one.
            if (position == getItemCount() - 1) {
                linkHolder.divider.setVisibility(View.GONE);
            } else {
                linkHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLink((LinkHolder) holder, position);
        }

        /**
         * Hands the URL to the shared URI handler using the row's context; the tapped view is not
         * used.
         */
        private static void openLink(LinkHolder linkHolder, String url, View view) {
            LiveChatUtil.handleUri(linkHolder.itemView.getContext(), url);
        }

        @Override
        public int getItemCount() {
            // Null items yield zero rows instead of failing.
            return this.items == null ? 0 : this.items.size();
        }

        /**
         * Holds the views of one link row. The container is package-visible so bindLink can style
         * it and set its tap.
         */
        class LinkHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private TextView titleText;
            private View divider;
            LinearLayout container;

            LinkHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.link_container);
                iconView = itemView.findViewById(R.id.link_icon);
                titleText = itemView.findViewById(R.id.link_text);
                // The app typeface is set once per created row, not on every bind.
                titleText.setTypeface(FontManager.getTypeface());
                divider = itemView.findViewById(R.id.link_divider);
            }
        }
    }

    /**
     * Shows the card's actions and drives client action state. Binding reads the stored entry to
     * show a label, a spinner or a result. A tap stores a new entry and calls the registered
     * handler. Handler results and countdown expiry replace the entry and refresh the list.
     */
    public class ActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {

        private final List items;
        private Message message;
        /**
         * Countdown for the client action being bound. It is taken from a stored entry and
         * replaced when a countdown is restarted.
         */
        private ActionCountDownTimer timer;

        ActionAdapter(List data, Message message) {
            this.items = data;
            this.message = message;
        }

        @Override
        public ActionAdapter.ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionAdapter.ActionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_action, parent, false));
        }

        // Seconds left of the configured action timeout, counted from the given start time
        public int remainingTimeout(long startedTime) {
            int timeout = (int) LiveChatUtil.getPreferences().getLong("timeout", TimeUnit.SECONDS.toMillis(30)) / 1000;
            if (startedTime > 0){
                // Elapsed time uses integer division, so partial seconds are dropped.
                int elapsed = (int) ((Clock.currentTimeMillis() - startedTime) / 1000);
                return timeout - elapsed;
            }
            return 0;
        }

        /**
         * Resets the row to the plain label, then wires it by action type. URL actions open their
         * link. Client actions reflect any stored entry and get a click that starts the action
         * once.
         */
        public void bindAction(ActionAdapter.ActionHolder actionHolder, final int position) {
            // Any exception while binding, such as a failed cast or a missing field, is logged and
            // the row keeps whatever was set before it.
            try {

                    Message.Meta.DisplayCard.Action item = (Message.Meta.DisplayCard.Action) items.get(position);
                    String text = item.getLabel();
                    String name = item.getName();
                    String type = item.getType();

                    // Label, visibility, colour and spinner are reset first because a recycled row
                    // may still show a result colour, a hidden label or a spinner.
                    actionHolder.titleText.setText(text);
                    actionHolder.titleText.setVisibility(View.VISIBLE);
                    actionHolder.titleText.setTextColor(ColorUtils.resolveColor(actionHolder.titleText.getContext(), R.color.action_text_color));
                    actionHolder.progressBar.setVisibility(View.GONE);
                    // URL actions only open their link; they never touch stored action state.
                    if ("url".equalsIgnoreCase(type)) {
                        actionHolder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LiveChatUtil.openUrl(item.getLink());
                            }
                        });
                    } else {
                        if (type.equalsIgnoreCase("client_action")) {
                            String clientActionName = item.getClientActionName();
                            int remainingTime = 0;
                            boolean timerStarted = false;
                            // Stored entries are scanned in order. The first entry whose table has
                            // this message id and whose client action name, label and action name
                            // all match decides how the row looks.
                            List<Hashtable<String, StoredAction>> storedActions = ActionStorage.getActions();
                            if (storedActions != null && storedActions.size() > 0) {
                                for (int i = 0; i < storedActions.size(); i++) {
                                    Hashtable<String, StoredAction> hashTableTemp = storedActions.get(i);
                                    if (hashTableTemp != null) {
                                        StoredAction storedActionTemp = hashTableTemp.get(this.message.getId());
                                        if (storedActionTemp != null && storedActionTemp.clientActionName.equals(clientActionName) && storedActionTemp.label.equals(text) && storedActionTemp.actionName.equals(name)) {
                                            timer = storedActionTemp.timer;
                                            long startedTime = storedActionTemp.startTime;
                                            // A start time of 0 means no countdown is running, for
                                            // example after onFinish reset it.
                                            if (startedTime != 0) {
                                                remainingTime = remainingTimeout(startedTime);
                                                // A countdown is restarted only for a non-zero
                                                // remainder. With 18 s left, the new timer runs
                                                // 18000 ms and ticks every 1000 ms. The old timer is
                                                // cancelled first so two timers never finish for the
                                                // same entry.
                                                if (remainingTime != 0) {
                                                    if (timer != null) {
                                                        timer.cancel();
                                                    }
                                                    timer = new ActionCountDownTimer(remainingTime * 1000, 1000, storedActionTemp);
                                                    timer.setListener(this);
                                                    timer.start();
                                                    // The new timer is stored back on the entry so a
                                                    // later bind can cancel it.
                                                    storedActionTemp.timer = timer;
                                                    timerStarted = true;
                                                }
                                            }
                                            // A non-null status means the action has finished. The
                                            // row shows the message, using the localized timeout
                                            // text when the message is "Timeout". The text turns
                                            // green for "success" and red for "failure" or
                                            // "timeout".
                                            if (storedActionTemp.status != null) {
                                                StoredAction storedAction;
                                                actionHolder.titleText.setVisibility(View.VISIBLE);
                                                if (storedActionTemp.statusMessage != null) {
                                                    if (storedActionTemp.statusMessage.equalsIgnoreCase("Timeout")) {
                                                        actionHolder.titleText.setText(actionHolder.titleText.getContext().getResources().getString(R.string.action_timed_out));
                                                    } else {
                                                        actionHolder.titleText.setText(storedActionTemp.statusMessage);
                                                    }
                                                    if (storedActionTemp.status.equalsIgnoreCase("success")) {
                                                        actionHolder.titleText.setTextColor(Color.GREEN);
                                                    } else if (storedActionTemp.status.equalsIgnoreCase("failure") || storedActionTemp.status.equalsIgnoreCase("timeout")) {
                                                        actionHolder.titleText.setTextColor(Color.RED);
                                                    }
                                                }
                                                // updateStoredAction is called with isOpened true,
                                                // which only deletes the matching entry. The result
                                                // is therefore shown on this bind, and later binds
                                                // find no entry and show the plain label.
                                                storedAction = new StoredAction(this.message.getId(), this.message.getId(), name, text, clientActionName, false, null, null, 0, timerStarted ? timer : null);
                                                Hashtable<String, StoredAction> dummyHashTable = new Hashtable<>();
                                                dummyHashTable.put(String.valueOf(this.message.getId()), storedAction);
                                                updateStoredAction(dummyHashTable, this.message, name, text, clientActionName, true);
                                                // Both branches stop at the first matching entry, so
                                                // later duplicates are ignored.
                                                break;
                                            } else {
                                                // A matching entry with no status is still running,
                                                // so the label is swapped for a spinner.
                                                actionHolder.progressBar.setVisibility(View.VISIBLE);
                                                actionHolder.titleText.setVisibility(View.GONE);
                                                break;
                                            }

                                        } else {
                                            // A non-matching entry hides the spinner; a later
                                            // matching entry may still show it again.
                                            actionHolder.progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                            // The click is wired for every client action, whatever the stored
                            // state.
                            actionHolder.container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Any stored entry for this message and action makes the click
                                    // a repeat, and it does nothing. A new click is possible only
                                    // after the entry is deleted, such as after its result was
                                    // shown.
                                    boolean isNewClick = true;
                                    List<Hashtable<String, StoredAction>> storedActions = ActionStorage.getActions();
                                    if (storedActions != null && storedActions.size() > 0) {
                                        for (int i = 0; i < storedActions.size(); i++) {
                                            Hashtable<String, StoredAction> hashTableTemp = storedActions.get(i);
                                            if (hashTableTemp != null) {
                                                StoredAction storedActionTemp = hashTableTemp.get(ActionAdapter.this.message.getId());
                                                if (storedActionTemp != null && storedActionTemp.clientActionName.equals(clientActionName) && storedActionTemp.label.equals(text) && storedActionTemp.actionName.equals(name)) {
                                                    isNewClick = false;
                                                }
                                            }
                                        }
                                    }
                                    if (isNewClick) {
                                        // A new click acts only when a handler is set and the
                                        // action name is still registered; otherwise nothing is
                                        // stored or called.
                                        if (ZohoLiveChat.CustomActionRegistry.getHandler() != null) {
                                            if (ZohoLiveChat.CustomActionRegistry.getRegisteredActions().contains(clientActionName)) {
                                                // The current clock time is passed in with the
                                                // action identity so later binds can compute the
                                                // remaining timeout.
                                                StoredAction storedAction = new StoredAction(ActionAdapter.this.message.getId(), ActionAdapter.this.message.getId(), name, text, clientActionName, true, null, null, Clock.currentTimeMillis(), null);
                                                if (storedActions == null) {
                                                    storedActions = new ArrayList<>();
                                                }
                                                Hashtable<String, StoredAction> dummyHashTable = new Hashtable<>();
                                                dummyHashTable.put(ActionAdapter.this.message.getId(), storedAction);
                                                // The entry is saved before the handler runs, so a
                                                // bind that happens while the handler works already
                                                // finds it.
                                                storedActions.add(dummyHashTable);
                                                ActionStorage.saveActions(storedActions);

                                                // The payload carries the action name, label and
                                                // client action name; the callbacks later use these
                                                // to find and replace the stored entry.
                                                CustomActionPayload payload = new CustomActionPayload(null,name,text,clientActionName);
                                                try {
                                                    // Each callback form records "success" or "failure",
                                                    // plus the reason when one is given.
                                                    ZohoLiveChat.CustomActionRegistry.getHandler().handleCustomAction(payload, new SalesIQCustomActionListener() {
                                                        @Override
                                                        public void onFailure() {
                                                            storeActionResult(message, payload, "failure", null);
                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                            storeActionResult(message, payload, "success", null);
                                                        }

                                                        @Override
                                                        public void onFailure(String reason) {
                                                            storeActionResult(message, payload, "failure", reason);
                                                        }

                                                        @Override
                                                        public void onSuccess(String reason) {
                                                            storeActionResult(message, payload, "success", reason);
                                                        }
                                                    });
                                                    // The refresh makes the row rebind and pick up the
                                                    // saved entry.
                                                    if (actionAdapter != null) {
                                                        actionAdapter.notifyDataSetChanged();
                                                    }
                                                } catch (Exception e) {
                                                    LiveChatUtil.log(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                // The last row hides its divider; all others show it.
                if (position == getItemCount() - 1) {
                    actionHolder.divider.setVisibility(View.GONE);
                } else {
                    actionHolder.divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        @Override
        public int getItemCount() {
            // Null items yield zero rows.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionHolder) holder, position);
        }

        /**
         * Only the first entry matching actionName, label and clientActionName is removed. The
         * given table is appended in its place only when isOpened is false, so passing true just
         * deletes the entry. With no match, nothing is saved.
         */
        private void updateStoredAction(Hashtable hashTable, Message message, String actionName, String label, String clientActionName, boolean isOpened) {
            // The list from getActions is read without a null check here, unlike the other
            // readers.
            List<Hashtable<String, StoredAction>> storedActions = ActionStorage.getActions();
            for (int i = 0; i < storedActions.size(); i++) {
                Hashtable<String, StoredAction> hashTableTemp = storedActions.get(i);
                if (hashTableTemp != null) {
                    StoredAction storedActionTemp = hashTableTemp.get(message.getId());
                    if (storedActionTemp != null && storedActionTemp.clientActionName.equals(clientActionName) && storedActionTemp.label.equals(label) && storedActionTemp.actionName.equals(actionName)) {
                        // After removal the loop breaks at once, so the shifted indices are never
                        // revisited.
                        storedActions.remove(i);
                        if (!isOpened) {
                            storedActions.add(hashTable);
                        }
                        ActionStorage.saveActions(storedActions);
                        break;
                    }
                }
            }
        }

        /**
         * Holds the views of one action row; the rounded, tinted background is applied once when
         * the row is created.
         */
        class ActionHolder extends RecyclerView.ViewHolder {

            private LinearLayout container;
            private TextView titleText;
            private ProgressBar progressBar;
            private View divider;


            ActionHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.action_container);
                // Uses a 10 dp corner radius for every corner and the card content tint.
                ShapeUtils.applyRoundedBackground(container, null, Dimens.dpToPx(10), ColorUtils.resolveColor(container.getContext(), R.color.card_content_tint));
                titleText = itemView.findViewById(R.id.action_text);
                titleText.setTypeface(FontManager.getTypeface());
                divider = itemView.findViewById(R.id.action_divider);
                progressBar = itemView.findViewById(R.id.action_progress);
            }
        }

        /**
         * Swaps the first matching stored entry for the given table, matching on the action's own
         * message id and identity fields. Nothing is saved when there is no match or no stored
         * list.
         */
        private void replaceStoredAction(Hashtable hashTable, StoredAction action) {
            List<Hashtable<String, StoredAction>> storedActions = ActionStorage.getActions();
            if (storedActions != null) {
                for (int i = 0; i < storedActions.size(); i++) {
                    Hashtable<String, StoredAction> hashTableTemp = storedActions.get(i);
                    if (hashTableTemp != null) {
                        StoredAction storedActionTemp = hashTableTemp.get(action.messageId);
                        if (storedActionTemp != null && storedActionTemp.clientActionName.equals(action.clientActionName) && storedActionTemp.label.equals(action.label) && storedActionTemp.actionName.equals(action.actionName)) {
                            storedActions.remove(i);
                            // The replacement is appended at the end, not put back at the removed
                            // index, so entry order changes.
                            storedActions.add(hashTable);
                            ActionStorage.saveActions(storedActions);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Records a handler result for the action. It builds a finished entry with the result and
         * reason, replaces the matching stored entry, and refreshes the list so the next bind
         * shows the outcome.
         */
        private void storeActionResult(Message message, CustomActionPayload payload, String result, String reason) {
            StoredAction storedAction = new StoredAction(LiveChatUtil.getString(message.getId()), payload.id, payload.name, payload.label, payload.clientActionName, false, result, reason, 0, null);
            Hashtable<String, StoredAction> dummyHashTable = new Hashtable<>();
            dummyHashTable.put(LiveChatUtil.getString(message.getId()), storedAction);
            // With isOpened false, the matching entry is removed and this new entry is appended in
            // its place.
            updateStoredAction(dummyHashTable, message, payload.name, payload.label, payload.clientActionName, false);
            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish(StoredAction action) {
            action.inProgress = false;
            action.status = "timeout";
            action.statusMessage = "Timeout";
            // The start time is reset to 0 so a later bind does not restart the countdown.
            action.startTime = 0;
            Hashtable<String, StoredAction> dummyHashTable = new Hashtable<>();
            dummyHashTable.put(action.messageId, action);
            // The entry is replaced through its own identity. It is appended last and the list is
            // saved before the refresh.
            replaceStoredAction(dummyHashTable, action);
            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTick(int current) {

        }
    }


}
