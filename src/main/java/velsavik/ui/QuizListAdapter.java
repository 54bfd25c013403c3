/*
 * Binds quiz entries into list cards, choosing icon, background colour, texts and text colours
 * from each entry's progress status. For finished quizzes it also compares the result date with a
 * reference time fixed at construction. Read state comes from a saved map under "EVENT_READ":
 * entries whose id is a key in it get a dot icon, and the others get a new icon. A tap on a card
 * passes the entry bound to that card to the callback, with null as the second argument.
 */
package velsavik.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizModel;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import dialog.sheet.QuizListDialog;
import net.ResultCallback;
import quiz.QuizApi;
import settings.EventSettings;

public class QuizListAdapter extends
        RecyclerView.Adapter<QuizListAdapter.QuizViewHolder> {

    /**
     * Held by reference as passed in; a null list simply produces zero rows.
     */
    private List<QuizModel> items = null;
    private Context context = null;
    private final ResultCallback<QuizModel> clickListener;
    /**
     * Set once and never updated, so the ended/announcement split for finished quizzes stays fixed
     * while the list is shown.
     */
    private long now;

    /**
     * The Long argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public QuizListAdapter(Context context, List<QuizModel> items, Long now, ResultCallback<QuizModel> clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.now = now;
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the
     * hierarchy again.
     */
    public class QuizViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView status;
        private TextView period;
        private TextView periodLabel;
        private TextView info;
        private ConstraintLayout card;

        public QuizViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.cardView);
            icon = itemView.findViewById(R.id.icon);
            // The fields map to differently named ids: status reads R.id.progress, period reads
            // R.id.time, and periodLabel reads R.id.time_char.
            status = itemView.findViewById(R.id.progress);
            period = itemView.findViewById(R.id.time);
            periodLabel = itemView.findViewById(R.id.time_char);
            info = itemView.findViewById(R.id.info);
        }
    }

    /**
     * No notify call is made here, so the caller must tell the adapter the data changed before
     * rows refresh.
     */
    public void setItems(List<QuizModel> items) {
        this.items = items;
    }

    @Override
    public QuizViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zensatia_event_sdk_quiz_all_item, parent, false);
        return new QuizViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuizViewHolder holder, final int position) {

        // The dates are epoch milliseconds; SimpleDateFormat formats a Long as a millisecond
        // instant in the default time zone.
        final QuizModel model = items.get(position);
        final long start = model.startDate;
        final long endTime = model.endDate;
        final long answerTime = model.resultDate;

        // The pattern gives an unpadded month, a two-digit day and a trailing space; March 5
        // becomes "3/05 ", so an open period reads "3/05  ~ 3/12 ".
        SimpleDateFormat start_format = new SimpleDateFormat("M/dd ");
        String startDate = start_format.format(start);

        SimpleDateFormat end_format = new SimpleDateFormat("M/dd ");
        String endDate = end_format.format(endTime);

        SimpleDateFormat result_format = new SimpleDateFormat("M/dd ");
        String resultDate = result_format.format(answerTime);

        // progress is compared with TextUtils.equals, so a null progress matches none of the
        // statuses and falls through to the hidden case. A recycled card that was hidden shows
        // again for a known status.
        holder.card.setVisibility(View.VISIBLE);
        if (TextUtils.equals(model.progress, QuizApi.QuizStatus.OPEN.getType())) {
            // 퀴즈 진행중
            HashMap readMap = EventSettings.loadMap(context.getApplicationContext(), "EVENT_READ");
            // The map is reloaded on every bind. If it is null, or the id is not a key, the new
            // icon is shown.
            holder.icon.setImageResource(readMap != null && readMap.containsKey(model._id) ?  R.drawable.icon_list_dot : R.drawable.icon_list_new);

            // mutate() gives this card its own drawable state, so recoloring it does not tint
            // other cards that share the same background. The cast requires the card background to
            // be a GradientDrawable.
            final GradientDrawable drawable = (GradientDrawable) holder.card.getBackground().mutate();
            drawable.setColor(context.getResources().getColor(R.color.quiz_open_bg));

            holder.status.setText(context.getResources().getString(R.string.quiz_status_open));
            holder.status.setTextColor(context.getResources().getColor(R.color.quiz_open_txt1));

            holder.period.setText(startDate + " ~ " + endDate);
            holder.period.setTextColor(context.getResources().getColor(R.color.quiz_open_txt2));
            holder.periodLabel.setText(context.getResources().getString(R.string.quiz_period_until));
            holder.periodLabel.setTextColor(context.getResources().getColor(R.color.quiz_open_txt2));

            holder.info.setText(model.title);
            holder.info.setTextColor(context.getResources().getColor(R.color.quiz_open_txt3));
        } else if (TextUtils.equals(model.progress, QuizApi.QuizStatus.FINISH.getType())) {
            // Beyond three days after resultDate the card is shown as ended; within them it is
            // shown as an announcement.
            if(now - model.resultDate > QuizListDialog.RESULT_VALID_MILLIS){

                holder.icon.setImageResource(R.drawable.icon_list_end);

                final GradientDrawable drawable = (GradientDrawable) holder.card.getBackground().mutate();
                drawable.setColor(context.getResources().getColor(R.color.quiz_finish_bg));

                holder.status.setText(context.getResources().getString(R.string.quiz_status_end));
                holder.status.setTextColor(context.getResources().getColor(R.color.quiz_finish_txt1));

                // Finished cards show only the result date, not the start–end range used for open
                // quizzes.
                holder.period.setText(resultDate);
                holder.period.setTextColor(context.getResources().getColor(R.color.quiz_finish_txt2));
                holder.periodLabel.setText(context.getResources().getString(R.string.quiz_period_end));
                holder.periodLabel.setTextColor(context.getResources().getColor(R.color.quiz_finish_txt2));

                holder.info.setText(model.title);
                holder.info.setTextColor(context.getResources().getColor(R.color.quiz_finish_txt3));
            }else{
                // 퀴즈 종료
                HashMap readMap = EventSettings.loadMap(context.getApplicationContext(), "EVENT_READ");
                // Announcement cards use the same read lookup as open ones, so an unseen result
                // still gets the new icon.
                holder.icon.setImageResource(readMap != null && readMap.containsKey(model._id) ? R.drawable.icon_list_dot : R.drawable.icon_list_new);

                final GradientDrawable drawable = (GradientDrawable) holder.card.getBackground().mutate();
                drawable.setColor(context.getResources().getColor(R.color.quiz_publish_bg));

                holder.status.setText(context.getResources().getString(R.string.quiz_status_announcement));
                holder.status.setTextColor(context.getResources().getColor(R.color.quiz_publish_txt1));

                holder.period.setText(resultDate);
                holder.period.setTextColor(context.getResources().getColor(R.color.quiz_publish_txt2));
                holder.periodLabel.setText(context.getResources().getString(R.string.quiz_period_end));
                holder.periodLabel.setTextColor(context.getResources().getColor(R.color.quiz_publish_txt2));

                holder.info.setText(model.title);
                holder.info.setTextColor(context.getResources().getColor(R.color.quiz_publish_txt3));
            }
        } else if (TextUtils.equals(model.progress, QuizApi.QuizStatus.WAIT.getType())) {
            // 우승자 발표 예정
            holder.icon.setImageResource(R.drawable.icon_list_wait);

            // Waiting cards reuse the open background colour and the finished period colours.
            // Their icon is fixed, with no read lookup.
            final GradientDrawable drawable = (GradientDrawable) holder.card.getBackground().mutate();
            drawable.setColor(context.getResources().getColor(R.color.quiz_open_bg));

            holder.status.setText(context.getResources().getString(R.string.quiz_status_wait));
            holder.status.setTextColor(context.getResources().getColor(R.color.quiz_wait_txt1));

            holder.period.setText(resultDate);
            holder.period.setTextColor(context.getResources().getColor(R.color.quiz_finish_txt2));
            holder.periodLabel.setText(context.getResources().getString(R.string.quiz_period_end));
            holder.periodLabel.setTextColor(context.getResources().getColor(R.color.quiz_finish_txt2));

            holder.info.setText(model.title);
            holder.info.setTextColor(context.getResources().getColor(R.color.quiz_wait_txt3));
        } else {
            holder.card.setVisibility(View.GONE);
        }

        // The listener is set at every position, hidden cards included. It captures the model
        // bound here, so a tap reports the entry shown at that time.
        holder.card.setOnClickListener(v -> clickListener.onResult(model, null));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so RecyclerView never calls onBindViewHolder with a null
        // list.
        return items != null ? items.size() : 0;
    }

}
