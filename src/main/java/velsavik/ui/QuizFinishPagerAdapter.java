/*
 * Supplies ViewPager pages for finished quizzes, one per entry in quizIds. instantiateItem adds a
 * hidden page, fetches the quiz detail from QuizApi, caches it by position and then fetches
 * results, handing them to QuizResultCallback with a ResultRequest for that page. bindDetailView
 * fills a page from a detail and its result summary and wires the phone field, whose listeners
 * share the adapter-wide phoneValid flag with the ask row. A tap on the ask row with a valid
 * number fetches winners and passes them to the caller's resultCallback through
 * QuizResultForwarder. setAnimations must be called before any such tap, since the tap reads both
 * animations.
 */
package velsavik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizDetailResponse;
import com.zensatia.rewardevent.control.model.QuizDetailResultResponse;
import com.zensatia.rewardevent.control.model.QuizResultResponse;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import net.ResultCallback;
import net.ResultStatus;
import quiz.QuizApi;
import util.AppUtils;

public class QuizFinishPagerAdapter extends PagerAdapter {

    /**
     * Always the application context, so listeners and pages built from it do not hold the
     * caller's Activity.
     */
    final Context context;
    final ResultCallback<QuizResultResponse> resultCallback;

    private String[] quizIds;
    private boolean commentaryExpanded;

    /**
     * Details keyed by page position, written once a detail loads; destroyItem leaves entries in
     * place, so getDetail still answers for destroyed pages.
     */
    private HashMap<Integer, QuizDetailResponse> detailCache;

    /**
     * Both are set only by setAnimations and read on every ask row tap.
     */
    private AnimationDrawable successAnimation;
    private AnimationDrawable failAnimation;

    /**
     * Static, so one map serves every instance, and each constructor replaces it. destroyItem
     * cancels and removes the Runnable stored for its position on handler.
     */
    static HashMap<Integer, Runnable> pendingRunnables = new HashMap<>();
    Handler handler = new Handler();

    /**
     * One flag for all pages: PhoneTextWatcher sets it from whichever phone field changed last,
     * and every page's ask row reads it.
     */
    boolean phoneValid = false;

    public QuizFinishPagerAdapter(Context context, String[] quizIds, ResultCallback<Integer> errorCallback,
                                  ResultCallback<QuizResultResponse> resultCallback) {
        this.context = context.getApplicationContext();
        this.quizIds = quizIds;
        commentaryExpanded = false;
        detailCache = new HashMap<>();
        this.resultCallback = resultCallback;

        pendingRunnables = new HashMap<>();
    }

    /**
     * Assumes detailResponse.quizDetail is non-null. Each call adds another PhoneTextWatcher,
     * because addTextChangedListener adds to the field's watchers rather than replacing them; the
     * other three phone listeners replace earlier ones.
     */
    @SuppressLint("SetTextI18n")
    final void bindDetailView(final ViewGroup detailGroup, QuizDetailResponse detailResponse, QuizDetailResultResponse resultResponse) {

        NestedScrollView scrollContainer = detailGroup.findViewById(R.id.main_weather_scroll);
        TextView titleTextView = detailGroup.findViewById(R.id.title);
        TextView percentTextView = detailGroup.findViewById(R.id.percent_2);
        TextView usersEnterCountTextView = detailGroup.findViewById(R.id.users_enter_count_2);
        TextView commentaryTextView = detailGroup.findViewById(R.id.solution);
        NestedScrollView commentaryContainer = detailGroup.findViewById(R.id.comment_container);
        TextView commentaryView = detailGroup.findViewById(R.id.comment);
        TextView commentUntilTextView = detailGroup.findViewById(R.id.untilTextView);
        TextView commentReleaseTextView = detailGroup.findViewById(R.id.releaseTextView);
        LinearLayout commentaryButton = detailGroup.findViewById(R.id.comment_btn_container);
        TextView commentaryButtonTxtView = detailGroup.findViewById(R.id.comment_btn_txt);
        ImageView commentaryButtonImgView = detailGroup.findViewById(R.id.comment_btn_img);
        RecyclerView prizeRecyclerView = detailGroup.findViewById(R.id.prizeAndWinnerView);
        View space = detailGroup.findViewById(R.id.space);

        ViewGroup phoneContainer = detailGroup.findViewById(R.id.phone_container);
        final EditText phoneEditText = detailGroup.findViewById(R.id.search_phone);
        View phoneStroke = detailGroup.findViewById(R.id.phone_stroke);
        ConstraintLayout askContainer = detailGroup.findViewById(R.id.ask_container);
        // Focus toggles the ask row and spacer height, text changes set phoneValid and the ask
        // row's look, a tap shows the ask row, and Next hides the keyboard.
        phoneEditText.setOnFocusChangeListener(new PhoneFocusListener(this, scrollContainer, phoneContainer, phoneStroke, askContainer, space));
        phoneEditText.addTextChangedListener(new PhoneTextWatcher(this, phoneEditText, detailGroup));
        phoneEditText.setOnClickListener(new AskClickListener(this, phoneStroke, askContainer));
        phoneEditText.setOnEditorActionListener(new PhoneEditorActionListener(this, phoneEditText));

        titleTextView.setText(detailResponse.quizDetail.title);
        if (TextUtils.isEmpty(detailResponse.quizDetail.totalDrawCount)) {
            usersEnterCountTextView.setText("0");
        } else {
            usersEnterCountTextView
                    .setText(detailResponse.quizDetail.totalDrawCount + "");
        }

        // Percent correct, truncated by long division: 37 correct of 120 gives 3700 / 120 = 30. A
        // missing or "0" total shows 0 instead of dividing by zero.
        if (TextUtils.isEmpty(detailResponse.quizDetail.totalDrawCount) || TextUtils.equals(detailResponse.quizDetail.totalDrawCount, "0")) {
            percentTextView.setText("0");
        } else {
            percentTextView.setText(resultResponse.correctDrawCount.longValue() * 100 /
                    Long.parseLong(detailResponse.quizDetail.totalDrawCount) + "");
        }

        // Uses the default locale and time zone; M is the month unpadded and dd the day padded to
        // two digits.
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd");
        commentUntilTextView.setText(sdf.format(detailResponse.quizDetail.endDate));
        commentReleaseTextView.setText(sdf.format(detailResponse.quizDetail.resultDate));

        try {
            // SELECT stores a zero-based index and shows it one-based: "2" shows "(3) " and
            // answers[2]. A non-numeric or out-of-range value is caught below and leaves the text
            // unset by this call.
            if ("SELECT".equals(detailResponse.quizDetail.quizType)) {
                int correctAnswer = Integer.parseInt(resultResponse.correctAnswer);
                commentaryTextView.setText("(" + (correctAnswer + 1) + ") " + detailResponse.quizDetail.answers[correctAnswer]);
            } else if ("OX".equals(detailResponse.quizDetail.quizType)) {
                String correctAnswer = resultResponse.correctAnswer;
                if (!AppUtils.isEmpty(detailResponse.quizDetail.correctAnswer)) {
                    correctAnswer = detailResponse.quizDetail.correctAnswer;
                }
                if (correctAnswer.equals("true")) {
                    commentaryTextView.setText("O");
                } else {
                    commentaryTextView.setText("X");
                }
            } else {
                if (!AppUtils.isEmpty(detailResponse.quizDetail.correctAnswer)) {
                    commentaryTextView.setText(detailResponse.quizDetail.correctAnswer);
                } else {
                    commentaryTextView.setText(resultResponse.correctAnswer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // No commentary hides the expand button row and drops the answer's top padding;
            // otherwise 12dp of top padding is added, converted to pixels for the current density.
            if (AppUtils.isEmpty(resultResponse.commentary)) {
                detailGroup.findViewById(R.id.comment_btn_vg).setVisibility(View.GONE);
                commentaryTextView.setPadding(0, 0, 0, 0);
            } else {
                detailGroup.findViewById(R.id.comment_btn_vg).setVisibility(View.VISIBLE);
                commentaryView.setText(resultResponse.commentary);
                commentaryTextView.setPadding(0, (int) AppUtils.dpToPx(context, 12.0F), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // commentaryExpanded is an adapter field, so it is taken from this page's own panel on
        // each tap; a panel expanded on another page does not flip it.
        commentaryButton.setOnClickListener(view -> {
            commentaryExpanded = commentaryContainer.getVisibility() != View.VISIBLE;
            if (commentaryExpanded) {
                commentaryButtonImgView.setRotation(180);
                commentaryButtonTxtView.setText(context.getResources().getString(R.string.view_commentary2));
                commentaryContainer.setVisibility(View.VISIBLE);
            } else {
                commentaryButtonImgView.setRotation(0);
                commentaryButtonTxtView.setText(context.getResources().getString(R.string.view_commentary1));
                commentaryContainer.setVisibility(View.GONE);
            }
        });

        QuizResultForwarder callback = new QuizResultForwarder(this);
        // Starts disabled; PhoneTextWatcher enables it once the field holds 11 characters, and the
        // handler below checks phoneValid again because the flag is shared by all pages.
        askContainer.setEnabled(false);
        askContainer.setOnClickListener(view -> {
            // Taps are ignored while either result animation runs, so no second lookup starts
            // during one.
            if (phoneValid && !successAnimation.isRunning() && !failAnimation.isRunning()) {
                String phoneText = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phoneText)) {
                    return;
                }

                // Clearing focus runs PhoneFocusListener's loss branch, which hides the ask row
                // and takes its height back off the spacer.
                phoneEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);

                // The lookup is keyed by this page's quiz _id and the typed number.
                QuizApi.getInstance().fetchWinners(new ResultCallback() {
                    @Override
                    public void onResult(Object res, ResultStatus error) {
                        callback.onResult(res, error);
                    }
                }, detailResponse.quizDetail._id, phoneText);
            }
        });

        WinnerListAdapter winnerListAdapter = new WinnerListAdapter(context, detailResponse, resultResponse);
        prizeRecyclerView.setAdapter(winnerListAdapter);

        // The page was hidden in instantiateItem and shows only when binding reaches this line.
        scrollContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the page at once, hidden; the detail and result requests fill it later. If the
     * detail response is null, the page stays hidden.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.zensatia_event_sdk_quiz_finish_list_pager, container, false);
        NestedScrollView scrollContainer = page.findViewById(R.id.main_weather_scroll);
        RelativeLayout pageContainer = page.findViewById(R.id.container);
        scrollContainer.setVisibility(View.GONE);

        // position is captured, so a late response still lands in the cache slot and ResultRequest
        // of the page that asked.
        final ResultCallback loadCallback = new ResultCallback() {
            @Override
            public void onResult(Object res, ResultStatus err) {
                // A null response casts to null, and onDetailLoaded then does nothing.
                onDetailLoaded((QuizDetailResponse) res);
            }

            public void onDetailLoaded(final QuizDetailResponse detail) {
                if (detail != null) {
                    detailCache.put(position, detail);
                    // The inner container view, not the page root, travels with position to
                    // QuizResultCallback.
                    QuizResultCallback detailCallback = new QuizResultCallback(new ResultRequest(position, QuizFinishPagerAdapter.this, pageContainer), detail);
                    QuizApi.getInstance().fetchQuizResults(new ResultCallback() {
                        @Override
                        public void onResult(Object res, ResultStatus err) {
                            // The error status is dropped; QuizResultCallback always receives null
                            // for it.
                            detailCallback.onResult(res, null);
                        }
                    }, quizIds[position], 20);
                }
            }
        };

        // The status is replaced by null, so loadCallback only sees whether a response arrived.
        QuizApi.getInstance().fetchQuizDetail(new ResultCallback() {
            @Override
            public void onResult(Object res, ResultStatus err) {
                loadCallback.onResult(res, null);
            }
        }, quizIds[position]);

        container.addView(page);

        return page;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, int position, @NonNull final Object object) {
        // Cancels any Runnable still queued for this position so it cannot run after the page is
        // removed.
        if(pendingRunnables.containsKey(position)){
            handler.removeCallbacks(pendingRunnables.get(position));
            pendingRunnables.remove(position);
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return quizIds.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object o) {
        return view == o;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which refetches
     * each quiz's detail and results.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Call before the first ask row tap; the tap handler calls isRunning on both.
     */
    public void setAnimations(final AnimationDrawable successAnimation, final AnimationDrawable failAnimation) {
        this.successAnimation = successAnimation;
        this.failAnimation = failAnimation;
    }

    /**
     * One page's pending results: position is the page's, the key of pendingRunnables, and
     * container is the page view that the results bind into.
     */
    static class ResultRequest {
        final int position;
        final QuizFinishPagerAdapter adapter;
        final ViewGroup container;

        ResultRequest(int position, QuizFinishPagerAdapter adapter, ViewGroup container) {
            this.position = position;
            this.adapter = adapter;
            this.container = container;
        }
    }

    /**
     * Returns null until the page at position has its detail.
     */
    public QuizDetailResponse getDetail(int position) {
        if (detailCache.containsKey(position))  {
            return detailCache.get(position);
        }
        return null;
    }
}
