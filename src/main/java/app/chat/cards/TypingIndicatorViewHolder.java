/*
 * Shows the animated three-dot typing indicator in the chat list. The constructor styles the dots
 * and, for indicator style 1, fills a text label. bindMessage builds a looping AnimatorSet held in
 * a field, and resetDots stops that loop and restores the dots' scale. bindMessage must run before
 * resetDots, since only bindMessage creates the set.
 */
package app.chat.cards;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zoho.livechat.android.StringIds;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ColorUtils;

public class TypingIndicatorViewHolder extends BaseMessageHolder {

    private View dot1,dot2,dot3;
    private TextView label;
    private AnimatorSet animatorSet;

    public TypingIndicatorViewHolder(View view, ViewGroup containerLayout) {
        super(view);
        super.setParentLayout(containerLayout);

        this.dot1 = view.findViewById(ViewIds.typing_dot_first);
        this.dot2 = view.findViewById(ViewIds.typing_dot_second);
        this.dot3 = view.findViewById(ViewIds.typing_dot_third);

        // One drawable instance is shared by all three dots; they use the same oval colour, and
        // the animation scales the views, not the drawable.
        GradientDrawable drawable = ColorUtils.createShapeDrawable(GradientDrawable.OVAL, ColorUtils.resolveColor(dot1.getContext(), android.R.attr.textColorTertiary));
        dot1.setBackground(drawable);
        dot2.setBackground(drawable);
        dot3.setBackground(drawable);

        // The label is only looked up for style 1; with any other style the field stays null.
        if(ColorUtils.getIndicatorStyle(dot1.getContext()) == 1){
            label = view.findViewById(ViewIds.typing_label);
            String labelText = getContext().getResources().getString(StringIds.typing);
            // The first letter is upper-cased and the rest kept as is, so "abc" becomes "Abc";
            // substring assumes the string is non-empty.
            label.setText(labelText.substring(0, 1).toUpperCase() + labelText.substring(1));
        }
    }

    /**
     * Needs animatorSet to exist, which only bindMessage creates. Its restarting listener is
     * removed and the set cancelled first, so the loop ends and cannot scale the dots again after
     * the reset.
     */
    public void resetDots(){
        animatorSet.removeAllListeners();
        animatorSet.cancel();
        dot1.setScaleX(1);
        dot1.setScaleY(1);
        dot2.setScaleX(1);
        dot2.setScaleY(1);
        dot3.setScaleX(1);
        dot3.setScaleY(1);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        // Rebinding a recycled holder stops the old loop first, so two sets never scale the same
        // dots at once.
        if (animatorSet != null && animatorSet.isRunning()) {
            resetDots();
        }

        // Each dot swells to 1.6 times its size and then returns to normal.
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(dot1, "scaleX", 1f, 1.6f, 1f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(dot1, "scaleY", 1f, 1.6f, 1f);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(scaleX1, scaleY1);

        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(dot2, "scaleX", 1f, 1.6f, 1f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(dot2, "scaleY", 1f, 1.6f, 1f);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(scaleX2, scaleY2);
        // Start delays of 0, 250 and 500 ms make the dots pulse one after another as a wave.
        set2.setStartDelay(250);

        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(dot3, "scaleX", 1f, 1.6f, 1f);
        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(dot3, "scaleY", 1f, 1.6f, 1f);
        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(scaleX3, scaleY3);
        set3.setStartDelay(500);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(set1, set2, set3);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Duration and interpolator on the outer set carry to every child animator, so each pulse
        // takes 500 ms. With the third dot's 500 ms delay, one full cycle lasts about 1000 ms.
        animatorSet.setDuration(500);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // The listener restarts the set held in the field rather than the animator argument,
            // so it restarts whichever set is current. cancel() also reports an end, which is why
            // resetDots removes this listener before cancelling.
            @Override
            public void onAnimationEnd(Animator animator) {
                // restart to keep the dots animating in a loop
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // This call starts the first cycle; every later cycle is started by the end listener.
        animatorSet.start();
    }
}
