/*
 * Runs from the dialog's handler a few seconds after a result is shown. It stops any running
 * success or fail animation and hides the dimming view and both result layouts. Any exception is
 * printed rather than thrown, so it never reaches the looper.
 */
package dialog.sheet;

import android.view.View;

class HideResultRunnable implements Runnable {
    private final QuizFinishDialog dialog;

    HideResultRunnable(QuizFinishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            if (dialog.successIcon.isRunning()) {
                dialog.successIcon.stop();
            }
            if (dialog.failIcon.isRunning()) {
                dialog.failIcon.stop();
            }
            dialog.dimmingView.setVisibility(View.GONE);
            dialog.failLayout.setVisibility(View.GONE);
            dialog.successLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
