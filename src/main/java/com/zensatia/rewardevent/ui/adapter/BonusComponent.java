/*
 * A layout component that inflates a bonus-event list and fills a BonusEventAdapter with
 * RewardSdk.packageNames. Each constructor stores the context and creates the inflater before
 * calling initView, because initView needs both. reloadBonus pushes the same static list to the
 * adapter again, and startAds and stopAds hand off to the adapter's resumeAds and pauseAds.
 */
package com.zensatia.rewardevent.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import reward.RewardSdk;

import com.zensatia.rewardevent.R;

import velsavik.ui.BonusEventAdapter;

public class BonusComponent extends RelativeLayout {
    private LayoutInflater inflater = null;
    private Context context = null;

    private RecyclerView advertisementList = null;
    private BonusEventAdapter adapter = null;

    public BonusComponent(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public BonusComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public BonusComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public void initView() {
        // With attachToRoot true the layout is added to this view and the root is returned, so the
        // recycler is found inside this component.
        View v = inflater.inflate(R.layout.zensatia_event_sdk_bonus_event_comp, this, true);

        advertisementList = v.findViewById(R.id.advertisementRecyclerView);

        adapter = new BonusEventAdapter(context);
        advertisementList.setAdapter(adapter);
        // The adapter gets the list as it is at this moment; later changes reach it only through
        // reloadBonus.
        adapter.setItems(RewardSdk.packageNames);

        // Draws the divider drawable between the rows of the vertical list.
        DividerItemDecoration bonusDividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        bonusDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.main_event_divider, null));
        advertisementList.addItemDecoration(bonusDividerItemDecoration);
    }

    public void reloadBonus() {
        adapter.setItems(RewardSdk.packageNames);
    }

    public void startAds() {
        adapter.resumeAds();
    }

    public void stopAds() {
        adapter.pauseAds();
    }

    public void requireAdapter() {
    }
}
