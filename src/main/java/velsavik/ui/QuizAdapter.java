/*
 * Lists quizzes. Each row shows the title, the end and result dates as month/day, the ticket cost,
 * this device's draw count and the total draw count, plus a nested PrizeAdapter with the quiz's
 * prizes. At bind time the ticket count from EventSettings is compared with the quiz's lock count.
 * That one comparison decides both the request button's style and whether a tap on it reaches the
 * ResultCallback. A null or empty list shows a single empty-state row.
 */
package velsavik.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.ResultCallback;
import settings.EventSettings;

public class QuizAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setQuizzes. setQuizzes stores the given list itself.
     */
    private ArrayList<QuizModel> quizzes = null;
    /**
     * Holds only the adapter made by the latest bind. Each row's nested RecyclerView keeps the
     * instance set on it.
     */
    private PrizeAdapter prizeAdapter = null;
    /**
     * Gets the quiz as data and null as status when a request is allowed. While it is null, taps
     * do nothing.
     */
    private ResultCallback listener = null;

    public QuizAdapter(Context context) {
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setQuizzes(ArrayList<QuizModel> quizzes) {
        this.quizzes = quizzes;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 means the list has entries, and 0 means the empty-state row.
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zensatia_event_sdk_event_list_item, parent, false);
            return new QuizViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zensatia_event_sdk_event_empty_comp, parent, false);
            return new EmptyViewHolder(view);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: 1 for all rows of a non-empty list, 0 for the single
        // row of a null or empty one.
        return quizzes != null && !quizzes.isEmpty() ? 1 : 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The single empty-state row reported for a null or empty list stops here, since its
        // layout has nothing to bind.
        if (quizzes == null || quizzes.isEmpty()) return;
        QuizModel quiz = quizzes.get(position);
        // A null entry leaves the row's views as a previous bind left them.
        if (quiz == null) return;

        if (holder instanceof QuizViewHolder) {
            QuizViewHolder quizHolder = (QuizViewHolder)holder;
            quizHolder.titleView.setText(quiz.title);
            // The guide is hidden on every bind, so a recycled row does not carry over a guide
            // left open for another quiz.
            quizHolder.guideLayout.setVisibility(View.GONE);

            // The pattern "M/dd" gives the month without a leading zero and the day as two digits,
            // in the default locale.
            quizHolder.untilView.setText(new SimpleDateFormat("M/dd").format(quiz.endDate));
            quizHolder.releaseView.setText(new SimpleDateFormat("M/dd").format(quiz.resultDate));
            // A null lock count is shown as "0".
            quizHolder.needCountView.setText(quiz.lockCount != null ? String.valueOf(quiz.lockCount) : "0");
            quizHolder.tryCountView.setText(quiz.deviceInfo != null && quiz.deviceInfo.deviceDrawCount != null ? String.valueOf(quiz.deviceInfo.deviceDrawCount) : "0");
            quizHolder.allTryCountView.setText(quiz.totalDrawCount);

            // The ticket count is read once per bind. The click check and the button style both
            // use this value, so ticket changes after binding take effect only when the row is
            // bound again.
            int rest = EventSettings.getTicketCount(holder.itemView.getContext());
            // A null lock count needs no tickets, as the "0" shown above says.
            int lockCount = quiz.getLockCount();
            // The quiz goes to the listener only if one is set and the bound ticket count covers
            // the lock count. With 3 tickets and a lock count of 3 it is delivered; with 2 tickets
            // it is ignored.
            quizHolder.requestLayout.setOnClickListener(v -> {
                if (listener != null
                        && (rest >= lockCount)) {
                    listener.onResult(quiz, null);
                }
            });
            // Tapping the user's area opens the guide, and tapping the guide closes it again.
            quizHolder.myAreaLayout.setOnClickListener(v -> {
                    quizHolder.guideLayout.setVisibility(View.VISIBLE);
            });
            quizHolder.guideLayout.setOnClickListener(v -> {
                quizHolder.guideLayout.setVisibility(View.GONE);
            });
            // A fresh PrizeAdapter on each bind replaces the nested list's adapter. If prizeList
            // is null, PrizeAdapter reports one unbound row.
            prizeAdapter = new PrizeAdapter(holder.itemView.getContext());
            quizHolder.prizeRecycler.setAdapter(prizeAdapter);
            prizeAdapter.setPrizes(quiz.prizeList);


            // Uses the same condition as the click check. A dark background with white text marks
            // a request that will go through, and a grey background with the disabled colour marks
            // one that will not.
            if (rest >= lockCount) {
                quizHolder.requestChildLayout.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.bg_rounded_rect_16_ff1e1e1e));
                quizHolder.requestTitleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.white));
            } else {
                quizHolder.requestChildLayout.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.bg_rounded_rect_16_ffd9d9d9));
                quizHolder.requestTitleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.enter_disable_txt));
            }
        }
    }
    @Override
    public int getItemCount() {
        // A null or empty list still gives one row, the empty-state view.
        return quizzes != null && !quizzes.isEmpty() ? quizzes.size() : 1;
    }

    /**
     * The ticket-cost text, the button's inner layout and its title are looked up inside
     * requestLayout. The layout must nest them there.
     */
    public class QuizViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView = null;
        public TextView untilView = null;
        public TextView releaseView = null;
        public TextView tryCountView = null;
        public TextView allTryCountView = null;
        public RecyclerView prizeRecycler = null;
        public ViewGroup guideLayout = null;
        public ViewGroup myAreaLayout = null;
        public ViewGroup requestLayout = null;
        public ViewGroup requestChildLayout = null;
        public TextView needCountView = null;
        public TextView requestTitleView = null;

        public QuizViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            untilView = itemView.findViewById(R.id.untilTextView);
            releaseView = itemView.findViewById(R.id.releaseTextView);
            tryCountView = itemView.findViewById(R.id.tryCount);
            allTryCountView = itemView.findViewById(R.id.allTryCountTextView);
            prizeRecycler = itemView.findViewById(R.id.prizeRecyclerView);
            requestLayout = itemView.findViewById(R.id.requestLayout);
            needCountView = requestLayout.findViewById(R.id.needCountTextView);
            requestChildLayout = requestLayout.findViewById(R.id.requestLayoutChild);
            requestTitleView = requestLayout.findViewById(R.id.requestTitleTextView);
            guideLayout = itemView.findViewById(R.id.quiz_info_guide_vg);
            myAreaLayout = itemView.findViewById(R.id.myArea);
        }
    }
    /**
     * Holds the empty-state layout and binds nothing.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
