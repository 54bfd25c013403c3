/*
 * Makes the phone field's stroke line and the ask row visible on a tap, as PhoneFocusListener does
 * on focus gain, but leaves the spacer's height alone.
 */
package velsavik.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

class AskClickListener implements View.OnClickListener {

    final View phoneStroke;
    final ConstraintLayout askContainer;

    AskClickListener(QuizFinishPagerAdapter owner, View phoneStroke, ConstraintLayout askContainer) {
        this.phoneStroke = phoneStroke;
        this.askContainer = askContainer;
    }

    @Override
    public void onClick(View view) {
        phoneStroke.setVisibility(View.VISIBLE);
        askContainer.setVisibility(View.VISIBLE);
    }
}
