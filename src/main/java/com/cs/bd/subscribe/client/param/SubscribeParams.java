package com.cs.bd.subscribe.client.param;

/**
 * The subscribe SDK's request parameters: what stands of them is the data strategy of a scene.
 */
public class SubscribeParams {

    // 每个Scene指定不同的数据获取策略
    public enum ConfigStrategy {
        OnlineDataFirst,      // 在线数据优先
        LocalData,          // 只用本地数据
        OnlineDataAndLocalData // 在线和本地数据都添加
    }
}
