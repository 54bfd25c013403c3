/*
 * Shows a bottom-sheet dialog with two screens of quizzes: a main screen listing open quizzes with
 * the user's ticket count and a bonus area, and a list screen with all, open and finished tabs.
 * onCreateView builds both screens, wires every click and refresh listener, and calls
 * fetchQuizList to fill the main list. The list button switches screens and calls refreshQuizList,
 * whose callback onQuizListLoaded splits the response into the shared list fields, builds
 * quizAdapter and selects the all tab. Tab clicks do nothing until that first load succeeds. A
 * ticket listener added in onCreateView keeps the count current until onDestroyView removes it,
 * and bonus ads run only between onResume and onPause.
 */
package dialog.sheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizListResponse;
import com.zensatia.rewardevent.control.model.QuizModel;
import com.zensatia.rewardevent.ui.adapter.BonusComponent;

import velsavik.ui.QuizAdapter;
import velsavik.ui.QuizListAdapter;
import net.ResultCallback;
import net.ResultStatus;
import quiz.QuizApi;
import reward.EventLogger;
import reward.RewardSdk;
import settings.EventSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class QuizListDialog extends BaseSheetFragment {
    private final static String TAG = "VelsaVik/" + QuizListDialog.class.getSimpleName();
    /**
     * A finished quiz whose resultDate is at most this far before now counts as recent.
     * 1000*60*60*24 is 86,400,000 as an int, which fits, and the final 3L makes the product a
     * long: 259,200,000 ms, three days.
     */
    public static final Long RESULT_VALID_MILLIS = 1000 * 60 * 60 * 24 * 3L;

    private RelativeLayout popupBackground = null;
    private ViewGroup rootView;
    private RecyclerView quizRecycler;
    /**
     * listParent and mainContainer are toggled together by onListBtnClicked and onListBackClicked,
     * so exactly one of the two screens is visible after either click.
     */
    private ViewGroup listParent = null;
    private ViewGroup mainContainer = null;
    private TextView ticketCountView = null;
    private SwipeRefreshLayout refreshLayout;

    private TextView allTab = null;
    private TextView openTab = null;
    private TextView finishTab = null;

    /**
     * The main screen's list. onOpenQuizzesLoaded fills it with only the OPEN quizzes from
     * fetchQuizList.
     */
    private RecyclerView eventRecycler = null;
    private QuizAdapter eventAdapter;

    /**
     * Set from getActivity in onCreateView. Every later method reads resources, settings and
     * preferences through it.
     */
    Context context;
    /**
     * Null until the first onQuizListLoaded with a result and a list. Each later load replaces it.
     * While it is null, tab clicks and refreshAdapter do nothing.
     */
    private QuizListAdapter quizAdapter;
    private List<QuizModel> openQuizzes; //진행중
    private List<QuizModel> finishedQuizzes; //종료 및 대기 퀴즈 전체
    private List<QuizModel> recentlyFinishedQuizzes; //종료, 결과보존기간 이내의 데이터
    private List<QuizModel> waitingQuizzes;
    private List<QuizModel> expiredFinishedQuizzes; //종료, 결과보존기간이 만료된
    private List<QuizModel> allQuizzes; //전체 퀴즈 리스트

    /**
     * Looked up in onCreateView. The null checks in the lifecycle methods cover calls made before
     * the view exists.
     */
    private BonusComponent bonusComponent = null;
    private EventSettings.SettingListener ticketListener = null;

    /**
     * Loads every quiz, but onOpenQuizzesLoaded keeps only the OPEN ones. Runs at view creation
     * and again after EnterEventSheet reports a non-null quiz.
     */
    final void fetchQuizList() {
        QuizApi.getInstance().fetchAllQuizzes(this::onOpenQuizzesLoaded);
    }

    /**
     * Requests the list with the ALL status type and hands the response to onQuizListLoaded. Both
     * the list button and a swipe refresh call it.
     */
    private void refreshQuizList() {
        QuizApi.getInstance().fetchQuizList(this::onQuizListLoaded, QuizApi.QuizStatus.ALL.getType());
    }

    /**
     * The tab index is 0 for all, 1 for open and 2 for finished. Any other value leaves the tab
     * styles untouched and swaps nothing.
     */
    private void selectTab(int tab) {
        switch (tab) {
            case 0:
                allTab.setTextColor(context.getResources().getColor(R.color.progressbtn_enable_txt));
                allTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_selected_bg));
                openTab.setTextColor(context.getResources().getColor(R.color.progressbtn_disable_txt));
                openTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_unselected_bg));
                finishTab.setTextColor(context.getResources().getColor(R.color.progressbtn_disable_txt));
                finishTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_unselected_bg));
                break;
            case 1:
                allTab.setTextColor(context.getResources().getColor(R.color.progressbtn_disable_txt));
                allTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_unselected_bg));
                openTab.setTextColor(context.getResources().getColor(R.color.progressbtn_enable_txt));
                openTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_selected_bg));
                finishTab.setTextColor(context.getResources().getColor(R.color.progressbtn_disable_txt));
                finishTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_unselected_bg));
                break;
            case 2:
                allTab.setTextColor(context.getResources().getColor(R.color.progressbtn_disable_txt));
                allTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_unselected_bg));
                openTab.setTextColor(context.getResources().getColor(R.color.progressbtn_disable_txt));
                openTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_unselected_bg));
                finishTab.setTextColor(context.getResources().getColor(R.color.progressbtn_enable_txt));
                finishTab.setBackground(context.getResources().getDrawable(R.drawable.evt_progress_selected_bg));
                break;
        }
        // Styling runs first, so a tab can be highlighted before any data exists. Swapping the
        // shown list also needs the adapter and that tab's list.
        if (quizAdapter == null) return;
        switch (tab) {
            case 0:
                if (allQuizzes == null) return;
                quizAdapter.setItems(allQuizzes);
                quizRecycler.setAdapter(quizAdapter);
                refreshAdapter();
                break;
            case 1:
                if (openQuizzes == null) return;
                quizAdapter.setItems(openQuizzes);
                quizRecycler.setAdapter(quizAdapter);
                refreshAdapter();
                break;
            case 2:
                if (finishedQuizzes == null) return;
                quizAdapter.setItems(finishedQuizzes);
                quizRecycler.setAdapter(quizAdapter);
                refreshAdapter();
                break;
            default:
                break;
        }
    }

    /**
     * Splits the full list by progress into open, recent finished, waiting and expired finished. A
     * quiz whose progress is none of OPEN, FINISH or WAIT lands in no list. Each load replaces
     * quizAdapter and jumps back to the all tab; a failed load, with no result or no list, keeps
     * the lists as they were.
     */
    private void onQuizListLoaded(QuizListResponse result, ResultStatus errorCode) {
        // 현재 기기 시간
        Long now = System.currentTimeMillis();
        // The spinner stops before the null check, so a failed load still ends the swipe
        // indicator. errorCode is not read here.
        refreshLayout.setRefreshing(false);
        if (result == null || result.quizList == null) return;

        //진행중 퀴즈
        List<QuizModel> _openQuizzes = new ArrayList<QuizModel>();
        for (int i = 0; i < result.quizList.size(); i++) {
            QuizModel quizModel = result.quizList.get(i);
            // TextUtils.equals accepts a null progress without throwing.
            if (TextUtils.equals(quizModel.progress, QuizApi.QuizStatus.OPEN.getType())) {
                _openQuizzes.add(quizModel);
            }
        }

        // Comparator.reversed is a default method available from API 24. Below that level these
        // lists keep the order the server sent. reversed() puts the latest startDate first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(_openQuizzes, new StartDateComparator().reversed());
        }


        openQuizzes = _openQuizzes;

        //종료, 결과보존기간 이내의 데이터
        List<QuizModel> _recentlyFinishedQuizzes = new ArrayList<QuizModel>();
        for (int i = 0; i < result.quizList.size(); i++) {
            QuizModel quizModel = result.quizList.get(i);
            if (TextUtils.equals(quizModel.progress, QuizApi.QuizStatus.FINISH.getType())
                    && now - quizModel.resultDate <= RESULT_VALID_MILLIS) {
                _recentlyFinishedQuizzes.add(quizModel);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(_recentlyFinishedQuizzes, new ResultDateComparator().reversed());
        }
        recentlyFinishedQuizzes = _recentlyFinishedQuizzes;

        //대기중 퀴즈
        List<QuizModel> _waitingQuizzes
                = new ArrayList<QuizModel>();
        for (int i = 0; i < result.quizList.size(); i++) {
            QuizModel quizModel = result.quizList.get(i);
            if (TextUtils.equals(quizModel.progress, QuizApi.QuizStatus.WAIT.getType())) {
                _waitingQuizzes.add(quizModel);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Waiting quizzes are ordered by resultDate, newest first, the same as both finished
            // lists.
            Collections.sort(_waitingQuizzes, new ResultDateComparator().reversed());
        }
        waitingQuizzes = _waitingQuizzes;

        //종료, 결과보존기간이 만료된 데이터
        List<QuizModel> _expiredFinishedQuizzes = new ArrayList<QuizModel>();
        for (int i = 0; i < result.quizList.size(); i++) {
            QuizModel quizModel = result.quizList.get(i);
            // The strict > is the complement of the earlier <=, so each FINISH quiz lands in
            // exactly one of the recent and expired lists.
            if (TextUtils.equals(quizModel.progress, QuizApi.QuizStatus.FINISH.getType())
                    && now - quizModel.resultDate > RESULT_VALID_MILLIS) {
                _expiredFinishedQuizzes.add(quizModel);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(_expiredFinishedQuizzes, new ResultDateComparator().reversed());
        }
        expiredFinishedQuizzes = _expiredFinishedQuizzes;

        //종료 퀴즈(대기중 및 결과보존기간 만료 포함)
        finishedQuizzes = new ArrayList<QuizModel>();

        // The finished tab shows recent results first, then waiting, then expired. Each part keeps
        // its own sort.
        finishedQuizzes.addAll(recentlyFinishedQuizzes);
        finishedQuizzes.addAll(waitingQuizzes);
        finishedQuizzes.addAll(expiredFinishedQuizzes);

        allQuizzes = new ArrayList<QuizModel>();

        // Open quizzes lead the all tab, followed by the combined finished list.
        allQuizzes.addAll(openQuizzes);
        allQuizzes.addAll(finishedQuizzes);

        // The adapter is rebuilt on every load and gets the same now that was used for the split.
        quizAdapter = new QuizListAdapter(context, allQuizzes, now, new ResultCallback() {
            @Override
            public void onResult(Object object, ResultStatus errorCode) {
                // The callback reads progress with no null check, so the adapter must pass a
                // non-null QuizModel.
                QuizModel quizModel = (QuizModel) object;
                if (quizAdapter == null) return;
                // The OPEN and WAIT branches are empty, so clicking those rows only triggers the
                // refreshAdapter call below.
                if (TextUtils.equals(quizModel.progress, QuizApi.QuizStatus.OPEN.getType())) {
                } else if (TextUtils.equals(quizModel.progress, QuizApi.QuizStatus.FINISH.getType())) {
                    // 읽은 시각 저장
                    // EVENT_READ maps quiz _id to the read time in millis; a repeat click
                    // overwrites the time. A missing map starts empty. The result is written back
                    // as JSON under the same key in the "VelsaVik" private prefs, and apply()
                    // writes in the background.
                    Map<String, Object> readMap = EventSettings.loadMap(context, "EVENT_READ");
                    if (readMap == null) readMap = new HashMap<String, Object>();
                    readMap.put(quizModel._id, System.currentTimeMillis());
                    String json = new Gson().toJson(readMap);

                    SharedPreferences.Editor editor = context.getSharedPreferences("VelsaVik", Context.MODE_PRIVATE).edit();
                    editor.putString("EVENT_READ", json);
                    editor.apply();

                    // The finish dialog gets a one-element id array. commitAllowingStateLoss lets
                    // the add go through even after the activity has saved its state, but then the
                    // dialog is not restored.
                    QuizFinishDialog quizFinishDialog = new QuizFinishDialog(context, new String[]{quizModel._id});
                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .add(quizFinishDialog, QuizFinishDialog.class.getName())
                            .commitAllowingStateLoss();
                } else if (TextUtils.equals(quizModel.progress, QuizApi.QuizStatus.WAIT.getType())) {
                }
                // Runs after every row click, including after the read time is stored for a
                // finished quiz.
                refreshAdapter();
            }
        });
        // Every successful load resets the list screen to the all tab, whichever tab was showing
        // before.
        selectTab(0);
    }

    /**
     * A missing result or an empty list gives an empty open list, and the recycler is still made
     * visible. Unlike onQuizListLoaded, this path does not sort, so the server order is kept.
     */
    private void onOpenQuizzesLoaded(QuizListResponse result, ResultStatus errorCode) {
        ArrayList<QuizModel> _openQuizzes = new ArrayList<QuizModel>();
        if (result != null && result.quizList != null && !result.quizList.isEmpty()) {
            for (QuizModel quizModel : result.quizList) {
                if (quizModel.progress != null && quizModel.progress.equals(QuizApi.QuizStatus.OPEN.getType())) {
                    _openQuizzes.add(quizModel);
                }
            }
        }
        eventRecycler.setVisibility(View.VISIBLE);
        eventAdapter.setQuizzes(_openQuizzes);
    }

    /**
     * Called on the main looper by ticketListener. Notifying eventAdapter rebinds its rows after
     * the count changes.
     */
    private void updateTicketCount() {
        ticketCountView.setText(EventSettings.getTicketCount(context) + "");
        eventAdapter.notifyDataSetChanged();
    }

    private void onListBackClicked(View v) {
        listParent.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
    }

    private void onListBtnClicked(View v) {
        listParent.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        // Each visit to the list screen reloads the list rather than reusing the last load.
        refreshQuizList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BaseBottomSheetDialog);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only taps outside the sheet are stopped from cancelling it.
        getDialog().setCanceledOnTouchOutside(false);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.zensatia_event_sdk_velsavik_main, container, false);
        popupBackground = rootView.findViewById(R.id.popupBg);

        quizRecycler = rootView.findViewById(R.id.recyclerView);

        listParent = rootView.findViewById(R.id.listParent);
        mainContainer = rootView.findViewById(R.id.mainContainer);
        ticketCountView = rootView.findViewById(R.id.ticketCountTextView);
        // Shows the stored count right away. Later changes come through ticketListener.
        ticketCountView.setText(EventSettings.getTicketCount(context) + "");

        ViewGroup listExitBtn = rootView.findViewById(R.id.listExitContainer);
        // Both the list-screen exit and the main exit dismiss the whole dialog. Neither one
        // returns to the other screen.
        listExitBtn.setOnClickListener(v -> dismissAllowingStateLoss());
        ViewGroup exitBtn = rootView.findViewById(R.id.exitButtonContainer);
        exitBtn.setOnClickListener(v -> dismissAllowingStateLoss());

        refreshLayout = rootView.findViewById(R.id.refresh_body);

        ViewGroup listBtnParent = rootView.findViewById(R.id.listBtnContainer);
        listBtnParent.setOnClickListener(this::onListBtnClicked);
        ImageView listBackImg = rootView.findViewById(R.id.listBackImageView);
        listBackImg.setOnClickListener(this::onListBackClicked);

        eventAdapter = new QuizAdapter(context);
        eventAdapter.setListener(new ResultCallback() {
            @Override
            public void onResult(Object object, ResultStatus errorCode) {
                QuizModel quizModel = (QuizModel) object;

                int ticketCount = EventSettings.getTicketCount(context);
                // The entry sheet opens only when the user holds at least the quiz's lock count.
                // With 3 tickets and a lock count of 5, the click does nothing and nothing is
                // logged.
                if (quizModel != null && ticketCount >= quizModel.getLockCount()) {
                    EnterEventSheet giftDialog = new EnterEventSheet();
                    giftDialog.setQuizModel(quizModel);
                    // A non-null quiz from the entry sheet triggers a refetch of the main list.
                    giftDialog.setListener(new ResultCallback() {
                        @Override
                        public void onResult(Object object, ResultStatus errorCode) {
                            QuizModel quizModel = (QuizModel) object;
                            if (quizModel != null) {
                                fetchQuizList();
                            }
                        }
                    });
                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .add(giftDialog, EnterEventSheet.class.getName())
                            .commitAllowingStateLoss();
                    // Logged only when the entry sheet actually opens.
                    EventLogger.logEvent(context, "gift_enter_click");
                }
            }
        });
        eventRecycler = rootView.findViewById(R.id.eventRecyclerView);
        eventRecycler.setAdapter(eventAdapter);

        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable divider = getResources().getDrawable(R.drawable.main_event_divider, null);
        decoration.setDrawable(divider);
        eventRecycler.addItemDecoration(decoration);

        allTab = rootView.findViewById(R.id.all);
        // These guards skip the tab restyling too. Calling selectTab directly would restyle even
        // with no data.
        allTab.setOnClickListener(v -> {
            if (quizAdapter == null) return;
            if (allQuizzes == null) return;
            selectTab(0);
        });
        openTab = rootView.findViewById(R.id.open);
        openTab.setOnClickListener(v -> {
            if (quizAdapter == null) return;
            if (openQuizzes == null) return;
            selectTab(1);
        });
        finishTab = rootView.findViewById(R.id.finish);
        finishTab.setOnClickListener(v -> {
            if (quizAdapter == null) return;
            if (finishedQuizzes == null) return;
            selectTab(2);
        });

        refreshLayout.setOnRefreshListener(() -> {
            refreshQuizList();
        });

        bonusComponent = rootView.findViewById(R.id.bonusComponent);

        // The setting callback is not assumed to run on the main thread, so the view update is
        // posted to the main looper. The listener is removed with the view.
        ticketListener = new EventSettings.SettingListener() {
            @Override
            public void onSettingChanged(String key, String value) {
                if ("EVENT_TICKET".equals(key)) {
                    new Handler(Looper.getMainLooper())
                            .post(QuizListDialog.this::updateTicketCount);
                }
            }
        };
        EventSettings.addListener(ticketListener);
        // The bonus area shows only when RewardSdk.packageNames is non-empty. In that case it is
        // reloaded once per view creation.
        if (RewardSdk.packageNames == null || RewardSdk.packageNames.isEmpty()) {
            bonusComponent.setVisibility(View.GONE);
        } else {
            bonusComponent.setVisibility(View.VISIBLE);
            bonusComponent.reloadBonus();
        }

        // The sheet is 95% of the screen height, truncated to an int: a 2,000 px screen gives
        // 1,900 px. The cast below requires popupBg's parent to be a ConstraintLayout.
        int height = (int) (getResources().getDisplayMetrics().heightPixels / 100f * 95);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) popupBackground.getLayoutParams();
        params.height = height;
        popupBackground.setLayoutParams(params);

        // This first load fills the main screen. The list screen loads only when it is opened.
        fetchQuizList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopAds in onPause, so ads run only while the fragment is resumed.
        if (bonusComponent != null)
            bonusComponent.startAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bonusComponent != null)
            bonusComponent.stopAds();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addListener in onCreateView. A rebuilt view registers a new listener, so
        // this removal keeps a stale one from calling into a view that no longer exists.
        EventSettings.removeListener(ticketListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bonusComponent != null) {
            bonusComponent.requireAdapter();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 레이아웃이 끝나면 바텀시트를 펼친 상태로 고정
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // design_bottom_sheet is the Material container that wraps the content. It is
                // expanded fully and made transparent so only this fragment's own layout draws a
                // background.
                FrameLayout bottomSheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }


    @Override
    public void onDismiss(@NonNull @NotNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    //Comparator
    class ResultDateComparator implements Comparator {
        @Override
        public int compare(Object arg1, Object arg2) {
            int ret;
            QuizModel q1 = (QuizModel) arg1;
            QuizModel q2 = (QuizModel) arg2;
            if (q1.resultDate > q2.resultDate) {
                ret = 1;
            } else if (q1.resultDate < q2.resultDate) {
                ret = -1;
            } else {
                ret = 0;
            }

            return ret;

        }
    }

    /**
     * Same ascending scheme as ResultDateComparator, applied to startDate. It is used only for the
     * open list.
     */
    class StartDateComparator implements Comparator {
        @Override
        public int compare(Object arg1, Object arg2) {
            int ret;
            QuizModel q1 = (QuizModel) arg1;
            QuizModel q2 = (QuizModel) arg2;
            if (q1.startDate > q2.startDate) {
                ret = 1;
            } else if (q1.startDate < q2.startDate) {
                ret = -1;
            } else {
                ret = 0;
            }

            return ret;
        }
    }

    /**
     * Does nothing before the first successful load. Afterwards it redraws whichever list the
     * adapter currently holds.
     */
    public void refreshAdapter() {
        if (quizAdapter == null) return;
        quizAdapter.notifyDataSetChanged();
    }
}
