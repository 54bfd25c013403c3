package com.zensatia.rewardevent.control.model;

/**
 * 당첨자 명단 응답
 */
public class WINNER_MODEL {

    //### QuizWinnerResponse - 당첨자 정보
    public String phone = null;    //당첨자 전화번호
    public String nickname = null; //당첨자 닉네임
    /**
     * Boxed Boolean that stays null until set, so unboxing it can throw.
     */
    public Boolean badnick;
}
