package velsavik.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

/**
 * When the phone field gains focus, shows the ask row and scrolls the field into view. When it
 * loses focus, hides the ask row and gives back the room made for it.
 */
class PhoneFocusListener implements View.OnFocusChangeListener {

    final NestedScrollView scrollContainer;
    final ViewGroup phoneContainer;
    final View phoneStroke;
    final ConstraintLayout askContainer;
    final View spacer;

    PhoneFocusListener(QuizFinishPagerAdapter owner, NestedScrollView scrollContainer, ViewGroup phoneContainer,
                       View phoneStroke, ConstraintLayout askContainer, View spacer) {

        this.scrollContainer = scrollContainer;
        this.phoneContainer = phoneContainer;
        this.phoneStroke = phoneStroke;
        this.askContainer = askContainer;
        this.spacer = spacer;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            // Posted so the scroll runs after the visibility changes below have been laid out.
            scrollContainer.post(new Runnable() {
                @Override
                public void run() {
                    scrollContainer.scrollTo(0, phoneContainer.getBottom());
                }
            });
            phoneStroke.setVisibility(View.VISIBLE);
            askContainer.setVisibility(View.VISIBLE);

            // Each focus gain adds the ask row's height to the spacer, and focus loss takes it off
            // again. Both heights must be fixed pixel values, not MATCH_PARENT or WRAP_CONTENT.
            ViewGroup.LayoutParams askParams = askContainer.getLayoutParams();
            ViewGroup.LayoutParams spacerParams = spacer.getLayoutParams();
            spacerParams.height = spacerParams.height + askParams.height;
            spacer.setLayoutParams(spacerParams);
        } else {
            askContainer.setVisibility(View.GONE);

            ViewGroup.LayoutParams askParams = askContainer.getLayoutParams();
            ViewGroup.LayoutParams spacerParams = spacer.getLayoutParams();
            spacerParams.height = spacerParams.height - askParams.height;
            spacer.setLayoutParams(spacerParams);
        }
    }
}
