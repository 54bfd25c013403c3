/*
 * Shows a bottom sheet where the user enters a phone number and a nickname and agrees to a privacy
 * policy in order to enter a quiz event. setQuizModel stores the quiz in the arguments, and
 * onCreate reads it back. onCreateView builds the form and prefills it from shared preferences
 * through restorePhone and restoreNickName. Every text or checkbox change recolours the submit
 * button through updateSubmitState, based on isFormValid. On submit, QuizApi.enterQuiz answers
 * into onEnterResult, which saves the entries, spends the quiz's tickets and sets entered.
 * onDismiss then reports a successful entry to the listener.
 */
package dialog.sheet;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizEnterResponse;
import com.zensatia.rewardevent.control.model.QuizModel;
import net.ResultCallback;
import net.ResultStatus;
import quiz.QuizApi;
import settings.EventSettings;
import reward.EventLogger;
import util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class EnterEventSheet extends BaseSheetFragment {
    private ViewGroup rootView;
    private ViewGroup privacyContainer = null;
    private TextView privacyInfo = null;
    private CheckBox privacyCheck = null;

    private EditText phoneInput;
    private View phoneStroke;
    private ImageView phoneCheck;

    private EditText nickInput;
    private View nickStroke;
    private ImageView nickCheck;

    private QuizModel quizModel = null;
    private ViewGroup requestLayout = null;
    private TextView requestTitle = null;

    /**
     * Called from onDismiss, and only when entered is true.
     */
    private ResultCallback listener = null;
    /**
     * Becomes true after the first successful entry and never goes back to false, so a later
     * failed attempt still counts as entered.
     */
    private boolean entered = false;
    /**
     * The answer to an entry can arrive after the sheet is closed, when getContext() is null, so
     * onEnterResult uses the application context taken at submit.
     */
    private Context appContext = null;

    public void setListener(ResultCallback callback) {
        this.listener = callback;
    }

    /**
     * The button can always be clicked; its colour only signals validity, so the form is checked
     * again here.
     */
    private void onSubmitClick(View view) {
        if (isFormValid()) {
            appContext = getContext().getApplicationContext();
            // Sends the quiz id, phone and nickname; the answer comes back to onEnterResult.
            QuizApi.getInstance().enterQuiz(this::onEnterResult, this.quizModel._id, phoneInput.getText().toString(), nickInput.getText().toString());
        } else {
            Context context = getContext();
            // Only the first failing rule is reported. For example, a 10-character phone shows the
            // phone message even when the nickname is empty and the box is unchecked.
            if (phoneInput.getText().toString().length() != 11) {
                AppUtils.showToast(context, context.getString(R.string.no_phone_message));
            } else if (nickInput.getText().toString().length() < 2) {
                AppUtils.showToast(context, context.getString(R.string.no_nickname_message));
            } else if (!privacyCheck.isChecked()) {
                AppUtils.showToast(context, context.getString(R.string.no_privacy_message));
            }
        }
    }

    private void onEnterResult(QuizEnterResponse response, ResultStatus status) {
        // A non-null response is treated as success; status is not read on either path.
        if (response != null) {
            String phone = phoneInput.getText().toString();
            // The file name and the keys must match the ones read in restorePhone and
            // restoreNickName.
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("PHONE_NUM", phone);
            editor.apply();

            String nick = nickInput.getText().toString();
            sharedPreferences = appContext.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putString("NICK_NAME", nick);
            editor.apply();

            // 티켓 소비
            EventSettings.addTickets(appContext, -quizModel.getLockCount());
            AppUtils.showToast(appContext, appContext.getResources().getString(R.string.enter_event_success));
            entered = true;
            EventLogger.logEvent(appContext, "gift_enter_finished");
            // The sheet stays open while tickets remain, so the user can enter again. With 5
            // tickets and a lock count of 3, 2 remain and the sheet stays open; with 3 tickets, 0
            // remain and it closes.
            if(EventSettings.getTicketCount(appContext) <= 0) {
                dismissAllowingStateLoss();
            }
        } else {
            // On failure nothing is saved or spent, and the sheet stays open.
            AppUtils.showToast(appContext, appContext.getResources().getString(R.string.enter_fail_txt));
        }
    }

    /**
     * Must be called before the view is created. The quiz is kept in the arguments too, so the
     * sheet that the framework recreates with its activity still has it.
     */
    public void setQuizModel(QuizModel model) {
        quizModel = model;
        Bundle args = new Bundle();
        args.putString("quizModel", new Gson().toJson(model));
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BaseBottomSheetDialog);
        // Replaces the field with a copy parsed from JSON. It needs arguments set by setQuizModel;
        // without them getArguments() returns null.
        quizModel = new Gson().fromJson(getArguments().getString("quizModel"), QuizModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // keep the dialog open when touching outside
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, so the fragment returns the view and the dialog places
        // it.
        rootView = (ViewGroup) inflater.inflate(R.layout.zensatia_event_sdk_event_sdk_enter_event, container, false);

        // Phone
        phoneInput = rootView.findViewById(R.id.phone);
        phoneStroke = rootView.findViewById(R.id.phone_stroke);
        phoneCheck = rootView.findViewById(R.id.phone_check);
        // NickName
        nickInput = rootView.findViewById(R.id.nick);
        nickStroke = rootView.findViewById(R.id.nick_stroke);
        nickCheck = rootView.findViewById(R.id.nick_check);
        // Privacy
        privacyContainer = rootView.findViewById(R.id.privacy_policy_check_container);
        privacyInfo = rootView.findViewById(R.id.privacy_policy_info);
        String policyInfoTxt =  getContext().getResources().getString(R.string.privacy_policy_info);
        SpannableString privacyPolicyInfoTxt = new SpannableString(policyInfoTxt);
        // The changeable text is compiled as a regular expression, so any metacharacters in that
        // resource act as pattern syntax. Each match gets its own underline span.
        Pattern pattern = Pattern.compile(getContext().getResources().getString(R.string.privacy_policy_info_changeable_txt));
        Matcher matcher = pattern.matcher(privacyPolicyInfoTxt);
        while (matcher.find()) {
            UnderlineSpan span = new UnderlineSpan();
            privacyPolicyInfoTxt.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        privacyInfo.setText(privacyPolicyInfoTxt);
        privacyInfo.setOnClickListener(view -> {
            AgreementDialogFragment dialogFragment = new AgreementDialogFragment();
            androidx.fragment.app.FragmentManager fm = requireActivity().getSupportFragmentManager();
            // commitAllowingStateLoss lets the agreement dialog open even after the activity has
            // saved its state, where a plain commit would throw.
            fm.beginTransaction().add(dialogFragment, AgreementDialogFragment.class.getName()).commitAllowingStateLoss();
        });
        View exitContainer = rootView.findViewById(R.id.listExitContainer);
        exitContainer.setOnClickListener(view -> dismissAllowingStateLoss());

        privacyCheck = rootView.findViewById(R.id.privacy_policy_check);
        // Consent always starts unchecked when the view is built; unlike phone and nickname, it is
        // not saved.
        privacyCheck.setChecked(false);
        // Tapping anywhere in the container toggles the box, which fires the change listener below
        // and so recolours the button.
        privacyContainer.setOnClickListener(view -> {
            privacyCheck.setChecked(!privacyCheck.isChecked());
        });
        privacyCheck.setOnCheckedChangeListener((compoundButton, b) -> updateSubmitState(getContext()));

        requestLayout = rootView.findViewById(R.id.requestLayout);
        requestLayout.setOnClickListener(this::onSubmitClick);

        requestTitle = rootView.findViewById(R.id.requestTitleTextView);
        TextView needCount = rootView.findViewById(R.id.needCountTextView);
        // Concatenation turns the count into text for display.
        needCount.setText(quizModel.lockCount + "");

        // These must run after privacyCheck, requestLayout and requestTitle are assigned, because
        // they call updateSubmitState, which reads all three.
        restorePhone();
        restoreNickName();

        return rootView;
    }

    /**
     * Prefills the phone from the value saved by a successful entry, sets the check mark and
     * button colour for that value, then attaches the field's listeners.
     */
    public void restorePhone() {
        String phone = getContext().getSharedPreferences("VelsaVik", Context.MODE_PRIVATE).getString("PHONE_NUM", "");
        if (phone != null && !phone.isEmpty()) {
            // The text is set before the watcher is added, so this does not trigger it; that is
            // why the mark and button state are set by hand right after.
            phoneInput.setText(phone);
        }

        // 확인 표시와 신청 버튼 상태 갱신
        phoneCheck.setVisibility(phoneInput.getText().toString().length() == 11 ? VISIBLE : GONE);
        updateSubmitState(getContext());

        phoneInput.setOnFocusChangeListener((view, isFocus) -> {
            // The highlight stroke shows only while the field has focus.
            this.phoneStroke.setVisibility(isFocus ? VISIBLE : GONE);
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                phoneCheck.setVisibility((phoneInput.getText().toString().length() == 11) ? VISIBLE : GONE);
                updateSubmitState(getContext());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        phoneInput.setOnClickListener(view -> {
            phoneStroke.setVisibility(VISIBLE);
        });
        // On the keyboard's Next action, focus moves to the nickname field and the event is
        // consumed; any other action returns false and gets default handling.
        phoneInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // nick 포커스
                nickInput.requestFocus();
                return true;
            }
            return false;
        });
    }

    /**
     * Works like restorePhone for the nickname, whose valid length is at least 2 characters
     * instead of exactly 11.
     */
    public void restoreNickName() {
        String nick = getContext().getSharedPreferences("VelsaVik", Context.MODE_PRIVATE).getString("NICK_NAME", "");
        if (nick != null && !nick.isEmpty()) {
            nickInput.setText(nick);
        }
        nickCheck.setVisibility(nickInput.getText().toString().length() >= 2 ? VISIBLE : GONE);
        updateSubmitState(getContext());


        nickInput.setOnFocusChangeListener((view, isFocus) -> {
            this.nickStroke.setVisibility(isFocus ? VISIBLE : GONE);
        });
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                nickCheck.setVisibility((nickInput.getText().toString().length() >= 2) ? VISIBLE : GONE);
                updateSubmitState(getContext());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        nickInput.setOnClickListener(view -> {
            nickStroke.setVisibility(VISIBLE);

        });
        nickInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // nick 포커스
                nickInput.requestFocus();

                // 완료시는 키보드 닫아주어야 한다.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the nickname field's window token, so the keyboard opened for this sheet is
                // closed.
                imm.hideSoftInputFromWindow(nickInput.getWindowToken(), 0);
                return true;
            }
            return false;
        });
    }

    /**
     * Valid means the phone has exactly 11 characters of any kind, the nickname has at least 2,
     * and the privacy box is checked. For example, "01012345678", "Al" and a checked box pass;
     * "Al" with an unchecked box fails.
     */
    public boolean isFormValid() {
        if (phoneInput.getText() == null || phoneInput.getText().toString().length() != 11)
            return false;
        if (nickInput.getText() == null || nickInput.getText().toString().isEmpty() || nickInput.getText().toString().length() < 2) {
            return false;
        }
        if (!privacyCheck.isChecked()) return false;

        return true;
    }

    /**
     * Only changes colours: black with white text when the form is valid, otherwise the disabled
     * colours. Clicks are not blocked.
     */
    public void updateSubmitState(Context context) {
        if (isFormValid()) {
            requestLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
            requestTitle.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            requestLayout.setBackgroundColor(context.getResources().getColor(R.color.enter_disable_bg));
            requestTitle.setTextColor(context.getResources().getColor(R.color.enter_disable_txt));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener removes itself on its first call, so the sheet is expanded only once, at
        // the first layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions
                // use the earlier name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Opens the sheet fully instead of at its collapsed peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // The dialog's sheet container is made transparent so the inflated layout's own
                // background shows.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public void onDismiss(@NonNull @NotNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports the quiz with a null status, once per dismissal, and only after a successful
        // entry. A sheet closed without entering reports nothing.
        if (listener != null && entered) listener.onResult(this.quizModel, null);
    }
}
