/*
 * Click listener set on each winner row's right arrow container by WinnerListAdapter.
 */
package velsavik.ui;

import android.view.View;

class RightArrowClickListener implements View.OnClickListener {

    RightArrowClickListener(WinnerListAdapter adapter) {
    }

    @Override
    public void onClick(View view) {

    }
}
