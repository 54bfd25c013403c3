package com.zensatia.rewardevent.control.model;

/**
 * 일반 퀴즈의 정답 결과 정보
 */

public class QuizResultResponse {

    public String phone = null; //응모자 폰 번호
    public String nickname = null; //응모자 닉네임
    public String drawId = null; //응모 ID
    public String quizId = null; //퀴즈 ID
    public String answer = null; //응답 정답
    public String _id = null;   //당첨 정보 ID
    /**
     * Boxed Integer that stays null until a rank is assigned.
     */
    public Integer rank;    //당첨 순위
}
