/*
 * An icon view that shows the current event ticket count from EventSettings and hides the ticket
 * badge when the count is zero or less. It reads the count once on inflation and again on each
 * attach. While attached it also listens for EVENT_TICKET changes, which EventSettings posts on
 * the main thread, so the badge can be updated from the callback.
 */
package com.zensatia.rewardevent.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatia.rewardevent.R;

import settings.EventSettings;

public class EventIconView extends RelativeLayout {
    private LayoutInflater inflater = null;

    private TextView ticketCountView = null;
    private ViewGroup ticketsContainer = null;

    public EventIconView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        initView();
    }

    public void initView() {
        View v = inflater.inflate(R.layout.zensatia_event_sdk_event_icon_view_layout, this, true);

        ticketCountView = v.findViewById(R.id.prize_count);
        ticketsContainer = v.findViewById(R.id.ticketsContainer);

        setTicketCount(EventSettings.getTicketCount(getContext()));
    }

    /**
     * Registered only while the view is attached, so a detached icon is neither kept by the
     * settings nor updated.
     */
    private final EventSettings.SettingListener ticketListener = (key, value) -> {
        // Other keys are ignored; the value is the new count as a decimal string, the form
        // addTickets writes it in.
        if ("EVENT_TICKET".equals(key)) {
            setTicketCount(Integer.valueOf(value));
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tickets may have changed while the view was detached.
        setTicketCount(EventSettings.getTicketCount(getContext()));
        EventSettings.addListener(ticketListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventSettings.removeListener(ticketListener);
    }

    public void setTicketCount(int count) {
        if (count > 0) {
            // The count argument only decides visibility; the number shown is read again from
            // preferences, which addTickets has already updated in memory by the time its listener
            // runs.
            ticketCountView.setText(EventSettings.getTicketCount(getContext()) + "");
            ticketsContainer.setVisibility(VISIBLE);
        } else {
            ticketsContainer.setVisibility(GONE);
        }
    }

}
