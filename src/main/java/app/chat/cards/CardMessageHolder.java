/*
 * Renders a chat message that carries a display card as a list row: the message text, an optional
 * image or video preview with provider, title and favicon, and a list of action buttons.
 * bindMessage first hides every optional part, then fills it in from the message's meta. It drops
 * client actions whose name is not registered with the custom-action registry and passes the rest
 * to the inner ActionAdapter. For client actions, the adapter runs the registered handler and
 * records progress in ActionStorage as a list of one-entry Hashtables keyed by message id. On each
 * later bind, the stored startTime, status and statusMessage decide whether the row shows a
 * spinner, restarts a countdown or shows a coloured result.
 */
package app.chat.cards;

import actions.ActionCountDownTimer;
import actions.ActionStorage;
import formatting.ChatInputState;
import common.Clock;
import ui.FontManager;
import images.ImageLoader;
import listeners.AttachmentListener;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.StoredAction;
import com.zoho.livechat.android.j_2;
import com.zoho.livechat.android.n_2;
import com.zoho.livechat.android.o_2;
import com.zoho.livechat.android.q_2;
import com.zoho.livechat.android.CustomActionPayload;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ColorUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * cardType, url and linkInfo are overwritten on each bindMessage, and the image click listener
 * reads cardType and url when it is clicked, not when it is bound.
 */
public class CardMessageHolder extends BaseMessageHolder {
    private final CardView cardView;
    private final ImageView imageView;
    private final RecyclerView actionsList;
    private final LinearLayout actionsContainer;
    private final RelativeLayout videoContainer;
    private final LinearLayout linkContainer;
    private final LinearLayout providerContainer;
    private final TextView providerNameView;
    private final RelativeLayout titleContainer;
    private final TextView titleView;
    private final ImageView faviconView;
    private final LinearLayoutManager actionsLayoutManager;
    private final AttachmentListener listener;
    private Message.WidgetType cardType = null;
    /**
     * Set only in the video branch of bindMessage, and opened when the image of a video card is
     * clicked.
     */
    private String url = null;
    private Message.Meta.DisplayCard.LinkInfo linkInfo;
    /**
     * Replaced on each bind that has actions to show; the adapter's own callbacks call
     * notifyDataSetChanged through this field.
     */
    private ActionAdapter actionAdapter;

    /**
     * Looks up every card view once and applies theme colours and typefaces, so bindMessage only
     * changes visibility and content. SRC_ATOP tints the existing background drawables while
     * keeping their shape.
     */
    public CardMessageHolder(View itemView, ConstraintLayout parentLayout, final AttachmentListener listener) {
        super(itemView, listener);
        super.setParentLayout(parentLayout);
        this.listener = listener;
        cardView = itemView.findViewById(n_2.p1);
        cardView.setCardBackgroundColor(ColorUtils.resolveColor(cardView.getContext(), j_2.B0));
        imageView = itemView.findViewById(n_2.P1);
        actionsContainer = itemView.findViewById(n_2.M2);
        actionsContainer.getBackground().setColorFilter(ColorUtils.resolveColor(actionsContainer.getContext(), j_2.J), PorterDuff.Mode.SRC_ATOP);
        actionsList = itemView.findViewById(n_2.K2);
        actionsList.getBackground().setColorFilter(ColorUtils.resolveColor(actionsList.getContext(), j_2.J), PorterDuff.Mode.SRC_ATOP);
        // One layout manager is created per holder and set on actionsList on each bind that shows
        // actions.
        actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());
        videoContainer = itemView.findViewById(n_2.S4);
        linkContainer = itemView.findViewById(n_2.n3);
        linkContainer.setBackgroundColor(ColorUtils.resolveColor(linkContainer.getContext(), j_2.k));
        providerContainer = itemView.findViewById(n_2.p3);
        providerNameView = itemView.findViewById(n_2.o3);
        providerNameView.setTypeface(FontManager.getDefaultTypeface());
        providerNameView.setTextColor(ColorUtils.resolveColor(providerNameView.getContext(), j_2.d0));
        titleContainer = itemView.findViewById(n_2.r3);
        titleView = itemView.findViewById(n_2.q3);
        titleView.setTypeface(FontManager.getDefaultTypeface(), Typeface.BOLD);
        titleView.setTextColor(ColorUtils.resolveColor(titleView.getContext(), j_2.e0));
        faviconView = itemView.findViewById(n_2.m3);
    }

    /**
     * Handler for the provider row click; opens linkUrl with LiveChatUtil.openUrl.
     */
    private static void openProviderUrl(String linkUrl, View v) {
        LiveChatUtil.openUrl(linkUrl);
    }

    /**
     * Setting the drawable to null leaves the image view empty until another image is loaded into
     * it.
     */
    public void clearImage() {
        imageView.setImageDrawable(null);
    }

    /**
     * Resets the optional views, then sets the text, card type, image or video preview, actions
     * and image click handler, in that order.
     */
    @Override
    public void bindMessage(final SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        // Holders are reused for other messages, so these views start hidden and only the branches
        // below turn them back on; without this a row could keep an earlier card's video overlay,
        // title or favicon.
        videoContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        faviconView.setVisibility(View.GONE);
        linkContainer.setVisibility(View.GONE);

        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, true);

        // Reset on every bind so a card without a type does not inherit the previous message's
        // type; it stays null when meta, display card or type is missing.
        cardType = null;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getType() != null) {
            cardType = message.getMeta().getDisplayCard().getType();
        }

        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            // An image takes priority over the video branch, so a Video card that also has an
            // image shows that image and no video overlay.
            if (message.getMeta().getDisplayCard().getImage() != null) {
                imageView.setVisibility(View.VISIBLE);
                Message.Meta.DisplayCard.ImagePosition imagePosition = message.getMeta().getDisplayCard().getImagePosition();
                // Only Fit and Fill change the scale type; a null or other position leaves the
                // scale type the view already had, which may come from an earlier bind.
                if (imagePosition != null) {
                    if (imagePosition == Message.Meta.DisplayCard.ImagePosition.Fit) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (imagePosition == Message.Meta.DisplayCard.ImagePosition.Fill) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                ImageLoader.loadImage(imageView, message.getMeta().getDisplayCard().getImage());
            } else if (cardType == Message.WidgetType.Video) {
                // For a video card without an image, the image view shows the thumbnail and
                // videoContainer is drawn over it.
                imageView.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.VISIBLE);

                Message.Meta.DisplayCard displayCard = message.getMeta().getDisplayCard();
                this.url = displayCard.getUrl();

                linkInfo = displayCard.getLinkInfo();
                if (linkInfo != null) {
                    String thumbnailURL = linkInfo.getThumbnailUrl();
                    // A null or empty thumbnail URL skips the load.
                    if (thumbnailURL != null && thumbnailURL.length() > 0) {
                        ImageLoader.loadImage(imageView, thumbnailURL);
                    }

                    String providerName = linkInfo.getProviderName();
                    if (providerName == null || providerName.isEmpty()) {
                        try {
                            URL url = new URL(this.url);
                            providerName = url.getHost();
                        } catch (MalformedURLException ignored) {
                        }
                    }

                    String providerURL = linkInfo.getProviderUrl();
                    // The provider row appears only for a non-empty name. Without a provider URL
                    // the click listener is cleared, so a reused row cannot open an earlier card's
                    // provider link.
                    if (providerName != null && !providerName.isEmpty()) {
                        linkContainer.setVisibility(View.VISIBLE);
                        providerNameView.setText(providerName);
                        if (providerURL != null && providerURL.length() > 0) {
                            providerContainer.setOnClickListener(v -> openProviderUrl(providerURL, v));
                        } else {
                            providerContainer.setOnClickListener(null);
                        }
                    }

                    if (linkInfo.getTitle() != null && !linkInfo.getTitle().isEmpty()) {
                        // The title goes through LiveChatUtil.getString and is shown only if the
                        // result is non-empty.
                        String title = LiveChatUtil.getString(linkInfo.getTitle());
                        if (title.length() > 0) {
                            titleContainer.setVisibility(View.VISIBLE);
                            titleView.setText(title);
                        }
                    }

                    // The favicon is shown and loaded only for a non-empty link.
                    if (linkInfo.getFavIconLink() != null && !linkInfo.getFavIconLink().isEmpty()) {
                        String faviconLink = linkInfo.getFavIconLink();
                        if (faviconLink.length() > 0) {
                            faviconView.setVisibility(View.VISIBLE);
                            ImageLoader.loadImage(faviconView, faviconLink);
                        }
                    }
                }
            } else {
                // Reached when a display card exists but has neither an image nor the Video type.
                imageView.setVisibility(View.GONE);
            }
        } else {
            // Without a display card, or with one that has neither an image nor a video type, the
            // image is hidden.
            imageView.setVisibility(View.GONE);
        }

        // The action container is shown only when the card has an action list and at least one
        // action is left after filtering.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getActions() != null) {
            List<Message.Meta.DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();

            // Remove only actions of type "client_action" whose clientActionName is not registered
            for (int i = actions.size() - 1; i >= 0; i--) {
                // The loop runs backwards so that remove(i) only shifts entries already checked.
                // For example, with three actions, removing index 1 moves index 2 down, but index
                // 2 was already visited; a forward loop would skip it.
                Message.Meta.DisplayCard.Action action = actions.get(i);
                // Null entries and actions of any other type are kept; the type is compared
                // case-insensitively.
                if (action != null && "client_action".equalsIgnoreCase(action.getType())) {
                    if (!ZohoLiveChat.CustomActionRegistry.getRegisteredActions().contains(action.getClientActionName())) {
                        actions.remove(i);
                    }
                }
            }

            // A new adapter is built on each bind from the filtered list; if every action was
            // removed, the container is hidden.
            if (actions.size() > 0) {
                actionsContainer.setVisibility(View.VISIBLE);
                actionsList.setLayoutManager(actionsLayoutManager);
                actionAdapter = new ActionAdapter(actions, message);
                actionsList.setAdapter(actionAdapter);
            } else {
                actionsContainer.setVisibility(View.GONE);
            }
        } else {
            actionsContainer.setVisibility(View.GONE);
        }

        // Replaced on each bind. When it fires, an image card or a card with an image goes to
        // listener.onImageClick, and a video card opens the stored url; with no listener, a click
        // does nothing.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (cardType == Message.WidgetType.WidgetImage || message.getMeta().getDisplayCard().getImage() != null) {
                        listener.onImageClick(message);
                    } else if (cardType == Message.WidgetType.Video) {
                        LiveChatUtil.openUrl(url);
                    }
                }
            }
        });
    }

    /**
     * Shows one message's actions and also serves as the LoaderTimerListener for the countdown
     * timers it starts, so onFinish can write the timeout back to storage.
     */
    public class ActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {
        public Message message;
        private List actions;
        /**
         * The timer from the most recently matched or started stored entry; it is shared by all
         * rows of this adapter.
         */
        private ActionCountDownTimer countDownTimer;

        ActionAdapter(List actions, Message message) {
            this.actions = actions;
            this.message = message;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionViewHolder) holder, position);
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent for layout params without attaching, because the
            // RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(o_2.M0, parent, false);
            return new ActionViewHolder(view);
        }

        /**
         * Reads the timeout preference in milliseconds (default 30000, i.e. 30 s), converts it to
         * seconds and subtracts the whole seconds since startTime. A start 12 s ago gives 30 - 12
         * = 18, and one 45 s ago gives -15. A startTime of 0 or less returns 0.
         */
        public int remainingSeconds(long startTime) {
            int timeout = (int) LiveChatUtil.getPreferences().getLong("timeout", 30000) / 1000;
            return startTime > 0 ? timeout - (int) ((Clock.currentTimeMillis() - startTime) / 1000) : 0;
        }

        /**
         * Any exception while binding is logged and the row keeps whatever was set before it.
         * Label text, colour and visibility are reset and the spinner hidden first, because rows
         * are reused.
         */
        public void bindAction(final ActionViewHolder holder, int position) {
            try {
                final Message.Meta.DisplayCard.Action action = (Message.Meta.DisplayCard.Action) actions.get(position);
                final String label = action.getLabel();
                final String name = action.getName();
                final String type = action.getType();

                holder.labelView.setText(label);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ColorUtils.resolveColor(holder.labelView.getContext(), j_2.a));
                holder.progressBar.setVisibility(View.GONE);

                // Types other than url and client_action get no click listener here.
                if (type.equalsIgnoreCase("url")) {
                    holder.actionContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiveChatUtil.openUrl(action.getLink());
                        }
                    });
                } else if (type.equalsIgnoreCase("client_action")) {
                    // Captured as a final local so the click listener below can compare it with
                    // stored entries.
                    final String clientName = action.getClientActionName();

                    // Retrieve stored actions
                    ArrayList storedActions = ActionStorage.getActions();
                    Hashtable hashtable;

                    // Each stored item is a Hashtable that maps a message id to one StoredAction.
                    // An entry belongs to this row when its clientActionName, label and actionName
                    // equal this action's, compared with equals on the stored fields.
                    if (storedActions != null && storedActions.size() > 0) {
                        for (int i = 0; i < storedActions.size(); i++) {
                            hashtable = (Hashtable) storedActions.get(i);
                            if (hashtable != null) {
                                StoredAction temp = (StoredAction) hashtable.get(message.getId());
                                if (temp != null && temp.clientActionName.equals(clientName) && temp.label.equals(label) && temp.actionName.equals(name)) {
                                    boolean started = false;
                                    // The entry's existing timer is kept so it can be cancelled
                                    // before a new one is started for the same entry.
                                    countDownTimer = temp.timer;
                                    // A nonzero startTime restarts the countdown for the time left. Any
                                    // timer already held for this entry is cancelled first, so two
                                    // timers never count down the same entry.
                                    if (temp.startTime != 0) {
                                        int seconds = remainingSeconds(temp.startTime);
                                        // A remainder of 0 means no restart, and the stored timer
                                        // is left as it is.
                                        if (seconds != 0) {
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }
                                            started = true;
                                            // Counts down the remaining milliseconds in 1000 ms
                                            // ticks and holds temp, so onFinish gets this same
                                            // entry. Storing the timer on temp lets the next bind
                                            // find it and cancel it.
                                            countDownTimer = new ActionCountDownTimer(seconds * 1000, 1000, temp);
                                            countDownTimer.setListener(ActionAdapter.this);
                                            countDownTimer.start();
                                            temp.timer = countDownTimer;
                                        }
                                    }

                                    // When status is null, the progress bar stands in for the label
                                    // until an outcome is stored.
                                    if (temp.status != null) {
                                        // A non-null status means the handler reported an outcome
                                        // or the countdown ran out.
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if (temp.statusMessage != null) {
                                            // "Timeout", as written by onFinish, is shown as a
                                            // resource string; any other message is shown as it
                                            // is. success turns the label green, failure or
                                            // timeout red, and any other status keeps the default
                                            // colour. With no statusMessage, the label keeps the
                                            // action's own text and colour.
                                            if (temp.statusMessage.equalsIgnoreCase("Timeout")) {
                                                holder.labelView.setText(holder.labelView.getContext().getResources().getString(q_2.u0));
                                            } else {
                                                holder.labelView.setText(temp.statusMessage);
                                            }
                                            if (temp.status.equalsIgnoreCase("success")) {
                                                holder.labelView.setTextColor(Color.GREEN);
                                            } else if (temp.status.equalsIgnoreCase("failure") || temp.status.equalsIgnoreCase("timeout")) {
                                                holder.labelView.setTextColor(Color.RED);
                                            }
                                        }

                                        // updateStoredAction is called with true, so it only
                                        // removes the matching entry and this new object is never
                                        // saved. After an outcome has been shown once, the next
                                        // bind finds no entry and shows the plain label.
                                        StoredAction storedActionObj = new StoredAction(message.getId(), message.getId(), name, label, clientName, false, null, null, 0L, started ? countDownTimer : null);

                                        Hashtable unprocessed = new Hashtable();
                                        unprocessed.put(message.getId(), storedActionObj);
                                        updateStoredAction(unprocessed, message, name, label, clientName, true);
                                    } else {
                                        // While the action is pending, the spinner takes the
                                        // label's place.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                    }
                                    // Only the first matching entry is used.
                                    break;
                                }
                                // Runs for each non-null table scanned before a match; the spinner
                                // was already hidden above.
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Storage is scanned again when clicked, not at bind time, because entries may
                    // have been added or removed since. Any matching entry means the action is
                    // still pending or its result has not been shown, so the tap does nothing.
                    holder.actionContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList storedActions2 = ActionStorage.getActions();
                            boolean shouldAddInner = true;
                            Hashtable innerHashtable;
                            if (storedActions2 != null && storedActions2.size() > 0) {
                                for (int i = 0; i < storedActions2.size(); i++) {
                                    innerHashtable = (Hashtable) storedActions2.get(i);
                                    if (innerHashtable != null) {
                                        StoredAction temp = (StoredAction) innerHashtable.get(message.getId());
                                        if (temp != null && temp.clientActionName.equals(clientName) && temp.label.equals(label) && temp.actionName.equals(name)) {
                                            shouldAddInner = false;
                                        }
                                    }
                                }
                            }
                            // getHandler() must be non-null because handleCustomAction is called on
                            // it. The client action name must also still be in
                            // getRegisteredActions(), which can differ from when bind filtered the
                            // list.
                            if (shouldAddInner && ZohoLiveChat.CustomActionRegistry.getHandler() != null && ZohoLiveChat.CustomActionRegistry.getRegisteredActions().contains(clientName)) {
                                // The new entry is in progress, has a null status and starts now,
                                // so a later bind shows the spinner and restarts the countdown
                                // with the time left.
                                StoredAction storedActionObj = new StoredAction(message.getId(), message.getId(), name, label, clientName, true, null, null, Clock.currentTimeMillis(), null);
                                // With nothing stored yet, a new list is started.
                                if (storedActions2 == null) {
                                    storedActions2 = new ArrayList();
                                }
                                Hashtable outerHashtable = new Hashtable();
                                outerHashtable.put(message.getId(), storedActionObj);
                                // Added as its own one-entry Hashtable keyed by message id, the
                                // layout that every scan in this adapter reads.
                                storedActions2.add(outerHashtable);
                                // Saved before the handler is called, so a handler that reports at
                                // once still finds this entry when updateStoredAction reads
                                // storage.
                                ActionStorage.saveActions(storedActions2);

                                // Create payload
                                final CustomActionPayload payload = new CustomActionPayload(null, name, label, clientName);
                                try {
                                    // Each callback passes to saveActionResult with "success" or
                                    // "failure"; a reason becomes the statusMessage shown in the
                                    // label, and without one the label keeps its text.
                                    ZohoLiveChat.CustomActionRegistry.getHandler().handleCustomAction(payload, new SalesIQCustomActionListener() {
                                        @Override
                                        public void onFailure() {
                                            saveActionResult(message, payload, "failure", null);
                                        }

                                        @Override
                                        public void onFailure(String reason) {
                                            saveActionResult(message, payload, "failure", reason);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            saveActionResult(message, payload, "success", null);
                                        }

                                        @Override
                                        public void onSuccess(String reason) {
                                            saveActionResult(message, payload, "success", reason);
                                        }
                                    });
                                    // Rebinds the rows so the tapped action picks up the entry
                                    // just saved and shows its spinner.
                                    if (actionAdapter != null) {
                                        actionAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // If the handler throws, the error is logged and the saved
                                    // in-progress entry stays, so later binds still show the
                                    // spinner and restart the countdown.
                                    LiveChatUtil.log(e);
                                }
                            }
                        }
                    });
                }

                // Only the last row hides its divider.
                if (position == getItemCount() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero actions.
            return actions == null ? 0 : actions.size();
        }

        @Override
        public void onTick(int count) {
        }

        /**
         * Called by a timer started in bindAction with the StoredAction it was built with; that
         * same object is changed and written back.
         */
        @Override
        public void onFinish(StoredAction finallyStoredAction) {
            // startTime is set to 0, so a later bind does not restart the countdown. status and
            // statusMessage then show the timeout outcome in red.
            finallyStoredAction.inProgress = false;
            finallyStoredAction.status = "timeout";
            finallyStoredAction.statusMessage = "Timeout";
            finallyStoredAction.startTime = 0L;

            Hashtable unprocessed = new Hashtable();
            // The entry is keyed by its own messageId, and replaceStoredAction looks up stored
            // entries by that same key.
            unprocessed.put(finallyStoredAction.messageId, finallyStoredAction);
            // If the entry is already gone, for example because its outcome was shown and removed,
            // nothing is replaced or saved.
            replaceStoredAction(unprocessed, finallyStoredAction);
            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        // Replaces the stored entry that matches the given action.
        private void replaceStoredAction(Hashtable actionStorageObject, StoredAction unprocessedStored) {
            // Only the first entry matching on messageId, clientActionName, label and actionName is
            // replaced. The new table is
            // appended to the end rather than put back in place. Nothing is saved when no entry
            // matches.
            ArrayList existingActionList = ActionStorage.getActions();
            // With nothing in storage, this method does nothing.
            if (existingActionList != null) {
                for (int i = 0; i < existingActionList.size(); i++) {
                    Hashtable stored = (Hashtable) existingActionList.get(i);
                    if (stored != null) {
                        StoredAction storedAction = (StoredAction) stored.get(unprocessedStored.messageId);
                        if (storedAction != null && storedAction.clientActionName.equals(unprocessedStored.clientActionName) && storedAction.label.equals(unprocessedStored.label) && storedAction.actionName.equals(unprocessedStored.actionName)) {
                            // Because the loop breaks right after, removing and appending here
                            // does not upset the index.
                            existingActionList.remove(i);
                            existingActionList.add(actionStorageObject);
                            ActionStorage.saveActions(existingActionList);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Builds a finished entry: not in progress, the given result as status, the reason as
         * statusMessage, and startTime 0 and no timer, so no countdown restarts. For example,
         * onFailure("Network down") stores status "failure" with that message, and the next bind
         * shows it in red.
         */
        private void saveActionResult(Message message, CustomActionPayload payload, String result, String reason) {

            StoredAction storedActionObj = new StoredAction(LiveChatUtil.getString(message.getId()), payload.id, payload.name, payload.label, payload.clientActionName, false, result, reason, 0L, null);

            Hashtable unprocessed = new Hashtable();
            unprocessed.put(LiveChatUtil.getString(message.getId()), storedActionObj);
            // false makes updateStoredAction put this entry in place of the pending one instead of
            // only removing it.
            updateStoredAction(unprocessed, message, payload.name, payload.label, payload.clientActionName, false);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * ActionStorage.getActions() must return a list here; a null list throws
         * NullPointerException from size().
         */
        private void updateStoredAction(Hashtable actionStorageObject, Message message, String name, String label, String clientName, boolean processedActionLoading) {
            ArrayList unprocessedActions = ActionStorage.getActions();
            Hashtable stored;
            // Removes only the first entry whose clientActionName, label and actionName match for
            // this message id. When
            // processedActionLoading is false, the given table is appended in its place. Storage
            // is saved only when a match is found.
            for (int i = 0; i < unprocessedActions.size(); i++) {
                // Entries are looked up by message.getId(), so only entries stored under that key
                // can match.
                stored = (Hashtable) unprocessedActions.get(i);
                if (stored != null) {
                    StoredAction temp = (StoredAction) stored.get(message.getId());
                    if (temp != null && temp.clientActionName.equals(clientName) && temp.label.equals(label) && temp.actionName.equals(name)) {
                        unprocessedActions.remove(i);
                        if (!processedActionLoading) {
                            unprocessedActions.add(actionStorageObject);
                        }
                        ActionStorage.saveActions(unprocessedActions);
                        return;
                    }
                }
            }
        }

        /**
         * Caches one action row's views; the action typeface is applied once, when the holder is
         * created.
         */
        class ActionViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout actionContainer;
            private TextView labelView;
            private View dividerView;
            private ProgressBar progressBar;

            ActionViewHolder(View itemView) {
                super(itemView);
                actionContainer = itemView.findViewById(n_2.v1);
                labelView = itemView.findViewById(n_2.r1);
                labelView.setTypeface(FontManager.getActionTypeface());
                dividerView = itemView.findViewById(n_2.t1);
                progressBar = itemView.findViewById(n_2.s1);
            }
        }
    }
}
