package com.zensatia.rewardevent.control.model;

public class QuizEnterRequest {

    public String phone = null;
    public String nickname = null;  // 닉네임
    public String answer = null;    // 정답
    public String deviceId = null;  // 디바이스 ID
    public String quizId = null;    // 퀴즈 ID
    /**
     * The timestamp is sent as a String, unlike QuizListResponse.ts, which is a long.
     */
    public String ts = null;        //타임스탬프
    public String TOKEN = null;     // 서버와 약속된 검증 토큰

}
