package app.chat.cards;

import ui.FontManager;

import listeners.AttachmentListener;

import results.VoidResult;

import api.ApiUrls;

import helpers.FileSizeFormatter;

import helpers.ShapeUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.j_2;
import com.zoho.livechat.android.m_2;
import com.zoho.livechat.android.n_2;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.q_2;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ColorUtils;
import com.zoho.livechat.android.utils.UploadManager;
import com.zoho.livechat.android.utils.FileNameGenerator;

import java.io.File;
import java.net.URLEncoder;

/**
 * ViewHolder for displaying attachment messages in the chat UI.
 * 
 * This holder handles the display of file attachments with different states:
 * - Uploading: Shows upload progress
 * - Failed upload: Shows the failed state
 * - Sent with local file: Shows open button
 * - Sent without local file: Shows download button to fetch remote file
 */
public class AttachmentMessageViewHolder extends BaseMessageHolder {

    private ConstraintLayout commentContainer;
    private MobilistenTextView senderNameView;
    private MobilistenTextView footerTextView;
    private ImageView attachmentIcon;
    private TextView fileNameView;
    private TextView fileSizeView;

    private RelativeLayout downloadButton;
    private RelativeLayout openButton;
    private ImageView actionIcon;
    private CircularProgressView progressView;
    private TextView fileExtensionView;
    private View bubbleView;
    private View borderView;
    
    public AppCompatImageView statusImage;
    private AttachmentListener listener;
    private ConstraintLayout messageContainer;
    private SalesIQChat chat;

    /**
     * Constructs a new AttachmentMessageViewHolder.
     *
     * @param view The root view for this ViewHolder
     * @param parentConstraint ConstraintLayout containing overall chat layout
     * @param attachmentListener Listener for attachment events
     */
    public AttachmentMessageViewHolder(View view, ConstraintLayout parentConstraint, AttachmentListener attachmentListener) {
        super(view, attachmentListener);
        super.setParentLayout(parentConstraint);
        // The minimum bubble width is fixed on the parent once at construction, not on every bind.
        parentConstraint.setMinWidth(getMinBubbleWidth());
        this.listener = attachmentListener;
        
        // Initialize message container and comment container
        messageContainer = (ConstraintLayout) view.findViewById(n_2.b6);
        commentContainer = (ConstraintLayout) view.findViewById(n_2.E0);
        
        senderNameView = (MobilistenTextView) view.findViewById(n_2.F0);
        footerTextView = (MobilistenTextView) view.findViewById(n_2.L0);
        attachmentIcon = (ImageView) view.findViewById(n_2.y0);
        fileNameView = (TextView) view.findViewById(n_2.A0);
        fileNameView.setTypeface(FontManager.getMediumTypeface());
        fileSizeView = (TextView) view.findViewById(n_2.C0);
        fileSizeView.setTypeface(FontManager.getRegularTypeface());
        
        // Individual UI components
        downloadButton = (RelativeLayout) view.findViewById(n_2.v0);
        openButton = (RelativeLayout) view.findViewById(n_2.z0);
        actionIcon = (ImageView) view.findViewById(n_2.u0);
        progressView = (CircularProgressView) view.findViewById(n_2.B0);

        bubbleView = view.findViewById(n_2.M4);
        bubbleView.setOnLongClickListener(getLongClickListener());

        fileExtensionView = (TextView) view.findViewById(n_2.x0);
        fileExtensionView.setTypeface(FontManager.getRegularTypeface());

        borderView = view.findViewById(n_2.w0);
        
        // Get status image view
        statusImage = (AppCompatImageView) view.findViewById(n_2.D0);

        // Set background color based on the message sender
        if (isOperatorMessage()) {
            // The background is chosen once at construction from isOperatorMessage; bindMessage
            // later repaints the comment container and bubble for each message.
            setBackgroundColorAttr(messageContainer, j_2.R0);
            getStatusIconView().setVisibility(View.GONE);
        } else {
            setBackgroundColorAttr(messageContainer, j_2.S0);
        }
        
        // The download click reads the current message at click time, not at construction, so it
        // follows rebinding.
        downloadButton.setOnClickListener(v -> onDownloadClick(attachmentListener, v));
    }

    /**
     * Extracts the file extension from a filename.
     *
     * @param context Context for getting string resources
     * @param fileName The filename to extract extension from
     * @return The file extension without the dot, or a default string if no extension found
     */
    private String getFileExtension(Context context, String fileName) {
        String extension = null;
        try {
            // A dot at index 0 marks a hidden-style name such as ".profile", which counts as
            // having no extension; a trailing dot gives an empty substring and also falls back to
            // the default label.
            if (fileName.lastIndexOf(".") == -1 || fileName.lastIndexOf(".") == 0 ) {
                extension = null;
            } else {
                extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            // A null file name throws here and is logged; the method still returns the default
            // label, so binding never fails on a missing name.
            LiveChatUtil.log(e);
        }
        return TextUtils.isEmpty(extension) ? context.getString(q_2.I0) : extension;
    }

    /**
     * Builds the download URL for an attachment.
     * The attachment url and the file name are URL-encoded.
     *
     * @param chat Chat containing the attachment
     * @param attachment Attachment to download
     * @return Complete download URL
     */
    public static String buildDownloadUrl(SalesIQChat chat, Message.Attachment attachment) {
        String downloadUrl = "";
        try {
            String baseUrl = ApiUrls.getBaseUrl();
            String path = String.format("/visitor/v2/%1$s/conversations/%2$s/download", 
                                      LiveChatUtil.getScreenName(), chat.getVisitorid());
            downloadUrl = baseUrl + path;
            // The attachment url is encoded, so a url holding '&' or '#' stays one query value.
            downloadUrl += "?url=" + URLEncoder.encode(LiveChatUtil.getString(attachment.getUrl()), "UTF-8");
            downloadUrl += "&file_size=" + attachment.getSize();
            downloadUrl += "&file_name=" + URLEncoder.encode(attachment.getFileName(), "UTF-8");
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return downloadUrl;
    }

    /**
     * Handles the result from a message action.
     * Updates the message state and UI.
     * 
     * @param success Whether the action succeeded
     * @param message The message that was acted upon
     * @return VoidResult required by the action handler interface
     */
    private VoidResult handleMessageResult(Boolean success, Message message) {
        // The holder keeps the updated message even on failure, so later clicks act on the latest
        // state; the view is rebound only when the action succeeded.
        setMessage(message);
        if (success) {
            bindMessage(chat, message);
        }
        return VoidResult.INSTANCE;
    }

    /**
     * Handles clicks on the download button by passing the current message
     * to the shared attachment action handler.
     * 
     * @param listener Listener for attachment events
     * @param view Button that was clicked
     */
    private void onDownloadClick(AttachmentListener listener, View view) {
        Message message = getMessage();
        // The chat passed here is the one stored by the last bindMessage call; it is null if a
        // click arrives before any bind.
        handleAttachmentAction(chat, message, actionIcon, listener, (success, msg) -> handleMessageResult(success, msg));
    }

    /**
     * Opens a file using the attachment listener.
     *
     * @param file File to open
     * @param view View triggering the action
     */
    private void openFile(File file, View view) {
        if (listener != null) {
            listener.openFile(file);
        }
    }

    /**
     * Starts the download process for an attachment.
     * Used when the file is not available locally.
     *
     * @param message The message containing the attachment
     * @param downloadUrl The URL to download from
     * @param attachment The attachment details
     * @param chat The chat containing the message
     * @param view The clicked view (unused)
     */
    private void startDownload(Message message, String downloadUrl, Message.Attachment attachment, SalesIQChat chat, View view) {
        queueDownload(message, downloadUrl, attachment, () -> itemView.post(() -> bindMessage(chat, getMessage())));
        actionIcon.setImageResource(m_2.d3);
        // Rebinding right after the download is queued makes the row take the downloading branch,
        // which shows progress and disables the bubble click.
        bindMessage(chat, message);
    }

    /**
     * Queues the download of the message's attachment from the url; the chat screen's download
     * button and the audio card start theirs through it too. {@code onFailed} runs, off the main
     * thread, when the download ends without a file, so the card can offer it again.
     */
    public static void queueDownload(Message message, String downloadUrl, Message.Attachment attachment, Runnable onFailed) {
        // The local file name is built from the attachment name plus the message id as a long,
        // which keeps downloads of equally named files in different messages apart.
        UploadManager.getInstance().startDownload(message.getChatId(),
                message.getId(),
                downloadUrl,
                FileNameGenerator.INSTANCE.getFileName(attachment.getFileName(),
                        LiveChatUtil.getLong(message.getId())), attachment.getSize(), onFailed);
    }

    /**
     * Shows the failed upload state UI.
     * Updates icons and hides progress indicators.
     */
    private void showFailedState() {
        statusImage.setVisibility(View.GONE);
        actionIcon.setImageResource(m_2.t1);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Shows the uploading state UI.
     * Displays progress indicator.
     */
    private void showUploadingState() {
        actionIcon.setImageResource(m_2.d3);
        progressView.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);
        // Indeterminate mode is set only when the view is not already in it, so restarting does
        // not reset a running animation.
        if (!progressView.isIndeterminate()) {
            progressView.setIndeterminate(true);
        }
    }

    /**
     * Updates the progress indicator during file upload.
     * 
     * @param messageId ID of the message being uploaded
     * @param progress Upload progress
     */
    public void updateUploadProgress(String messageId, int progress) {
        // Progress is applied only while this holder still shows the same message id, because
        // recycled holders can receive callbacks meant for a message they no longer display.
        if ((getMessage().getStatus() ==  Message.MessageStatus.Uploading || UploadManager.getInstance().isInProgress(messageId)) && getMessage().getId().equals(messageId)) {
            // A holder detached from the adapter reports NO_POSITION and must not be drawn into;
            // negative progress values are ignored.
            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION && progress > -1) {
                // The first real progress value switches the spinner from indeterminate to
                // determinate, and it happens only once since later calls see it determinate
                // already.
                if (progressView.isIndeterminate()) {
                    progressView.stopAnimation();
                    progressView.setIndeterminate(false);
                }
                progressView.setProgress(progress);
            }
        }
    }

    /**
     * Updates the message status display.
     * Shows appropriate UI based on message state:
     * - Failed: Shows failed upload UI
     * - Uploading: Shows progress UI
     * 
     * @param message Message to show status for
     * @param shouldShowStatus Whether to show status UI
     * @param statusImage Image view for status icon (the holder's own status image is used instead)
     */
    @Override
    public void bindMessageStatus(final Message message, boolean shouldShowStatus, final ImageView statusImage) {
        if (isStatusVisible()) {
            // When the message carries a comment the status is drawn elsewhere, so null is passed
            // instead of the holder's own status image; the statusImage parameter is always
            // ignored.
            super.bindMessageStatus(message, shouldShowStatus, getMessage().getComment()==null?this.statusImage:null);
            if (Message.MessageStatus.isFailed(message.getStatus())){
                showFailedState();
            } else if (message.getStatus() == Message.MessageStatus.Uploading) {
                showUploadingState();
            }
        }
    }

    /**
     * Gets the footer text view.
     * 
     * @return TextView showing message footer
     */
    @Override
    public MobilistenTextView getFooterTextView() {
        return footerTextView;
    }

    /**
     * Gets the sender name view.
     * 
     * @return TextView showing sender name
     */
    @Override
    public MobilistenTextView getSenderNameView() {
        return senderNameView;
    }

    /**
     * Binds attachment message data to the view.
     * Shows appropriate UI based on message state:
     * - Failed: Shows failed state
     * - Uploading: Shows progress
     * - Sent with local file: Shows open button
     * - Sent without local file: Shows download button
     * 
     * @param chat Chat containing the message
     * @param message Attachment message to bind
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        this.chat = chat;
        Message.Attachment attachment = message.getAttachment();
        
        applyMessageLayout(message);

        if (attachment != null) {
            fileNameView.setText(attachment.getFileName());
            fileSizeView.setText(FileSizeFormatter.format(attachment.getSize()));
            fileExtensionView.setText(getFileExtension(fileExtensionView.getContext(), attachment.getFileName()));
            
            ConstraintLayout.LayoutParams commentContainerParams = (ConstraintLayout.LayoutParams) commentContainer.getLayoutParams();
            // With a comment, the comment container is hidden and the bubble gets rounded corners,
            // but only when the message is not a reply; a reply passes null radii.
            if (message.getHasComment()) {
                commentContainer.setVisibility(View.GONE);
                commentContainerParams.topMargin = getCommentTopMargin();
                if (isOperatorMessage()) {
                    getMessageTextView().setTextColor(ColorUtils.resolveColor(getContext(), android.R.attr.textColorPrimary));
                } else {
                    getMessageTextView().setTextColor(ColorUtils.resolveColor(getContext(), j_2.a1));
                    getStatusIconView().setVisibility(View.VISIBLE);
                    updateStatusIcon(message);
                }
                
                statusImage.setVisibility(View.GONE);
                getCommentView().setVisibility(View.VISIBLE);
                if (isOperatorMessage()) {
                    getStatusIconView().setVisibility(View.GONE);
                } else {
                    getStatusIconView().setVisibility(View.VISIBLE);
                    updateStatusIcon(message);
                }
                // Radii are null for replies so the rounded shape does not clash with the quoted
                // reply block above the bubble.
                float[] backgroundRadius = message.getReplyTo() == null ? getBubbleCornerRadii() : null;
                ShapeUtils.applyRoundedBackground(bubbleView, backgroundRadius, null, ColorUtils.resolveColor(messageContainer.getContext(), j_2.Y1));
            } else {
                commentContainer.setVisibility(View.VISIBLE);
                if (isOperatorMessage()) {
                    commentContainer.setBackgroundColor(ColorUtils.resolveColor(commentContainer.getContext(), j_2.R0));
                    bubbleView.setBackgroundColor(ColorUtils.resolveColor(bubbleView.getContext(), j_2.R0));
                } else {
                    commentContainer.setBackgroundColor(ColorUtils.resolveColor(commentContainer.getContext(), j_2.S0));
                    bubbleView.setBackgroundColor(ColorUtils.resolveColor(bubbleView.getContext(), j_2.S0));
                }
                // Without a comment the top margin is reset to zero, since recycled holders may
                // still carry the comment margin from an earlier bind.
                commentContainerParams.topMargin = 0;
                getStatusIconView().setVisibility(View.GONE);
                getCommentView().setVisibility(View.GONE);
                if (isOperatorMessage()) {
                    statusImage.setVisibility(View.GONE);
                } else {
                    statusImage.setVisibility(View.VISIBLE);
                    bindMessageStatus(message, false, statusImage);
                }
            }
            // The layout params are written back once after both branches so the margin change
            // takes effect.
            commentContainer.setLayoutParams(commentContainerParams);
            if (isOperatorMessage()) {
                senderNameView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), j_2.b1));
                actionIcon.setColorFilter(ColorUtils.resolveColor(actionIcon.getContext(), j_2.p0));
                fileNameView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), j_2.t0));
                fileSizeView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), j_2.v0));
                borderView.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(fileNameView.getContext(), j_2.r0)));
                fileExtensionView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), j_2.x0));
                openButton.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(openButton.getContext(), j_2.n0)));
                downloadButton.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(downloadButton.getContext(), j_2.n0)));
                progressView.setColor(ColorUtils.resolveColor(progressView.getContext(), j_2.p0));
                attachmentIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), m_2.w, ColorUtils.resolveColor(attachmentIcon.getContext(), j_2.p0)));
            } else {
                senderNameView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), j_2.c1));
                actionIcon.setColorFilter(ColorUtils.resolveColor(actionIcon.getContext(), j_2.q0));
                fileNameView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), j_2.u0));
                fileSizeView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), j_2.w0));
                borderView.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(fileNameView.getContext(), j_2.s0)));
                fileExtensionView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), j_2.y0));
                openButton.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(openButton.getContext(), j_2.o0)));
                downloadButton.setBackground(ColorUtils.createBackground(GradientDrawable.OVAL, ColorUtils.resolveColor(downloadButton.getContext(), j_2.o0)));
                progressView.setColor(ColorUtils.resolveColor(getContext(), j_2.q0));
                attachmentIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), m_2.w, ColorUtils.resolveColor(getContext(), j_2.q0)));
            }

            // Only Sent messages can be opened or downloaded; every other status keeps the
            // download button with either the failed or the uploading look.
            if (message.getStatus() == Message.MessageStatus.Sent) {
                // 1. Check if file exists locally
                File localFile = null;
                if (message.getExtras() != null && message.getExtras().getLocalFilePath() != null) {
                    localFile = new File(message.getExtras().getLocalFilePath());
                }
                // If local file exists and is at least the attachment size then show open button with file path.
                if (localFile != null && localFile.exists() && message.getExtras().getLocalFileSize() >= attachment.getSize()) {
                    downloadButton.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                    // A local copy in a new variable lets the click lambda capture an effectively
                    // final reference, since localFile is reassigned above.
                    File fileToOpen = localFile;
                    bubbleView.setOnClickListener(v -> openFile(fileToOpen, v));
                } else {
                    // The URL is built at bind time, so the click lambda below carries the URL for
                    // this message even after the holder is recycled and rebound to another row.
                    String downloadUrl = buildDownloadUrl(chat, attachment);
                    downloadButton.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.GONE);
                    // An active download for this message id wins over the download action:
                    // progress is shown and the bubble click is cleared so a second tap cannot
                    // queue the same file twice.
                    if (UploadManager.getInstance().isInProgress(message.getId())) {
                        // 2. File is downloading, show progress
                        actionIcon.setImageResource(m_2.d3);
                        progressView.setVisibility(View.VISIBLE);
                        if (!progressView.isIndeterminate()) {
                            progressView.setIndeterminate(true);
                        }
                        bubbleView.setOnClickListener(null);
                    } else {
                        // 3. File can be downloaded, fallback to download logic on click
                        actionIcon.setImageResource(m_2.y0);
                        progressView.setVisibility(View.GONE);
                        bubbleView.setOnClickListener(v -> startDownload(message, downloadUrl, attachment, chat, v));
                    }
                }
            } else{
                // Hide open button; the bubble drops the open or download click of an earlier bind
                downloadButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                bubbleView.setOnClickListener(null);

                // Show failed or uploading state
                if (Message.MessageStatus.isFailed(message.getStatus())) {
                    showFailedState();
                } else {
                    showUploadingState();
                }
            }
        }
    }

    /**
     * Updates the visibility of the comment container based on the comment existence.
     * If the message has a comment, hides the comment container; otherwise, shows it.
     *
     * @param message The message to check for comment existence.
     */
    @Override
    public void updateCommentVisibility(Message message) {
        super.updateCommentVisibility(message);
        // Kept in step with bindMessage: a comment hides this container, no comment shows it.
        if (message.getHasComment()) {
            commentContainer.setVisibility(View.GONE);
        } else {
            commentContainer.setVisibility(View.VISIBLE);
        }
    }
}
