/*
 * Gson target for one quiz's detail answer; quizDetail stays null when absent.
 */
package com.zensatia.rewardevent.control.model;

/**
 * 퀴즈 상세 정보 응답
 */
public class QuizDetailResponse {

    public QuizModel quizDetail = null;
}
