/*
 * Shows an agreement layout as a bottom sheet that opens fully expanded. The style is set in
 * onCreate, before the dialog exists, and taps outside the sheet are disabled once the dialog is
 * available. The inflated layout's exit container dismisses the sheet. After the first layout
 * pass, the Material sheet container inside the dialog is found, forced to the expanded state, and
 * given a transparent background.
 */
package dialog.sheet;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zensatia.rewardevent.R;

import org.jetbrains.annotations.NotNull;

public class AgreementDialogFragment extends BaseSheetFragment {

    private ViewGroup viewGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before onCreateDialog runs, which is why it sits
        // in onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BaseBottomSheetDialog);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog already exists at this point. Only touches outside the sheet are blocked; the
        // back key can still cancel it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        viewGroup = (ViewGroup) inflater.inflate(R.layout.zensatia_event_sdk_event_sdk_agreement, container, false);

        final View listExitContainer = viewGroup.findViewById(R.id.listExitContainer);
        listExitContainer.setOnClickListener(v -> {
            // dismissAllowingStateLoss lets the close tap work even after the host has saved its
            // state, where dismiss() would throw.
            dismissAllowingStateLoss();
        });

        return viewGroup;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the expand step runs once
                // rather than on every later layout. removeGlobalOnLayoutListener is the older API
                // name for the same removal.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // The cast holds because the base class returns the superclass dialog unchanged,
                // and BottomSheetDialogFragment builds a BottomSheetDialog.
                BottomSheetDialog d = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                // STATE_EXPANDED opens the sheet to its full height instead of stopping at the
                // peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public void onDismiss(@NonNull @NotNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
