package com.zensatia.rewardevent.control.model;

/**
 * 추첨 ID 로 응모한 사용자 현황
 */
public class DEVICE_MODEL {

    public String deviceId = null;   //디바이스 ID
    /**
     * Boxed Integer, so it stays null until set, and unboxing it then throws.
     */
    public Integer deviceDrawCount;  //기기가 응모한 설문 개수
}
