package velsavik.ui;

import com.zensatia.rewardevent.control.model.QuizDetailResponse;
import com.zensatia.rewardevent.control.model.QuizDetailResultResponse;

import net.ResultCallback;
import net.ResultStatus;

/**
 * Handles the detail result for one quiz. The owner supplies the quiz id, the adapter and the
 * container to bind into.
 */
class QuizResultCallback implements ResultCallback {
    final QuizFinishPagerAdapter.ResultRequest owner;
    final QuizDetailResponse response;

    QuizResultCallback(QuizFinishPagerAdapter.ResultRequest resultRequest, QuizDetailResponse quizDetailResponse) {
        this.owner = resultRequest;
        this.response = quizDetailResponse;
    }

    @Override
    public void onResult(Object data, ResultStatus status) {
        // data must be a QuizDetailResultResponse or null. Any other type throws
        // ClassCastException here.
        QuizDetailResultResponse result = (QuizDetailResultResponse)data;

        // 이 퀴즈에 대기 중인 runnable을 handler에서 제거한다.
        if (QuizFinishPagerAdapter.pendingRunnables.get(owner.quizId) != null) {
            owner.adapter.handler.removeCallbacks(QuizFinishPagerAdapter.pendingRunnables.get(owner.quizId));
        }

        // A null result leaves the view unchanged, though the pending runnable has already been
        // removed.
        if (result != null) {
            owner.adapter.bindDetailView(owner.container, this.response, result);
        }
    }
};
