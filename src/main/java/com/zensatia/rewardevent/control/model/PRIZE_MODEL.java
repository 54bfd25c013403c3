package com.zensatia.rewardevent.control.model;

/**
 * 상품 정보
 */
public class PRIZE_MODEL {

    public String _id = null;
    public String prizeType = null;
    /**
     * rank and limit are boxed Integers and stay null until assigned.
     */
    public Integer rank;        //등수
    public Integer limit;       //상품 제한
    public GOODS_MODEL goods = null;
}
