/*
 * Entry counts returned after an answer is submitted, kept per device, per phone and per quiz.
 */
package com.zensatia.rewardevent.control.model;

/**
 * ● API  정답 응모 응답
 */

public class QuizEnterResponse {

    public Integer deviceDrawCount;
    public String deviceId = null;
    public String phone = null;
    public Long quizDrawCount;
    public Integer phoneDrawCount;
}
