package com.zensatia.rewardevent.control.model;

import java.util.List;

/**
 * ● Data List 정보
 *
 * ● QuizModel - 퀴즈 리스트 정보
 *
 */
public class QuizModel {

    public String _id = null;    //퀴즈 생성 ID
    public String quizType;    //퀴즈 타입
    public String title = null;  //퀴즈 제목
    public String desc = null;   //퀴즈 설명
    public Integer lockCount;   //최소 잠금
    public String[] answers = null; // 4지선다의 정답
    public String correctAnswer = null; // 정답
    public String thumbUrl = null;    //썸네일 주소
    public String detailUrl = null;   //상세 주소
    public String status = null;      //상태 (준비, 진행, 마감)
    /**
     * The dates are boxed Long values and stay null until set.
     */
    public Long startDate;        //퀴즈 응모 시작일
    public Long resultDate;       //결과 발표일
    public Long endDate;          //퀴즈 응모 마감일
    public List<PRIZE_MODEL> prizeList;        //상품 리스트
    //추첨 ID 로 응모한 사용자 현황
    public DEVICE_MODEL deviceInfo = null;
    public Integer phonePostCn;   //사용자가 응모한 설문 개수
    /**
     * The total is held as a String, not a number, so parse it before doing arithmetic.
     */
    public String totalDrawCount;    //이벤트 응모 수 (합계)
    public List<WINNER_MODEL> winners;       //당첨자 정보
    public String commentary = null; // 해설
    public String progress = null; //진행 정보
    /**
     * Primitive flag that starts as false.
     */
    public boolean checkRead = false;

    /**
     * The tickets an entry takes; a null lockCount needs none.
     */
    public int getLockCount() {
        return lockCount != null ? lockCount : 0;
    }
}
