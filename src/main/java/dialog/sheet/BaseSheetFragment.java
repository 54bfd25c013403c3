/*
 * Bottom-sheet fragment base that returns the Material superclass dialog unchanged, so subclasses
 * can cast it to BottomSheetDialog.
 */
package dialog.sheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BaseSheetFragment extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
