package velsavik.ui;

import com.zensatia.rewardevent.control.model.QuizDetailResponse;
import com.zensatia.rewardevent.control.model.QuizDetailResultResponse;

import net.ResultCallback;
import net.ResultStatus;

/**
 * Handles the detail result for one quiz. The request supplies the page position, the adapter and
 * the container to bind into.
 */
class QuizResultCallback implements ResultCallback {
    final QuizFinishPagerAdapter.ResultRequest request;
    final QuizDetailResponse response;

    QuizResultCallback(QuizFinishPagerAdapter.ResultRequest resultRequest, QuizDetailResponse quizDetailResponse) {
        this.request = resultRequest;
        this.response = quizDetailResponse;
    }

    @Override
    public void onResult(Object data, ResultStatus status) {
        // data must be a QuizDetailResultResponse or null. Any other type throws
        // ClassCastException here.
        QuizDetailResultResponse result = (QuizDetailResultResponse)data;

        // 이 퀴즈에 대기 중인 runnable을 handler에서 제거한다.
        if (QuizFinishPagerAdapter.pendingRunnables.get(request.position) != null) {
            request.adapter.handler.removeCallbacks(QuizFinishPagerAdapter.pendingRunnables.get(request.position));
        }

        // A null result leaves the view unchanged, though the pending runnable has already been
        // removed.
        if (result != null) {
            request.adapter.bindDetailView(request.container, this.response, result);
        }
    }
}
