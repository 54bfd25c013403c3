/*
 * Hands a winners response and its status to the owner adapter's resultCallback; a null response
 * is dropped, so that callback is never called with no data.
 */
package velsavik.ui;

import com.zensatia.rewardevent.control.model.QuizResultResponse;

import net.ResultCallback;
import net.ResultStatus;

class QuizResultForwarder implements ResultCallback {

    final QuizFinishPagerAdapter owner;

    QuizResultForwarder(QuizFinishPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object res, ResultStatus err) {
        if (res == null) {
            return;
        }

        QuizResultResponse response = (QuizResultResponse) res;
        owner.resultCallback.onResult(response, err);
    }
}
