/*
 * Owns the event icon view. createIconView makes it hidden, show makes it visible and records the
 * activity, and hide makes it invisible. A tap opens the quiz list dialog in the recorded activity
 * and logs an analytics event. createIconView must run before show or hide, and show must run
 * before any tap.
 */
package reward;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zensatia.rewardevent.ui.adapter.EventIconView;

import dialog.sheet.QuizListDialog;

public class EventIconController
{
    private Context context = null;
    private ViewGroup iconView = null;
    private AppCompatActivity activity = null;

    public EventIconController(Context context, RewardSdk sdk)
    {
        this.context = context;
    }

    public ViewGroup createIconView()
    {
        // Replaces any earlier view; later show and hide calls act on this one.
        iconView = new EventIconView(context);

        iconView.setVisibility(View.INVISIBLE);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                QuizListDialog dialog = new QuizListDialog();
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(dialog, QuizListDialog.class.getName());
                // Allows the commit even after the activity saved its state, at the cost that the
                // dialog may not be restored.
                fragmentTransaction.commitAllowingStateLoss();
                // EventLogger keeps only letters, digits and underscores, so the dots of the
                // package name are dropped.
                EventLogger.logEvent(context, "gift_boxopen_" + context.getPackageName());
            }
        });

        return iconView;
    }

    public void show(AppCompatActivity activity)
    {
        this.activity = activity;
        iconView.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        iconView.setVisibility(View.INVISIBLE);
    }
}
