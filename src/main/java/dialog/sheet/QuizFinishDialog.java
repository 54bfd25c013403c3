/*
 * A bottom sheet that pages through finished quizzes by id and overlays a success or fail result
 * on top. The constructor stores the ids in the arguments, and onCreate reads them back, so a
 * recreated instance keeps them. onCreateView binds the overlay views, the hide runnable and the
 * dimming tap listener before setupViews builds the pager adapter whose callbacks use them. Each
 * result shown posts HideResultRunnable on the shared handler, and a tap on the dimming view
 * cancels that post through ExitClickListener. The overlay fields are package-private so those two
 * classes can reach them.
 */
package dialog.sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizDetailResponse;
import velsavik.ui.QuizFinishPagerAdapter;
import com.zensatia.rewardevent.util.CustomTypefaceSpan;

public class QuizFinishDialog extends BaseSheetFragment implements View.OnClickListener {

    /**
     * Taken from the icon views' backgrounds in onCreateView; they stay null until then.
     */
    AnimationDrawable successIcon, failIcon;

    ConstraintLayout successLayout;
    ConstraintLayout failLayout;

    View dimmingView = null;
    
    private Context context;
    private ViewGroup rootView;
    private String[] quizIds;

    private QuizFinishPagerAdapter pagerAdapter;

    private ViewPager resultPager;

    private TextView successText;
    private TextView failPhone;
    /**
     * Built with the sheet, so it uses the constructing thread's looper. The result callback and
     * ExitClickListener share it, which lets removeCallbacks cancel the same post.
     */
    Handler handler = new Handler();
    private RelativeLayout popupLayout = null;

    /**
     * For the framework, which recreates the sheet with its activity; the quiz ids come back from
     * the arguments.
     */
    public QuizFinishDialog() {
    }

    /**
     * The context kept here is replaced by the activity in onCreateView.
     */
    public QuizFinishDialog(Context context, String[] quizIds) {
        this.context = context;
        this.quizIds = quizIds;
        Bundle args = new Bundle();
        args.putStringArray("quizIds", quizIds);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, R.style.BaseBottomSheetDialog);
        // Overwrites any constructor-set array with the one from the arguments, so both
        // construction paths end with the same ids.
        quizIds = getArguments().getStringArray("quizIds");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the dialog, which exists by now; a tap outside the sheet does not close it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.context = getActivity();

        rootView = (ViewGroup) inflater.inflate(R.layout.zensatia_event_sdk_quiz_finish_dialog, container, false);

        rootView.findViewById(R.id.listExitContainer).setOnClickListener(this);

        dimmingView = rootView.findViewById(R.id.result_dimming);

        successLayout = rootView.findViewById(R.id.success);
        // The cast only works if the view's background is an AnimationDrawable; anything else
        // throws ClassCastException.
        successIcon = (AnimationDrawable) rootView.findViewById(R.id.success_icon).getBackground();
        successText = rootView.findViewById(R.id.success_txt_line1);

        failLayout = rootView.findViewById(R.id.fail);
        failIcon = (AnimationDrawable) rootView.findViewById(R.id.fail_icon).getBackground();
        failPhone = rootView.findViewById(R.id.fail_phone);
        
        // Must exist before any result arrives, because the result callback posts and removes this
        // runnable.
        hideRunnable = new HideResultRunnable(this);
        dimmingView.setOnClickListener(new ExitClickListener(this));

        // Runs after the icons are bound, since it hands them to the adapter. It also sets
        // popupLayout, which the sizing below reads.
        setupViews();

        int percents = 95;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        // For example, a 2000-pixel-high display gives 2000 / 100 × 95 = 1900 pixels.
        int height = (int) (displayHeight / 100.0f * percents);

        // Assumes popupBg sits in a ConstraintLayout; other layout params would fail this cast.
        ConstraintLayout.LayoutParams rootParams = (ConstraintLayout.LayoutParams) popupLayout.getLayoutParams();
        rootParams.height = height;
        popupLayout.setLayoutParams(rootParams);
        return rootView;
    }

    Runnable hideRunnable;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes this run only after the first layout. Before
                // Jelly Bean the method had the older name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The Material bottom sheet container is expanded so the tall content is not shown
                // collapsed. Its background is cleared so only the inflated layout's own
                // background shows.
                FrameLayout bottomSheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    private void setupViews() {
        resultPager = rootView.findViewById(R.id.finishedQuizViewPager);
        popupLayout = rootView.findViewById(R.id.popupBg);

        ViewGroup v = rootView.findViewById(R.id.listBackContainer);
        v.setOnClickListener(this);
        
        // Jumps straight to the requested page. The status is ignored.
        pagerAdapter = new QuizFinishPagerAdapter(context, quizIds, (position, status) -> {
            resultPager.setCurrentItem(position, false);
        }, (result, status) -> {
            // A rank of -1 takes the fail path; any other rank is zero-based and shown one-based.
            if (result.rank == -1) {

                failIcon.start();
                dimmingView.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.VISIBLE);

                failPhone.setText(result.phone);
            } else {
                successIcon.start();
                dimmingView.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.VISIBLE);
                String phone = result.phone;
                // For example, rank 0 becomes "1" and rank 2 becomes "3".
                String rank = result.rank+1+"";

                // The current page's prize count picks the template: a single prize uses the short
                // format, and any other count uses the full one.
                QuizDetailResponse detail = pagerAdapter.getDetail(resultPager.getCurrentItem());

                String rankSuffix = context.getResources().getString(R.string.winner_info2);
                String format =
                        detail.quizDetail.prizeList.size() == 1 ?
                                context.getResources().getString(R.string.winner_info_short) :
                                context.getResources().getString(R.string.winner_info_full);

                // The rank text is followed by the winner_info2 string; that combined text is what
                // gets located and bolded below.
                format = format
                        .replace("__PHONE__", phone+"")
                        .replace("__RANK__", rank+rankSuffix);

                SpannableString result_string = new SpannableString(format);

                // Styles the first occurrence of the phone text. If it is not found, indexOf gives
                // -1 and no span is set.
                int result_phone_position1 = format.indexOf(phone);
                int result_phone_position2 = result_phone_position1 + phone.length();

                if (result_phone_position1 != -1) {
                    Typeface typeface = ResourcesCompat.getFont(context.getApplicationContext(), R.font.notosanscjkkr_bold);
                    result_string.setSpan(new CustomTypefaceSpan(typeface), result_phone_position1, result_phone_position2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    result_string.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.enter_enable_bg)), result_phone_position1, result_phone_position2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The end is found the same way: rank "3" plus suffix text of length n spans n + 1
                // characters from the start.
                int result_rank_position1 = format.indexOf(rank+rankSuffix);
                int result_rank_position2 = result_rank_position1 + (rank+rankSuffix).length();

                if (result_rank_position1 != -1) {
                    Typeface typeface = ResourcesCompat.getFont(context.getApplicationContext(), R.font.notosanscjkkr_bold);
                    result_string.setSpan(new CustomTypefaceSpan(typeface), result_rank_position1, result_rank_position2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                successText.setText(result_string);
            }
            // The overlay closes by itself after a while unless a tap on the dimming closes it first.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 3000);
        });

        resultPager.setAdapter(pagerAdapter);
        // Hands both animations to the adapter once it is attached to the pager.
        pagerAdapter.setAnimations(successIcon, failIcon);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.listBackContainer) {
            // Allowing state loss lets the sheet close even after the activity has saved its
            // state.
            dismissAllowingStateLoss();
        } else if (id == R.id.listExitContainer) {
            dismissAllowingStateLoss();
        }
    }
}
