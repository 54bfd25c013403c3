/*
 * Plain data for one goods item; getDesc returns "--" in place of a description that
 * AppUtils.isEmpty reports as empty.
 */
package com.zensatia.rewardevent.control.model;

import util.AppUtils;

/**
 * 상품정보
 */
public class GOODS_MODEL {

    public String _id = null;
    public String goodsType = null;
    public String goodsId = null;
    public String desc;
    public String goodsName = null;
    public long price = 0;
    public String goodsImg = null;

    public String getDesc() {
        return AppUtils.isEmpty(desc)? "--" : desc;
    }
}
