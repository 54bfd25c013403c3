/*
 * On every text change, sets the owner adapter's shared phoneValid flag from the phone field's
 * length. It then enables or disables the page's ask row and recolors its background and label to
 * match. The ask row's click handler in QuizFinishPagerAdapter reads the same flag.
 */
package velsavik.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zensatia.rewardevent.R;

class PhoneTextWatcher implements TextWatcher {

    final EditText phoneEditText;
    final ViewGroup detailGroup;
    final QuizFinishPagerAdapter owner;

    PhoneTextWatcher(QuizFinishPagerAdapter owner, EditText phoneEditText, ViewGroup detailGroup) {

        this.owner = owner;
        this.phoneEditText = phoneEditText;
        this.detailGroup = detailGroup;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String phoneNumber = phoneEditText.getText().toString();
        // Only length is checked: exactly 11 characters is valid, so 10 or 12 characters are not,
        // and the characters themselves are not inspected.
        if (phoneNumber.length() == 11) {
            owner.phoneValid = true;
        } else {
            owner.phoneValid = false;
        }

        // These views are looked up from the page root on each change rather than held as fields.
        View ask = detailGroup.findViewById(R.id.ask);
        TextView askInfo = detailGroup.findViewById(R.id.ask_info);
        ConstraintLayout askContainer = detailGroup.findViewById(R.id.ask_container);

        Context context = owner.context;

        if (owner.phoneValid) {
            askContainer.setEnabled(true);
            ask.setBackgroundColor(context.getResources().getColor(R.color.enter_enable_bg));
            askInfo.setTextColor(context.getResources().getColor(R.color.enter_enable_txt));
        } else {
            askContainer.setEnabled(false);
            ask.setBackgroundColor(context.getResources().getColor(R.color.enter_disable_bg));
            askInfo.setTextColor(context.getResources().getColor(R.color.enter_disable_txt));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
