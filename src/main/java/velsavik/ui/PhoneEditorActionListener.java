/*
 * Handles the keyboard's Next action on the phone field: it hides the soft keyboard using the
 * owner adapter's context and reports the action as consumed.
 */
package velsavik.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class PhoneEditorActionListener implements TextView.OnEditorActionListener {

    final EditText phoneEditText;
    final QuizFinishPagerAdapter owner;

    PhoneEditorActionListener(QuizFinishPagerAdapter owner, EditText phoneEditText) {
        this.owner = owner;
        this.phoneEditText = phoneEditText;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_NEXT) {
            InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
            return true;
        }
        // Other actions return false, so the framework applies its default handling to them.
        return false;
    }
}
