/*
 * Binds a chat message with an audio attachment into a list row, switching between a state area
 * (upload, download or failure icon with a progress ring) and a player area with a play button and
 * seek bar. bindMessage first styles the row by direction and by whether a comment is present,
 * then picks a state: a playable local file, a transfer in progress, a download prompt, or failed
 * or uploading. Playback and saved positions live in AttachmentDownloadUtils and AudioPlayerUtils,
 * keyed by the attachment's download url, and a listener registered on each bind feeds progress
 * back into the row. The chat and message fields are replaced on every bind and read by the click
 * handlers, so the handlers act on the latest bound message.
 */
package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;

import helpers.FileSizeFormatter;

import helpers.ShapeUtils;

import results.VoidResult;

import listeners.ChatActionListener;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorIds;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.utils.AttachmentDownloadUtils;
import com.zoho.livechat.android.utils.AudioPlayerUtils;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.UploadManager;

import java.io.File;

/**
 * View references are looked up once in the constructor and restyled on each bind, because a
 * recycled holder may show a message with a different direction, comment or transfer state.
 */
public class AudioMessageViewHolder extends BaseMessageHolder {

    private MobilistenTextView timeText;
    public AppCompatImageView fileIcon;
    private MobilistenTextView titleView;
    private RelativeLayout downloadLayout, playerLayout, actionContainer;
    private LinearLayout contentLayout;
    private CircularProgressView progressView;
    private ImageView stateIcon, playIcon;
    private SeekBar seekBar;
    private TextView durationText;
    private ConstraintLayout timeLayout;
    /**
     * Set by bindMessage and null until the first bind; onAttachmentClick reads it when a tap
     * happens, not when the listener is attached.
     */
    private SalesIQChat chat;
    /**
     * Latest bound message, shared by updateUploadProgress, onAttachmentClick and the completion
     * callback of onDownloadRequest.
     */
    private Message message;

    /**
     * Typefaces are set here and not in bindMessage because they do not depend on the message.
     */
    public AudioMessageViewHolder(View itemView, ConstraintLayout contentView, AttachmentListener attachmentListener, ChatActionListener messageActionListener) {
        super(itemView, attachmentListener);
        setParentLayout(contentView);
        setActionListener(messageActionListener);
        titleView = itemView.findViewById(ViewIds.audioTitle);
        contentLayout = itemView.findViewById(ViewIds.audioContent);
        playIcon = itemView.findViewById(ViewIds.audioPlayIcon);
        actionContainer = itemView.findViewById(ViewIds.audioActionContainer);
        downloadLayout = itemView.findViewById(ViewIds.audioDownloadLayout);
        playerLayout = itemView.findViewById(ViewIds.audioPlayerLayout);
        progressView = itemView.findViewById(ViewIds.audioProgress);
        stateIcon = itemView.findViewById(ViewIds.audioStateIcon);
        seekBar = itemView.findViewById(ViewIds.audioSeekBar);
        durationText = itemView.findViewById(ViewIds.audioDuration);
        durationText.setTypeface(FontManager.getDurationTypeface());
        timeLayout = itemView.findViewById(ViewIds.audioTimeLayout);
        timeText = itemView.findViewById(ViewIds.audioTime);
        timeText.setTypeface(FontManager.getTimeTypeface());
        fileIcon = itemView.findViewById(ViewIds.audioFileIcon);
        // Taps on the download area go through onAttachmentClick; each bind sets the listener
        // again and clears it once a local file is playable.
        downloadLayout.setOnClickListener(view -> onAttachmentClick(attachmentListener, view));
    }

    /**
     * Acts only after a bind. A failed status switches to the failed layout and an uploading
     * status to the indeterminate ring. Any other status leaves the layout as bindMessage set it.
     */
    @Override
    public void bindMessageStatus(Message message, boolean shouldShowStatus, ImageView statusImage) {
        if (isBound()) {
            // The statusImage argument is ignored; the file icon is passed instead, but only when
            // the bound message has no comment.
            super.bindMessageStatus(message, shouldShowStatus, getMessage().getComment() == null ? fileIcon : null);
            if (Message.MessageStatus.isFailed(message.getStatus())) {
                showFailed();
            } else if (message.getStatus() == Message.MessageStatus.Uploading) {
                showUploading();
            }
        }
    }

    /**
     * Applies a value only if four things hold: the message is uploading or UploadManager still
     * tracks the id, the id matches the bound message (the holder may have been rebound to another
     * message), the row still has an adapter position, and progress is not negative. A value of
     * -1, for example, is ignored.
     */
    public void updateUploadProgress(String messageId, int progress) {
        if ((message.getStatus() == Message.MessageStatus.Uploading || UploadManager.getInstance().isInProgress(messageId)) && message.getId().equals(messageId) && getBindingAdapterPosition() != RecyclerView.NO_POSITION && progress > -1) {
            // The first real value turns the spinning ring that showUploading started into a fixed
            // ring. Later values only move its progress.
            if (progressView.isIndeterminate()) {
                progressView.stopAnimation();
                progressView.setIndeterminate(false);
            }
            progressView.setProgress(progress);
        }
    }

    /**
     * Shows the state area with the progress ring spinning until updateUploadProgress sends a real
     * value. The download icon is tinted by direction.
     */
    private void showUploading() {
        downloadLayout.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        if (isOutgoing()) {
            stateIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.download, ColorUtils.resolveColor(getContext(), ColorIds.audioTintOutgoing)));
        } else {
            stateIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.download, ColorUtils.resolveColor(getContext(), ColorIds.audioTintIncoming)));
        }
        if (!progressView.isIndeterminate()) {
            progressView.setIndeterminate(true);
        }
    }

    /**
     * Hides the file icon, the sender and the ring, and shows the failed icon in place of the
     * player. The state area keeps its click listener, so a tap still reaches onAttachmentClick.
     */
    private void showFailed() {
        fileIcon.setVisibility(View.GONE);
        getSenderView().setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        stateIcon.setImageResource(DrawableIds.uploadFailed);
    }


    @Override
    public MobilistenTextView getTitleView() {
        return titleView;
    }

    @Override
    public MobilistenTextView getTimeView() {
        return timeText;
    }

    /**
     * Messages without an attachment get only the base binding; the audio views keep whatever a
     * previous bind left in them.
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        this.message = message;
        this.chat = chat;
        if (message.getAttachment() != null) {
            if (isOutgoing()) {
                getSenderView().setVisibility(View.GONE);
            } else {
                getSenderView().setVisibility(View.VISIBLE);
                bindSender(message);
            }
            // Clears the bar so a recycled row does not show the previous clip's position before
            // the stored progress is read back below.
            seekBar.setProgress(0);
            // The download url is also the key for playback and download state.
            String url = AttachmentMessageViewHolder.buildDownloadUrl(chat, message.getAttachment());
            String clientTime = message.getFormattedClientTime();
            // With a comment, the time row is hidden and the comment bubble carries the time, so
            // padding is equal on all four sides. Without one, the bottom padding is 0 because the
            // time row sits below the content.
            if (message.getHasComment()) {
                timeLayout.setVisibility(View.GONE);
                contentLayout.setPadding(getBubblePadding(), getBubblePadding(), getBubblePadding(), getBubblePadding());
                bindComment(message);
                if (isOutgoing()) {
                    progressView.setColor(ColorUtils.resolveColor(getContext(), ColorIds.audioTintOutgoingComment));
                    stateIcon.setColorFilter(ColorUtils.resolveColor(getContext(), ColorIds.audioTintOutgoingComment));
                    seekBar.getProgressDrawable().setColorFilter(ColorUtils.resolveColor(getContext(), ColorIds.seekBarOutgoingComment), PorterDuff.Mode.SRC_IN);
                    actionContainer.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(getContext(), ColorIds.playerBackgroundOutgoingComment)));
                    getCommentView().setTextColor(ColorUtils.resolveColor(getContext(), android.R.attr.textColorPrimary));
                    durationText.setTextColor(ColorUtils.resolveColor(getContext(), ColorIds.durationOutgoingComment));
                    seekBar.getThumb().setTint(ColorUtils.resolveColor(getContext(), ColorIds.thumbOutgoingComment));
                } else {
                    progressView.setColor(ColorUtils.resolveColor(getContext(), ColorIds.audioTintIncomingComment));
                    stateIcon.setColorFilter(ColorUtils.resolveColor(getContext(), ColorIds.audioTintIncomingComment));
                    seekBar.getProgressDrawable().setColorFilter(ColorUtils.resolveColor(getContext(), ColorIds.seekBarIncomingComment), PorterDuff.Mode.SRC_IN);
                    actionContainer.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(getContext(), ColorIds.playerBackgroundIncomingComment)));
                    getCommentView().setTextColor(ColorUtils.resolveColor(getContext(), ColorIds.commentTextIncoming));
                    durationText.setTextColor(ColorUtils.resolveColor(getContext(), ColorIds.durationIncomingComment));
                    seekBar.getThumb().setTint(ColorUtils.resolveColor(getContext(), ColorIds.thumbIncomingComment));
                }
                // The sender visibility is set again after the comment is bound, with the same
                // rule as above.
                if (isOutgoing()) {
                    getSenderView().setVisibility(View.GONE);
                } else {
                    getSenderView().setVisibility(View.VISIBLE);
                    bindSender(message);
                }
                // The file icon shows only without a comment.
                fileIcon.setVisibility(View.GONE);
                ShapeUtils.applyRoundedBackground(contentLayout, null, getBubblePadding(), ColorUtils.resolveColor(getContext(), ColorIds.commentBubbleBackground));
            } else {
                // Clears the rounded bubble background that a comment bind may have left on this
                // recycled row, and resets the header and sender backgrounds.
                contentLayout.setBackground(null);
                timeLayout.setVisibility(View.VISIBLE);
                ShapeUtils.resetBackground(getHeaderView());
                ShapeUtils.resetBackground(getSenderView());
                contentLayout.setPadding(getBubblePadding(), getBubblePadding(), getBubblePadding(), 0);
                timeText.setText(clientTime);
                if (isOutgoing()) {
                    progressView.setColor(ColorUtils.resolveColor(getContext(), ColorIds.audioTintOutgoing));
                    stateIcon.setColorFilter(ColorUtils.resolveColor(getContext(), ColorIds.audioTintOutgoing));
                    seekBar.getProgressDrawable().setColorFilter(ColorUtils.resolveColor(getContext(), ColorIds.seekBarOutgoing), PorterDuff.Mode.SRC_IN);
                    actionContainer.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(getContext(), ColorIds.playerBackgroundOutgoing)));
                    timeText.setTextColor(ColorUtils.resolveColor(getContext(), ColorIds.timeTextOutgoing));
                    durationText.setTextColor(ColorUtils.resolveColor(getContext(), ColorIds.durationOutgoing));
                    seekBar.getThumb().setTint(ColorUtils.resolveColor(getContext(), ColorIds.thumbOutgoing));
                } else {
                    progressView.setColor(ColorUtils.resolveColor(getContext(), ColorIds.audioTintIncoming));
                    stateIcon.setColorFilter(ColorUtils.resolveColor(getContext(), ColorIds.audioTintIncoming));
                    seekBar.getProgressDrawable().setColorFilter(ColorUtils.resolveColor(getContext(), ColorIds.seekBarIncoming), PorterDuff.Mode.SRC_IN);
                    actionContainer.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(getContext(), ColorIds.playerBackgroundIncoming)));
                    timeText.setTextColor(ColorUtils.resolveColor(getContext(), ColorIds.timeTextIncoming));
                    durationText.setTextColor(ColorUtils.resolveColor(getContext(), ColorIds.durationIncoming));
                    seekBar.getThumb().setTint(ColorUtils.resolveColor(getContext(), ColorIds.thumbIncoming));
                }
                // Incoming audio without a comment shows the file icon next to the sender.
                if (isOutgoing()) {
                    fileIcon.setVisibility(View.GONE);
                } else {
                    fileIcon.setVisibility(View.VISIBLE);
                    bindSender(message);
                }
            }

            // The listener is set again because a previous bind that reached the playable branch
            // set it to null.
            downloadLayout.setOnClickListener(view -> onAttachmentClick(getAttachmentListener(), view));
            // A sent or read message is already on the server, so the row offers playback or
            // download. Any other status means this device is still uploading it or the upload
            // failed.
            if (message.getStatus() == Message.MessageStatus.Sent || Boolean.TRUE.equals(message.isRead())) {
                // Stays null when the message has no extras or no local path, which sends the row
                // to the download or transfer branch.
                File file = null;
                if (message.getExtras() != null && message.getExtras().getLocalFilePath() != null) {
                    file = new File(message.getExtras().getLocalFilePath());
                }
                // The local copy counts as playable only when it exists and holds at least the
                // attachment's size. A partial file of 500 bytes for a 1000 byte attachment goes
                // to the download branch instead.
                if (file != null && file.exists() && message.getAttachment() != null && message.getExtras().getLocalFileSize() >= message.getAttachment().getSize()) {
                    downloadLayout.setVisibility(View.GONE);
                    playerLayout.setVisibility(View.VISIBLE);
                    setSeekTouchEnabled(true);
                    // A url that is not idle is playing, so the button shows pause.
                    if (AttachmentDownloadUtils.isIdle(url)) {
                        playIcon.setImageDrawable(getPlayIcon(isOutgoing(), message.getHasComment()));
                    } else {
                        playIcon.setImageDrawable(getPauseIcon(isOutgoing(), message.getHasComment()));
                    }
                    // The bar's maximum is the stored media duration, in the same units as the
                    // positions that formatDuration divides by 1000. A duration string that is not
                    // numeric makes parseInt throw.
                    seekBar.setMax(Integer.parseInt(LiveChatUtil.getString(message.getExtras().getMediaDuration())));
                    // Reads the position saved for this url, so a row that scrolls back into view
                    // resumes where playback was. A position of 0 shows the full duration text
                    // instead of an elapsed time.
                    int progress = AudioPlayerUtils.getProgress(url);
                    seekBar.setProgress(0);
                    if (progress != 0) {
                        seekBar.setProgress(progress);
                        durationText.setText(formatDuration("" + progress));
                    } else {
                        durationText.setText(message.getExtras().getMediaDurationText());
                    }
                    // Ties the player's progress callbacks for this url to this holder. The
                    // message captured here is used to format the text when progress returns to 0.
                    AudioPlayerUtils.registerListener(url, (prog, isChange) -> onPlaybackProgress(message, prog, isChange));

                    // A copy is needed because file is reassigned above and so cannot be captured
                    // by the listeners.
                    File finalFile = file;
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only drags count. The setProgress calls from onPlaybackProgress also
                            // fire this method, and acting on them would feed the player's own
                            // position back to it.
                            if (fromUser) {
                                AudioPlayerUtils.setProgress(url, progress);
                                if (progress != 0) {
                                    durationText.setText(formatDuration("" + progress));
                                } else {
                                    durationText.setText(message.getExtras().getMediaDurationText());
                                }
                                // A drag on a stopped clip starts playback at the dragged
                                // position. During playback only the saved position is updated.
                                if (AttachmentDownloadUtils.isIdle(url)) {
                                    AttachmentDownloadUtils.togglePlayback(message.getId(), url, Uri.fromFile(finalFile), progress);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // Once the file is local, only the player button handles taps.
                    downloadLayout.setOnClickListener(null);
                    actionContainer.setOnClickListener(view -> onLocalFileClick(url, message, finalFile, view));
                } else {
                    // Before download, the duration slot shows the file size, and dragging the bar
                    // is blocked.
                    durationText.setText(FileSizeFormatter.format(message.getAttachment().getSize()));
                    setSeekTouchEnabled(false);
                    // While UploadManager tracks this id, the row shows a spinning ring and the
                    // player button has no click listener, so a tap does nothing until the
                    // transfer ends.
                    boolean isQueued = UploadManager.getInstance().isInProgress(message.getId());
                    if (isQueued) {
                        downloadLayout.setVisibility(View.VISIBLE);
                        playerLayout.setVisibility(View.GONE);
                        if (isOutgoing()) {
                            stateIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.download, ColorUtils.resolveColor(getContext(), ColorIds.audioTintOutgoing)));
                        } else if (message.getHasComment()) {
                            stateIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.download, ColorUtils.resolveColor(getContext(), ColorIds.downloadIconIncomingComment)));
                        } else {
                            stateIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.download, ColorUtils.resolveColor(getContext(), ColorIds.audioTintIncoming)));
                        }
                        progressView.setVisibility(View.VISIBLE);
                        if (!progressView.isIndeterminate()) {
                            progressView.setIndeterminate(true);
                        }
                        actionContainer.setOnClickListener(null);
                    } else {
                        // No transfer is running, so the player area shows a download icon and a
                        // tap queues the download.
                        downloadLayout.setVisibility(View.GONE);
                        playerLayout.setVisibility(View.VISIBLE);
                        playIcon.setImageDrawable(getDownloadIcon(isOutgoing(), message.getHasComment()));
                        actionContainer.setOnClickListener(view -> onDownloadRequest(message, url, chat, view));
                    }
                }
            } else {
                // Before the message is sent or read, the text shows the stored duration and the
                // bar is locked. The status decides between the failed and uploading layouts.
                durationText.setText(message.getExtras().getMediaDurationText());
                setSeekTouchEnabled(false);
                if (Message.MessageStatus.isFailed(message.getStatus())) {
                    showFailed();
                } else {
                    showUploading();
                }
            }
        }
    }

    /**
     * Turns a millisecond count in a string into minutes and zero-padded seconds: "75000" gives 75
     * seconds and so "1:15", and "5000" gives "0:05". Minutes do not roll into hours, so "3725000"
     * gives "62:05". Null gives null, and text that is not a number makes Long.valueOf throw.
     */
    private static String formatDuration(String durationStr) {
        String text = null;
        if (durationStr != null) {
            long duration = Long.valueOf(durationStr) / 1000;
            long minutes = duration / 60;
            long seconds = duration % 60;

            text = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        }

        return text;
    }

    /**
     * Callback for handleAttachmentAction. A true result rebinds the row with the message passed
     * back, so the new status is shown.
     */
    private VoidResult onSendConfirmed(Boolean res, Message message) {
        if (res)
            bindMessage(chat, message);
        return VoidResult.INSTANCE;
    }

    /**
     * Hands the current fields and the state icon to the base class. The listener comes from
     * whoever attached this handler, and the view is not used.
     */
    private void onAttachmentClick(AttachmentListener attachmentListener, View view) {
        handleAttachmentAction(chat, message, stateIcon, attachmentListener, this::onSendConfirmed);
    }

    /**
     * Expects the row's context to be a ChatActivity. It updates nothing once the activity is no
     * longer live or the row has lost its adapter position, because the holder may be detached or
     * reused. isChange true shows pause and false shows play.
     */
    private void onPlaybackProgress(Message message, int progress, boolean isChange) {
        ChatActivity chatActivity = (ChatActivity) itemView.getContext();
        // The null check guards the context before LiveChatUtil.isActivityLive is called.
        if (chatActivity != null && LiveChatUtil.isActivityLive(chatActivity)) {
            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                seekBar.setProgress(progress);
                if (progress != 0) {
                    durationText.setText(formatDuration(progress + ""));
                } else {
                    durationText.setText(message.getExtras().getMediaDurationText());
                }
                if (isChange) {
                    playIcon.setImageDrawable(getPauseIcon(isOutgoing(), message.getHasComment()));
                } else {
                    playIcon.setImageDrawable(getPlayIcon(isOutgoing(), message.getHasComment()));
                }
            }
        }
    }

    /**
     * Another clip may be current. In that case its player gets one callback with its saved
     * position and true, and that position is stored again before this clip is toggled. An idle
     * clip is toggled with -1 instead of a position. A playing one is toggled with the bar's
     * position, so that position is handed over when it stops.
     */
    private void onLocalFileClick(String url, Message message, File finalFile, View view) {
        String playingUrl = AttachmentDownloadUtils.getCurrentAudioUrl();
        if (playingUrl != null && !playingUrl.equals(url)) {
            AudioPlayerUtils.AudioPlayer audioPlayer = AudioPlayerUtils.getPlayer(playingUrl);
            if (audioPlayer != null) {
                audioPlayer.onProgress(AudioPlayerUtils.getProgress(playingUrl), true);
                AudioPlayerUtils.setProgress(playingUrl, AudioPlayerUtils.getProgress(playingUrl));
            }
        }
        if (AttachmentDownloadUtils.isIdle(url)) {
            playIcon.setImageDrawable(getPauseIcon(isOutgoing(), message.getHasComment()));
            AttachmentDownloadUtils.togglePlayback(message.getId(), url, Uri.fromFile(finalFile), -1);
        } else {
            playIcon.setImageDrawable(getPlayIcon(isOutgoing(), message.getHasComment()));
            AttachmentDownloadUtils.togglePlayback(message.getId(), url, Uri.fromFile(finalFile), seekBar.getProgress());
        }
    }

    /**
     * The completion callback rebinds on the UI thread with this.message, which is the message
     * bound when the download ends. The layout set right after queueing holds only until the
     * immediate rebind, which sets both areas' visibility again from the file and transfer state.
     */
    private void onDownloadRequest(Message message, String url, SalesIQChat chat, View view) {
        AttachmentMessageViewHolder.queueDownload(message, url, message.getAttachment(), () -> itemView.post(() -> bindMessage(chat, this.message)));
        downloadLayout.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.GONE);
        stateIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.download, Color.WHITE));
        progressView.setVisibility(View.VISIBLE);
        bindMessage(chat, message);
    }

    /**
     * Passes false to the parent scroll callback on press and true on release or cancel, so the
     * list does not take over a horizontal drag. Returning false leaves the event to the seek bar
     * itself.
     */
    private boolean onSeekTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParentScrollCallback().invoke(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParentScrollCallback().invoke(true);
        }
        return false;
    }

    /**
     * Each call replaces the touch listener, so a recycled row never keeps the drag behavior of
     * its previous message.
     */
    private void setSeekTouchEnabled(boolean enabled) {
        if (enabled) {
            seekBar.setOnTouchListener((view, motionEvent) -> onSeekTouch(view, motionEvent));
        } else {
            seekBar.setOnTouchListener((view, motionEvent) -> ignoreTouch(view, motionEvent));
        }
    }

    // Consuming the touch keeps the seek bar from being dragged.
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * The play and pause icons share one tint, chosen by getTintRes.
     */
    private Drawable getPlayIcon(boolean outGoingMessage, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.audioPlay, ColorUtils.resolveColor(getContext(), getTintRes(outGoingMessage, hasComment)));
    }

    private Drawable getPauseIcon(boolean outGoingMessage, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.audioPause, ColorUtils.resolveColor(getContext(), getTintRes(outGoingMessage, hasComment)));
    }

    /**
     * Picks one of four tints by direction and comment. An outgoing message with a comment gets
     * audioTintOutgoingComment, and an incoming one without a comment gets audioTintIncoming.
     */
    private static int getTintRes(boolean outGoing, boolean hasComment) {
        return outGoing ? hasComment ? ColorIds.audioTintOutgoingComment : ColorIds.audioTintOutgoing : hasComment ? ColorIds.audioTintIncomingComment : ColorIds.audioTintIncoming;
    }
}
