/*
 * Click listener set on each winner row's left arrow container by WinnerListAdapter.
 */
package velsavik.ui;

import android.view.View;

class LeftArrowClickListener implements View.OnClickListener {

    LeftArrowClickListener(WinnerListAdapter adapter) {
    }

    @Override
    public void onClick(View view) {

    }
}
