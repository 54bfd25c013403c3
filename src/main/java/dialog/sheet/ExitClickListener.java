/*
 * Closes a QuizFinishDialog's result overlay when its dimming view is tapped. It stops any running
 * icon animation, hides the overlay views, and cancels the pending auto-hide.
 */
package dialog.sheet;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    private final QuizFinishDialog dialog;

    ExitClickListener(QuizFinishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.successIcon.isRunning()) {
            dialog.successIcon.stop();
        }
        if (dialog.failIcon.isRunning()) {
            dialog.failIcon.stop();
        }

        dialog.failLayout.setVisibility(View.GONE);
        dialog.successLayout.setVisibility(View.GONE);
        dialog.dimmingView.setVisibility(View.GONE);

        // Without this, the delayed HideResultRunnable would still fire later, even though the
        // overlay is already hidden.
        dialog.handler.removeCallbacks(dialog.hideRunnable);
    }
}
