package com.cs.bd.subscribe.client.param;

import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.billing.SkuInfo;

/**
 * 结果回调
 */
public class ResultHandler {
    /**
     *
     * @param statusCode 状态码
     */
    public ResultHandler(StatusCode statusCode) {

    }

    /**
     *
     * @param product 具体的商品详情
     */
    public void handleResult(SkuInfo product) {

    }
}
