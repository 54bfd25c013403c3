/*
 * Binds one prize rank's winners into a RecyclerView list. The adapter keeps the whole
 * QuizDetailResultResponse and a rank index. getItemCount and onBindViewHolder both read
 * winnerList at that index, so the row count and every row come from the same contents. Each bound
 * row shows the nickname after maskNickname and the phone as given. Its style depends on whether
 * it is the top rank with a short list.
 */
package velsavik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizDetailResultResponse;
import com.zensatia.rewardevent.control.model.WINNER_MODEL;

import util.AppUtils;

/**
 * Shows the winners of one rank: rank selects the entry in winnerList, and each row is one entry
 * of its contents.
 */
public class WinnerGridAdapter extends
        RecyclerView.Adapter<WinnerGridAdapter.WinnerViewHolder> {

    private QuizDetailResultResponse winners;
    private Context context;
    private boolean loaded = true;
    /**
     * An index into winnerList, not a prize number: 0 is the first entry, which the bind styling
     * treats as the top rank.
     */
    private final int rank;

    public WinnerGridAdapter(Context context, QuizDetailResultResponse winners, int rank) {
        this.context = context;
        this.winners = winners;
        this.rank = rank;
    }

    /**
     * Holds the two text views of one row so that binding does no view lookups.
     */
    public class WinnerViewHolder extends RecyclerView.ViewHolder {

        private TextView nickname;
        private TextView number;

        public WinnerViewHolder(View itemView) {
            super(itemView);

            nickname = itemView.findViewById(R.id.nickname);
            number = itemView.findViewById(R.id.number);
        }
    }

    /**
     * Shortens a nickname for display. badnick must be non-null. When it is set, the nickname must
     * be non-empty; it becomes its first character plus one asterisk per remaining character, at
     * most four: "abc" becomes "a**" and "abcdefg" becomes "a****". Otherwise names over five
     * characters keep four and get "⋯" ("abcdefg" becomes "abcd⋯"), and five or fewer are returned
     * as is.
     */
    private String maskNickname(WINNER_MODEL item){
        Boolean needMask = item.badnick;
        String nickname = item.nickname;

        if(needMask){
            String mask = "";
            mask += nickname.charAt(0);
            int cnt = 0;
            // The loop runs one step short of the length, so a one-character name "a" gets no
            // asterisks and comes back as "a". cnt stops the stars at four.
            for (int i = 0; i < nickname.length() - 1; i++) {
                mask += "*";
                cnt++;
                if(cnt >= 4){
                    break;
                }
            }
            return mask;
        }else{
            // Exactly five characters is not over the limit, so "abcde" is returned whole.
            if(nickname.length() > 5){
                String chop = "";
                for (int i = 0; i < 4; i++) {
                    chop += nickname.charAt(i);
                }

                chop += "⋯";
                return chop;
            }else{
                return nickname;
            }
        }
    }

    @Override
    public WinnerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zensatia_event_sdk_quiz_winner_item, parent, false);
        return new WinnerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(WinnerViewHolder winnerViewHolder, final int position) {

        if (loaded) {

            // position indexes the rank's contents, which matches the count that getItemCount
            // returns.
            String nickname = maskNickname(winners.winnerList.get(rank).contents.get(position));

            winnerViewHolder.nickname.setText(nickname);
            // The phone is shown exactly as it comes in the response, with no masking here.
            winnerViewHolder.number.setText(winners.winnerList.get(rank).contents.get(position).phone);

            // The top rank with at most ten winners gets larger 18dp medium text and an 85dp
            // nickname column; every other list uses 15dp regular text and 70dp. Both branches set
            // all three properties so a recycled row never keeps the other style.
            if(rank <= 0 && getItemCount() <= 10){
                winnerViewHolder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                winnerViewHolder.number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.3f);

                Typeface font = ResourcesCompat.getFont(context.getApplicationContext(), R.font.notosanscjkkr_medium);
                winnerViewHolder.nickname.setTypeface(font);
                winnerViewHolder.number.setTypeface(font);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) AppUtils.dpToPx(context, 85), LinearLayout.LayoutParams.WRAP_CONTENT);
                winnerViewHolder.nickname.setLayoutParams(params);
            }else{
                winnerViewHolder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                winnerViewHolder.number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

                Typeface font = ResourcesCompat.getFont(context.getApplicationContext(), R.font.notosanscjkkr_regular);
                winnerViewHolder.nickname.setTypeface(font);
                winnerViewHolder.number.setTypeface(font);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) AppUtils.dpToPx(context, 70), LinearLayout.LayoutParams.WRAP_CONTENT);
                winnerViewHolder.nickname.setLayoutParams(params);
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Zero when winners or the rank's contents is null; winnerList itself must be non-null and
     * hold an entry at rank.
     */
    @Override
    public int getItemCount() {
        if (loaded) {
            // winners is checked before winnerList is read, so a null response gives an empty list
            // instead of an exception.
            if (winners != null && winners.winnerList.get(rank).contents != null) {
                return winners.winnerList.get(rank).contents.size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
}
