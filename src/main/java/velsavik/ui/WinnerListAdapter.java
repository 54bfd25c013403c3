/*
 * Lists a quiz's prizes, one row per prize-list entry, each showing rank, prize name, image and
 * winner limit. When a result summary with a winner list is present, a row also looks up its
 * rank's winners, sizes a horizontal grid for them, shows arrow containers from the page counts,
 * and attaches a WinnerGridAdapter. The detail and result given to the constructor are read on
 * every bind.
 */
package velsavik.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizDetailResponse;
import com.zensatia.rewardevent.control.model.QuizDetailResultResponse;

public class WinnerListAdapter extends RecyclerView.Adapter<WinnerListAdapter.WinnerViewHolder>  {

    private Context context;
    private QuizDetailResponse quizDetail;
    private QuizDetailResultResponse detailResult;

    public WinnerListAdapter(Context context, QuizDetailResponse quizDetail, QuizDetailResultResponse detailResult) {
        this.context = context;
        this.quizDetail = quizDetail;
        this.detailResult = detailResult;
    }

    @Override
    public int getItemCount() {

        // A null detail counts as no prizes; otherwise each prize-list entry is one row.
        if ( quizDetail != null ) {

            return quizDetail.quizDetail.prizeList.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull WinnerViewHolder winnerViewHolder, final int position) {

        String person = context.getResources().getString(R.string.winner_person);
        String rank = context.getResources().getString(R.string.winner_rank);

        // With exactly one prize the rank label is hidden; the else branch restores it on recycled
        // rows.
        boolean isSingleGoods = quizDetail.quizDetail.prizeList.size() == 1;
        if (isSingleGoods) {
            winnerViewHolder.rankText.setVisibility(View.GONE);
        }
        else {
            winnerViewHolder.rankText.setVisibility(View.VISIBLE);
        }

        winnerViewHolder.rankText.setText(quizDetail.quizDetail.prizeList.get(position).rank + rank);
        winnerViewHolder.prizeText.setText(quizDetail.quizDetail.prizeList.get(position).goods.goodsName);
        winnerViewHolder.prizeCountText.setText(quizDetail.quizDetail.prizeList.get(position ).limit + person);

        Glide.with(context.getApplicationContext())
                .load(quizDetail.quizDetail.prizeList.get(position).goods.goodsImg)
                .into(winnerViewHolder.prizeImage);

        // mutate() gives this row its own background, so setting its color leaves the drawable
        // other rows share unchanged.
        GradientDrawable gradientDrawable = (GradientDrawable)winnerViewHolder.winnerContainer.getBackground().mutate();
        // Only position 0 gets the first-winner color.
        if (position == 0) {
            gradientDrawable.setColor(context.getResources().getColor(R.color.first_winner_bg));
        } else {
            gradientDrawable.setColor(context.getResources().getColor(R.color.others_winner_bg));

        }

        // Ranks are 1-based and winnerList is 0-based: rank 1 reads winnerList[0], so winnerList
        // needs an entry for every rank in the prize list.
        winnerViewHolder.winnerIndex = quizDetail.quizDetail.prizeList.get(position).rank - 1;

        // Without a result or winner list this block is skipped, leaving the grid, arrows and
        // holder counts as the view last had them.
        if ( detailResult != null && detailResult.winnerList != null ) {
            // A rank without contents counts as no winners, not as the count a recycled row had.
            winnerViewHolder.winnerCount = 0;
            if ( detailResult.winnerList.get(winnerViewHolder.winnerIndex).contents != null )
            {
                winnerViewHolder.winnerCount = detailResult.winnerList.get(winnerViewHolder.winnerIndex).contents.size();
            }
            winnerViewHolder.currentPage = detailResult.winnerList.get(winnerViewHolder.winnerIndex).page;
            winnerViewHolder.totalPages = detailResult.winnerList.get(winnerViewHolder.winnerIndex).totalPages;

            // One span per winner below 10, else 10; in a HORIZONTAL grid spans are rows. 4
            // winners give 4 spans, while 0, 10 or 25 give 10.
            if ( winnerViewHolder.winnerCount < 10 && winnerViewHolder.winnerCount != 0 ){
                GridLayoutManager layoutManager = new GridLayoutManager(context, winnerViewHolder.winnerCount, GridLayoutManager.HORIZONTAL, false);
                winnerViewHolder.winnerRecycler.setLayoutManager(layoutManager);
            } else {
                GridLayoutManager layoutManager = new GridLayoutManager(context, 10, GridLayoutManager.HORIZONTAL, false);
                winnerViewHolder.winnerRecycler.setLayoutManager(layoutManager);
            }

            // Pages are 0-based: with totalPages 3, pages 0 and 1 show the right arrow and page 2
            // hides it. INVISIBLE keeps the arrow's space, so the row does not shift.
            if ( winnerViewHolder.currentPage < winnerViewHolder.totalPages - 1 ) {
                winnerViewHolder.rightArrowContainer.setVisibility(View.VISIBLE);
            } else {
                winnerViewHolder.rightArrowContainer.setVisibility(View.INVISIBLE);
            }

            // Any page from 1 up to totalPages shows the left arrow; page 0 hides it.
            if ( winnerViewHolder.currentPage > 0 && winnerViewHolder.currentPage <= winnerViewHolder.totalPages ) {
                winnerViewHolder.leftArrowContainer.setVisibility(View.VISIBLE);
            } else {
                winnerViewHolder.leftArrowContainer.setVisibility(View.INVISIBLE);
            }

            winnerViewHolder.rightArrowContainer.setOnClickListener(new RightArrowClickListener(this));
            winnerViewHolder.leftArrowContainer.setOnClickListener(new LeftArrowClickListener(this));

            // A new grid adapter per bind gets the whole result and this row's winnerIndex.
            WinnerGridAdapter winnerGridAdapter = new WinnerGridAdapter(context, detailResult, winnerViewHolder.winnerIndex);
            winnerViewHolder.winnerRecycler.setAdapter(winnerGridAdapter);
        }

    }

    @NonNull
    @Override
    public WinnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zensatia_event_sdk_quiz_finish_winner_item, parent, false);
        return new WinnerViewHolder(view);
    }

    /**
     * Holds the row's views and its rank's paging numbers; those numbers are overwritten only when
     * a result is present.
     */
    public class WinnerViewHolder extends RecyclerView.ViewHolder {
        private TextView rankText;
        private TextView prizeText;
        private ImageView prizeImage;
        private TextView prizeCountText;
        private RecyclerView winnerRecycler;
        private LinearLayout winnerContainer;
        private RelativeLayout leftArrowContainer;
        private RelativeLayout rightArrowContainer;

        private int winnerIndex = 0;
        private int winnerCount = 0;
        private int currentPage = 0;
        private int totalPages = 0;
        public WinnerViewHolder(@NonNull View itemView) {
            super(itemView);

            rankText = itemView.findViewById(R.id.rank);
            prizeText = itemView.findViewById(R.id.prize);
            prizeImage = itemView.findViewById(R.id.prize_img);
            prizeCountText = itemView.findViewById(R.id.prize_count);
            winnerRecycler = itemView.findViewById(R.id.winner_recycler);
            winnerContainer = itemView.findViewById(R.id.winner_container);
            leftArrowContainer = itemView.findViewById(R.id.arrow_container_l);
            rightArrowContainer = itemView.findViewById(R.id.arrow_container_r);
        }
    }

}
