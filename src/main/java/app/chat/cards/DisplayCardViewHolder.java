/*
 * Renders a chat message that carries a display card: the message text, then a horizontal row of
 * card elements, each with its own vertical list of action buttons. bindMessage counts, for every
 * element, the actions that bindElement will keep and stores the largest count in maxActionCount,
 * then installs an ElementListAdapter. That adapter's bindElement filters the actions and creates
 * an ActionListAdapter per element, which also lands in the shared actionAdapter field. Every
 * action list reports maxActionCount rows, so shorter lists start with blank padding rows. Client
 * action clicks and their results are persisted through ActionStorage as a list of one-entry
 * tables keyed by message id, and an ActionCountDownTimer turns a pending click into a timeout.
 */
package app.chat.cards;

import common.Clock;
import ui.FontManager;

import listeners.AttachmentListener;

import ui.Dimens;

import images.ImageLoader;

import formatting.ChatInputState;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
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

import actions.ActionCountDownTimer;
import actions.ActionStorage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class represents the DisplayCard message holder in recyclerview
 */

public class DisplayCardViewHolder extends BaseMessageHolder{

    /**
     * Receives element image taps through onElementClicked, with the message and the element's
     * current adapter position.
     */
    private AttachmentListener cardListener;
    /**
     * Holds the ActionListAdapter most recently created by bindElement; each bindElement call
     * overwrites it, so saveActionResult and the click callbacks refresh whichever adapter was
     * bound last.
     */
    private ActionListAdapter actionAdapter;
    /**
     * Set by bindMessage; the action callbacks and onFinish call notifyDataSetChanged on it so
     * that every element, and with it every action list, is rebound.
     */
    private ElementListAdapter elementAdapter;
    private ConstraintLayout headerContainer;
    private LinearLayoutManager recyclerLayoutManager;
    private LinearLayoutManager actionsLayoutManager;
    private ConstraintLayout footerContainer;
    /**
     * Largest number of actions any element shows, as counted by bindMessage; each
     * ActionListAdapter returns it from getItemCount so all elements get the same number of action
     * rows. bindMessage raises it to the largest count it sees.
     */
    private int maxActionCount = 0;

    /**
     * The header and footer get the same rectangle background, in one resolved color with the
     * card's corner radius, and elements are laid out horizontally on the base holder's recycler
     * view.
     */
    public DisplayCardViewHolder(View itemView, ConstraintLayout layout, AttachmentListener listener) {
        super(itemView);
        setParentLayout(layout);
        cardListener = listener;
        headerContainer = itemView.findViewById(n_2.c3);
        headerContainer.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(headerContainer.getContext(), j_2.R0), getCornerRadius(), 0, 0));
        recyclerLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        getRecyclerView().setLayoutManager(recyclerLayoutManager);
        footerContainer = itemView.findViewById(n_2.I8);
        footerContainer.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(footerContainer.getContext(), j_2.R0), getCornerRadius(), 0, 0));
    }

    /**
     * The per-element count follows the same rule bindElement uses to drop actions, so the padding
     * lines up. Example: element A has a url action, a registered client action and an
     * unregistered one, so it counts 2; element B has one action, so maxActionCount is 2 and B's
     * list shows one blank row above its action.
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        ChatInputState.setMessageText(getMessageTextView(), message.getContent(), message, isOperatorMessage());
        // With no meta or no display card, the element list keeps the visibility it had before.
        if (message.getMeta()!=null && message.getMeta().getDisplayCard()!=null) {
            List<Message.Meta.DisplayCard.Element> elements = message.getMeta().getDisplayCard().getElements();
            if(elements != null && elements.size()>0) {
                for (int i = 0; i < elements.size(); i++) {
                    // The cast requires getActions to return an ArrayList; any other List type
                    // throws ClassCastException here.
                    ArrayList<Message.Meta.DisplayCard.Action> actions = (ArrayList<Message.Meta.DisplayCard.Action>) elements.get(i).getActions();
                    if (actions != null) {
                        int count = 0;
                        for (int j = 0; j < actions.size(); j++) {
                            Message.Meta.DisplayCard.Action action = actions.get(j);
                            // A non-client action always counts. A client action counts only when
                            // its name is in ZohoLiveChat.CustomActionRegistry.getRegisteredActions(), the same filter bindElement
                            // uses to remove actions.
                            if (!"client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) || ZohoLiveChat.CustomActionRegistry.getRegisteredActions().contains(action.getClientActionName())
                            ) {
                                count++;
                            }
                        }
                        if (maxActionCount < count)
                            maxActionCount = count;
                    }
                }
                // A new ElementListAdapter is made on every bind, so elements and their action
                // adapters are rebuilt each time the row is bound.
                getRecyclerView().setVisibility(View.VISIBLE);
                elementAdapter = new ElementListAdapter(elements, message);
                getRecyclerView().setAdapter(elementAdapter);
                elementAdapter.notifyDataSetChanged();
            } else{
                // A null or empty element list hides the element row entirely.
                getRecyclerView().setVisibility(View.GONE);
            }
        }
    }


    /**
     * Adapter to set the actions in a element
     */
    public class ActionListAdapter extends RecyclerView.Adapter implements LoaderTimerListener {
        /**
         * Action entries already filtered by bindElement; this list may be shorter than
         * maxActionCount, and the difference becomes padding rows.
         */
        private List actions;
        /**
         * Despite its name, bindElement passes the element id here; it becomes the id of every
         * stored action and payload.
         */
        private String messageId;
        /**
         * Its id keys the one-entry tables held in ActionStorage.
         */
        private Message message;
        /**
         * The countdown found on, or restarted for, a stored entry during bindAction; it is shared
         * by every row of this adapter and is used as the listener's source for onFinish.
         */
        private ActionCountDownTimer timer;

        ActionListAdapter(String messageId, List actions, Message message) {
            this.messageId = messageId;
            this.actions = actions;
            this.message = message;
        }

        /**
         * Records the handler's answer: builds a finished entry (inProgress false, start time 0,
         * no timer) carrying status and statusMessage, and swaps it in for the stored in-progress
         * entry of the same button. If no matching entry is stored, updateStoredAction saves
         * nothing.
         */
        private void saveActionResult(final Message message, final CustomActionPayload payload, String status, String statusMessage) {
            // payload.id is the element id, so the new entry matches the in-progress one on id,
            // name, label and client action name.
            final StoredAction storedAction = new StoredAction(LiveChatUtil.getString(message.getId()), payload.id, payload.name, payload.label, payload.clientActionName, false, status, statusMessage, 0L, null);
            Hashtable<String, StoredAction> actionStore = new Hashtable<>();
            actionStore.put(LiveChatUtil.getString(message.getId()), storedAction);
            updateStoredAction(actionStore, message, payload.id, payload.name, payload.label, payload.clientActionName, false);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * Finds the first stored table whose entry for this message id matches element id, client
         * action name, label and action name; removes it and, unless toRemove is set, appends
         * store at the end before saving. Later matches stay untouched, and with no match storage
         * is neither changed nor saved. The matched entry's fields must be non-null, since equals
         * is called on them.
         */
        private void updateStoredAction(Hashtable<String, StoredAction> store, Message message, String elementId, String action, String label, String clientActionName, boolean toRemove) {
            ArrayList<Hashtable<String, StoredAction>> storedActions = ActionStorage.getActions();
            for (int i = 0; i < storedActions.size(); i++) {
                Hashtable<String, StoredAction> actionhashTable = storedActions.get(i);
                if (actionhashTable != null) {
                    final StoredAction stored = actionhashTable.get(message.getId());
                    if (stored != null && stored.id.equals(elementId) && stored.clientActionName.equals(clientActionName) && stored.label.equals(label) && stored.actionName.equals(action)) {
                        // Removal by index is followed by an immediate return, so the shifted list
                        // is never iterated further.
                        storedActions.remove(i);
                        if(!toRemove) {
                          // The replacement goes to the end of the list, so entry order changes
                          // with each update.
                          storedActions.add(store);
                        }
                        ActionStorage.saveActions(storedActions);
                        return;
                    }
                }
            }
        }

        /**
         * Same match as updateStoredAction, but the fields come from oldAction and store is always
         * re-added; a null list or no match leaves storage unsaved.
         */
        private void replaceStoredAction(Hashtable<String, StoredAction> store, StoredAction oldAction) {
            ArrayList<Hashtable<String, StoredAction>> actions = ActionStorage.getActions();
            StoredAction action;
            if (actions != null) {
                for (int i = 0; i < actions.size(); i++) {
                    Hashtable<String, StoredAction> map = actions.get(i);
                    if (map != null) {
                        action = map.get(oldAction.messageId);
                        if (action != null && action.id.equals(oldAction.id) && action.clientActionName.equals(oldAction.clientActionName) && action.label.equals(oldAction.label) && action.actionName.equals(oldAction.actionName)) {
                            actions.remove(i);
                            actions.add(store);
                            ActionStorage.saveActions(actions);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Reads the timeout in milliseconds from the "timeout" preference, defaulting to 30000,
         * and returns it in whole seconds minus the whole seconds elapsed since startTime.
         * Example: with the default and a click 12.5 s ago, elapsed is 12 and the result is 18. A
         * start time of 0 or less gives 0.
         */
        public int getRemainingSeconds(long startTime) {
            int actionTimeout = (int) LiveChatUtil.getPreferences().getLong("timeout", (long)(30 * 1000)) / 1000;

            if (startTime <= 0)
                return 0;

            int elapsedTime = (int) ((Clock.currentTimeMillis() - startTime) / 1000);

            return actionTimeout - elapsedTime;
        }

        /**
         * Rows before maxActionCount - actions.size() are padding; later rows map to index pos
         * minus that offset. Example: maxActionCount 3 and one action give blank rows 0 and 1, and
         * row 2 binds actions.get(0). The padding check reads the holder's binding position while
         * the index uses pos.
         */
        public void bindAction(final ActionViewHolder holder, int pos) {
            try {
                long startTime = 0;

                if (holder.getBindingAdapterPosition() >= maxActionCount - actions.size()) {
                    int index = pos - (maxActionCount - actions.size());
                    final Message.Meta.DisplayCard.Action action = (Message.Meta.DisplayCard.Action) actions.get(index);
                    final String elementId = messageId;
                    final String actionLabel = action.getLabel();
                    final String name = action.getName();
                    // A recycled row may still show progress or a result color, so label, color
                    // and progress bar are reset before the action-specific state is applied.
                    holder.actionLabel.setText(actionLabel);
                    holder.actionLabel.setVisibility(View.VISIBLE);
                    holder.actionLabel.setTextColor(ColorUtils.resolveColor(holder.actionLabel.getContext(), j_2.a));
                    holder.actionProgress.setVisibility(View.GONE);

                    // A url action just opens its link through LiveChatUtil.handleUri; nothing is
                    // stored for it.
                    if ("url".equalsIgnoreCase(action.getType())) {
                        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LiveChatUtil.handleUri(v.getContext(), action.getLink());
                            }
                        });
                    } else if ("client_action".equalsIgnoreCase(action.getType())) {
                        // A stored entry matching this button restores its state: a pending click,
                        // or a result not yet shown.
                        final String clientActionName = action.getClientActionName();
                        ArrayList<Hashtable<String, StoredAction>> alreadyClickedActions = ActionStorage.getActions();
                        if (alreadyClickedActions != null && alreadyClickedActions.size() > 0) {
                            for (int i = 0; i < alreadyClickedActions.size(); i++) {
                                Hashtable<String, StoredAction> actionMap = alreadyClickedActions.get(i);
                                if (actionMap != null) {
                                    StoredAction stored = actionMap.get(message.getId());
                                    if (stored != null && stored.id.equals(elementId) && stored.clientActionName.equals(clientActionName) && stored.label.equals(actionLabel) && stored.actionName.equals(name)) {
                                        // The entry carries its timer and start time; a nonzero
                                        // start time marks a click whose countdown must be
                                        // resumed.
                                        timer = stored.timer;
                                        startTime = stored.startTime;
                                        boolean shouldUpdateExisting = false;
                                        // The old timer is cancelled before a new one starts for
                                        // the remaining time, so one countdown runs per entry; the
                                        // new timer is kept on the entry so onFinish receives that
                                        // entry. Example: 18 seconds left gives an 18000 ms timer
                                        // ticking every 1000 ms.
                                        if (startTime != 0) {
                                            int remainingSeconds = getRemainingSeconds(startTime);
                                            if (remainingSeconds != 0) {
                                                if (timer != null) {
                                                    timer.cancel();
                                                }
                                                shouldUpdateExisting = true;
                                                timer = new ActionCountDownTimer(remainingSeconds * 1000, 1000, stored);
                                                timer.setListener(this);
                                                timer.start();
                                                stored.timer = timer;
                                            } else {
                                                shouldUpdateExisting = false;
                                            }
                                        }

                                        // A status is set once the handler answered or the timer
                                        // ran out. "Timeout" is replaced by a localized string;
                                        // success turns the label green, failure or timeout red.
                                        // With a null statusMessage the original label stays in
                                        // its default color.
                                        if (stored.status != null) {
                                            holder.actionLabel.setVisibility(View.VISIBLE);
                                            if (stored.statusMessage != null) {
                                                if (stored.statusMessage.equalsIgnoreCase("Timeout")) {
                                                    holder.actionLabel.setText(holder.actionLabel.getContext().getResources().getString(q_2.u0));
                                                } else {
                                                    holder.actionLabel.setText(stored.statusMessage);
                                                }

                                                if (stored.status.equalsIgnoreCase("success")) {
                                                    holder.actionLabel.setTextColor(Color.GREEN);
                                                } else if (stored.status.equalsIgnoreCase("failure") || stored.status.equalsIgnoreCase("timeout")) {
                                                    holder.actionLabel.setTextColor(Color.RED);
                                                }
                                            }

                                            // The entry is then removed from storage because
                                            // toRemove is true, so the result shows on this bind
                                            // only and the next click on the button counts as new.
                                            StoredAction newActionResult = new StoredAction(message.getId(), elementId, name, actionLabel, clientActionName, false, null, null, 0, shouldUpdateExisting ? timer : null);
                                            Hashtable<String, StoredAction> newsActionStore = new Hashtable<>();
                                            newsActionStore.put(message.getId(), newActionResult);
                                            updateStoredAction(newsActionStore, message, elementId, name, actionLabel, clientActionName, true);
                                            // Only the first matching entry is applied.
                                            break;

                                        } else {
                                            // While stored.status is null, the button shows the
                                            // progress bar in place of its label.
                                            holder.actionProgress.setVisibility(View.VISIBLE);
                                            holder.actionLabel.setVisibility(View.GONE);
                                            break;
                                        }
                                    } else {
                                        // Each non-matching table hides the progress bar again; a
                                        // match breaks out of the loop first, so its state
                                        // survives.
                                        holder.actionProgress.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        // A click counts only when no stored entry matches this button, so a
                        // pending click or an unshown result blocks repeats until bindAction
                        // clears it.
                        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<Hashtable<String, StoredAction>> storedActions = ActionStorage.getActions();
                                boolean isNewAction = true;
                                if (storedActions != null && storedActions.size() > 0) {
                                    for (int i = 0; i < storedActions.size(); i++) {
                                        Hashtable<String, StoredAction> map = storedActions.get(i);
                                        if (map != null) {
                                            StoredAction oldAction = map.get(message.getId());
                                            if (oldAction != null && oldAction.id.equals(elementId) && oldAction.clientActionName.equals(clientActionName) && oldAction.label.equals(actionLabel) && oldAction.actionName.equals(name)) {
                                                isNewAction = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (isNewAction) {
                                    // With no handler from ZohoLiveChat.CustomActionRegistry.getHandler(), the click is
                                    // ignored and nothing is stored.
                                    if (ZohoLiveChat.CustomActionRegistry.getHandler() != null) {
                                        // The new entry is in progress, has no status and starts
                                        // its clock now, so a rebind shows the progress bar and
                                        // starts the countdown from this time.
                                        final StoredAction newAction = new StoredAction(message.getId(), elementId, name, actionLabel, clientActionName, true, null, null, Clock.currentTimeMillis(), null);

                                        // The list just read is reused; a null list becomes a new
                                        // one so the first click can be stored.
                                        ArrayList<Hashtable<String, StoredAction>> storeActions = storedActions;
                                        if (storeActions == null) {
                                            storeActions = new ArrayList<>();
                                        }
                                        Hashtable<String, StoredAction> actionStore = new Hashtable<>();
                                        actionStore.put(message.getId(), newAction);
                                        storeActions.add(actionStore);
                                        ActionStorage.saveActions(storeActions);
                                        final CustomActionPayload payload = new CustomActionPayload(elementId, name, actionLabel, clientActionName);
                                        try {
                                            // The handler answers through one of four callbacks;
                                            // each stores the status through saveActionResult,
                                            // replacing the in-progress entry, then refreshes both
                                            // adapters. If the call throws, the exception is
                                            // logged and the in-progress entry stays stored.
                                            ZohoLiveChat.CustomActionRegistry.getHandler().handleCustomAction(payload, new SalesIQCustomActionListener() {
                                                @Override
                                                public void onSuccess() {
                                                    saveActionResult(message, payload, "success", null);
                                                    actionAdapter.notifyDataSetChanged();
                                                    elementAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFailure() {
                                                    saveActionResult(message, payload, "failure", null);
                                                    actionAdapter.notifyDataSetChanged();
                                                    elementAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onSuccess(String statusMessage) {
                                                    saveActionResult(message, payload, "success", statusMessage);
                                                    actionAdapter.notifyDataSetChanged();
                                                    elementAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFailure(String statusMessage) {
                                                    saveActionResult(message, payload, "failure", statusMessage);
                                                    actionAdapter.notifyDataSetChanged();
                                                    elementAdapter.notifyDataSetChanged();
                                                }

                                            });
                                            // Rebinding the elements right after handing off the
                                            // click makes the new entry show as a progress bar and
                                            // starts its countdown in bindAction.
                                            elementAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            LiveChatUtil.log(e);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    // The last row drops its divider; every other row shows one.
                    if (pos == getItemCount() - 1) {
                        holder.divider.setVisibility(View.GONE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A padding row is blank and takes no clicks, whatever the recycled row showed before.
                    holder.actionLabel.setText(null);
                    holder.actionProgress.setVisibility(View.GONE);
                    holder.actionLayout.setOnClickListener(null);
                    holder.divider.setVisibility(View.GONE);
                    // Padding rows take the card background color so they blend into the element.
                    holder.actionLayout.setBackgroundColor(ColorUtils.resolveColor(holder.actionLayout.getContext(), j_2.R0));

                }

            } catch (Exception e) {
                // Any failure while binding is logged, and the row keeps whatever state was set
                // before the exception.
                LiveChatUtil.log(e);
            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed only for layout parameters; RecyclerView attaches the view
            // itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(o_2.M0, parent, false);
            return new ActionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Returning maxActionCount rather than actions.size() is what creates the padding
            // rows; a null list gives no rows.
            if (actions == null) {
                return 0;
            }
            return maxActionCount;
        }

        @Override
        public void onTick(int secondes) {

        }

        /**
         * Marks the entry as timed out and clears its start time, so a later bind shows "Timeout"
         * instead of restarting a countdown. The entry is keyed by stored.messageId, and the replacement
         * matches the entry with the same fields.
         */
        @Override
        public void onFinish(StoredAction stored) {
            stored.inProgress = false;
            stored.status = "timeout";
            stored.statusMessage = "Timeout";
            stored.startTime = 0;
            Hashtable<String, StoredAction> actionStore = new Hashtable<>();
            actionStore.put(stored.messageId, stored);
            replaceStoredAction(actionStore, stored);
            // Rebinding the elements lets bindAction show the timeout on the button and then clear
            // the entry.
            elementAdapter.notifyDataSetChanged();
        }

        /**
         * Holds the views of one action row; the label gets the title typeface once at creation.
         */
        class ActionViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout actionLayout;
            private TextView actionLabel;
            private View divider;
            private ProgressBar actionProgress;

            ActionViewHolder(View itemView) {
                super(itemView);
                actionLayout = itemView.findViewById(n_2.v1);

                actionLabel = itemView.findViewById(n_2.r1);
                actionLabel.setTypeface(FontManager.getTitleTypeface());
                divider = itemView.findViewById(n_2.t1);
                actionProgress = itemView.findViewById(n_2.s1);
            }

        }
    }

    /**
     * Adapter to set the elements in a displayCard message
     */
    public class ElementListAdapter extends RecyclerView.Adapter {
        /**
         * Raw list of display card elements shown by this adapter.
         */
        private final List elements;
        /**
         * Passed to each ActionListAdapter and to subtitle formatting.
         */
        private final Message message;

        ElementListAdapter(List elements, Message message) {
            this.elements = elements;
            this.message = message;
        }

        /**
         * Sizes the avatar column, fills the element, and strips client actions that are not in
         * ZohoLiveChat.CustomActionRegistry.getRegisteredActions().
         */
        public void bindElement(final ElementViewHolder holder, final int pos) {
            // Only the row at layout position 0 shows the avatar column, 52 dp wide when operator
            // images are shown and the start margin otherwise; later elements hide it so cards sit
            // edge to edge.
            if (holder.getLayoutPosition() == 0) {
                ViewGroup.LayoutParams layoutParams = holder.avatarContainer.getLayoutParams();
                if (LiveChatUtil.canShowOperatorImageInChat()) {
                    layoutParams.width = FontManager.dpToPx(52);
                } else {
                    layoutParams.width = getStartMargin();
                }
                holder.avatarContainer.setLayoutParams(layoutParams);
                holder.avatarContainer.setVisibility(View.VISIBLE);

            } else {
                holder.avatarContainer.setVisibility(View.GONE);
            }
            // Images load only when the element has one.
            Message.Meta.DisplayCard.Element element = (Message.Meta.DisplayCard.Element) elements.get(pos);
            if (element.getImage() != null) {
                ImageLoader.loadImage(holder.elementImage, element.getImage());
            }
            holder.elementTitle.setText(element.getTitle());
            // Subtitle text goes through the same message formatting as chat text.
            ChatInputState.setMessageText(holder.elementSubtitle, element.getSubTitle(), message, true, false, true);
            final List<Message.Meta.DisplayCard.Action> actions = element.getActions();
            if (actions != null) {
                // Iterating from the end means removing an entry never shifts one that has not
                // been visited yet; a removed action disappears from the element's own list.
                for (int i = actions.size() - 1; i >= 0; i--) {
                    final Message.Meta.DisplayCard.Action action = actions.get(i);
                    if (action != null && "client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType()))) {
                        if (!ZohoLiveChat.CustomActionRegistry.getRegisteredActions().contains(action.getClientActionName())) {
                            actions.remove(action);
                        }
                    }
                }
                // Each element with actions gets a new vertical layout manager and
                // ActionListAdapter, which also replace the shared actionsLayoutManager and
                // actionAdapter fields.
                if (actions.size() > 0) {
                    actionsLayoutManager = new LinearLayoutManager(holder.elementActions.getContext());
                    holder.elementActions.setLayoutManager(actionsLayoutManager);
                    actionAdapter = new DisplayCardViewHolder.ActionListAdapter(element.getId(), actions, message);
                    holder.elementActions.setAdapter(actionAdapter);
                }
            }
            // The listener reads the binding position at tap time, so it reports the element's
            // current position rather than the one at bind time.
            holder.elementImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardListener.onElementClicked(message, holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public ElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(o_2.U, parent, false);
            ElementViewHolder holder = new ElementViewHolder(itemView);
            // Setting the movement method once at creation makes links in every subtitle tappable.
            holder.elementSubtitle.setMovementMethod(LinkMovementMethod.getInstance());
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindElement((ElementViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null element list gives no rows.
            if (elements == null) {
                return 0;
            }
            return elements.size();
        }

        class ElementViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout elementLayout;
            private LinearLayout avatarContainer;
            private TextView elementTitle, elementSubtitle;
            private ImageView elementImage;
            private RecyclerView elementActions;


            /**
             * Card width is display width minus horizontal margin and avatar width (52 dp with
             * operator images, 16 dp without); with 1080, 96 and 104 it is 880. An 8 dp right
             * margin separates cards, and the action list's background is tinted with SRC_ATOP.
             */
            ElementViewHolder(View itemView) {
                super(itemView);
                elementLayout = itemView.findViewById(n_2.S1);
                int avatarWidth = LiveChatUtil.canShowOperatorImageInChat() ? Dimens.dpToPx(52) : Dimens.dpToPx(16);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getDisplayWidth() - (getHorizontalMargin() + avatarWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, FontManager.dpToPx(8), 0);
                elementLayout.setLayoutParams(layoutParams);
                elementLayout.setBackground(ColorUtils.createBackground(GradientDrawable.RECTANGLE, ColorUtils.resolveColor(elementLayout.getContext(), j_2.R0), getCornerRadius(), 0, 0));
                avatarContainer = itemView.findViewById(n_2.D);
                elementImage = itemView.findViewById(n_2.P1);
                elementTitle = itemView.findViewById(n_2.W2);
                elementTitle.setTypeface(FontManager.getTitleTypeface());
                elementSubtitle = itemView.findViewById(n_2.T2);
                elementSubtitle.setTypeface(FontManager.getSubtitleTypeface());
                elementActions = itemView.findViewById(n_2.u1);
                elementActions.getBackground().setColorFilter(ColorUtils.resolveColor(elementActions.getContext(), j_2.J), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }


}
