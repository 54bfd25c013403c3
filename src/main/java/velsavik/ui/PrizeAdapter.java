/*
 * Lists the prizes of one quiz. A list with exactly one prize uses the single-prize layout with
 * PrizeViewHolder. Every other case uses the ranked layout with RankPrizeViewHolder. Each row
 * shows the goods name, the limit count and a Glide-loaded image. A remind icon appears when the
 * goods description is not empty. Tapping the icon opens an in-row panel with the scrollable
 * description, and its close view hides the panel again.
 */
package velsavik.ui;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.PRIZE_MODEL;

import java.util.List;

import util.AppUtils;

public class PrizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Null until setPrizes. While it is null, getItemCount still reports one row.
     */
    private List<PRIZE_MODEL> prizes = null;

    public PrizeAdapter(Context context) {
        this.context = context;
    }

    public void setPrizes(List<PRIZE_MODEL> prizes) {
        this.prizes = prizes;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 comes from getItemViewType only when the list has exactly one entry.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zensatia_event_sdk_event_prize_item_one, parent, false);
            return new PrizeViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zensatia_event_sdk_quiz_open_prize_item, parent, false);
            return new RankPrizeViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A list of 1 gives 0. Lists of 3, empty lists and null all give 1.
        return prizes != null && prizes.size() == 1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty list reports no rows, so this guard matters for the single row reported for a
        // null list. That row is left as inflated.
        if (prizes == null || prizes.isEmpty()) return;

        PRIZE_MODEL prize = prizes.get(position);
        // A null entry leaves the row with whatever a previous bind put there.
        if (prize == null) return;

        // RankPrizeViewHolder extends PrizeViewHolder, so the subclass must be tested first or
        // ranked rows would take the plain branch.
        if (holder instanceof RankPrizeViewHolder) {
            RankPrizeViewHolder rankHolder = (RankPrizeViewHolder) holder;
            // Appending "" passes a String. setText with an int would treat the number as a string
            // resource id.
            rankHolder.rankView.setText(prize.rank + "");
            rankHolder.prizeModel = prize;
            // Rank and its unit show only when the list does not hold exactly one entry, the same
            // test that picks the view type.
            boolean isShowRank = prizes != null && prizes.size() != 1;
            rankHolder.rankView.setVisibility(isShowRank ? View.VISIBLE : View.GONE);
            rankHolder.rankUnitView.setVisibility(isShowRank ? View.VISIBLE : View.GONE);
            rankHolder.prizeNameView.setText(prize.goods.goodsName);
            rankHolder.prizeCountView.setText(prize.limit + "");
            // Loading with the application context ties the Glide request to the application and
            // not to an activity's lifecycle.
            Glide.with(context.getApplicationContext()).load(prize.goods.goodsImg).into(rankHolder.prizeImage);
            rankHolder.remindView.setVisibility(AppUtils.isEmpty(prize.goods.desc) ? View.GONE : View.VISIBLE);
        } else {
            // Any holder that is not a rank holder is a PrizeViewHolder, since onCreateViewHolder
            // creates only these two types.
            PrizeViewHolder prizeHolder = (PrizeViewHolder) holder;
            prizeHolder.prizeModel = prize;
            prizeHolder.prizeNameView.setText(prize.goods.goodsName);
            prizeHolder.prizeCountView.setText(prize.limit + "");
            Glide.with(context.getApplicationContext()).load(prize.goods.goodsImg).into(prizeHolder.prizeImage);
            prizeHolder.remindView.setVisibility(AppUtils.isEmpty(prize.goods.desc) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Null gives 1, which is the unbound row handled in onBindViewHolder.
        return prizes != null ? prizes.size() : 1;
    }

    /**
     * Base holder for both layouts, so both must contain the prize, image, count and remind ids
     * looked up here.
     */
    public class PrizeViewHolder extends RecyclerView.ViewHolder {
        public TextView prizeNameView = null;
        public ImageView prizeImage = null;
        public TextView prizeCountView = null;
        /**
         * Replaced on every bind. The remind click listener reads it when tapped, so it shows the
         * description of the prize bound now, not the one bound when the holder was built.
         */
        public PRIZE_MODEL prizeModel;
        public View remindView;
        public ViewGroup remindLayout = null;
        public View remindCloseView = null;
        public TextView remindTextView = null;

        public PrizeViewHolder(View itemView) {
            super(itemView);

            prizeNameView = itemView.findViewById(R.id.prize);
            prizeImage = itemView.findViewById(R.id.prize_img);
            prizeCountView = itemView.findViewById(R.id.prize_count);
            remindView = itemView.findViewById(R.id.quiz_remind);
            remindLayout = itemView.findViewById(R.id.prize_remind_vg);
            // The close and text views are looked up inside the remind panel, not the whole row.
            remindCloseView = remindLayout.findViewById(R.id.quiz_guide_close);
            remindTextView = remindLayout.findViewById(R.id.quiz_guide_txt);
            remindCloseView.setOnClickListener(v -> {
                remindLayout.setVisibility(View.GONE);
            });
            // Lets a long description scroll inside the text view instead of being cut off.
            remindTextView.setMovementMethod(new ScrollingMovementMethod());
            remindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel text comes from getDesc(), while the icon's visibility in
                    // onBindViewHolder tests the desc field.
                    remindTextView.setText(prizeModel.goods.getDesc());
                    remindLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Adds the rank number and its unit label, used for lists that do not hold exactly one prize.
     */
    public class RankPrizeViewHolder extends PrizeViewHolder {
        public TextView rankView = null;
        public TextView rankUnitView = null;

        public RankPrizeViewHolder(View itemView) {
            super(itemView);

            rankView = itemView.findViewById(R.id.rank);
            rankUnitView = itemView.findViewById(R.id.rank_unit);
        }
    }
}
