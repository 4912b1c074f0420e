/*
 * Holds the URL and timeout of one check. TimingChecker copies both into a TimingResult and passes
 * the timeout to that page's TimingWebViewClient.
 */
package com.base.health.plugin.timing;

/**
 * 一个计时的命令,包括：url、超时时间
 * <p>构造器必须提供1个参数：url<p/>
 * <p>可以设置1个参数：超时时间；默认为3000ms<p/>
 */
public class TimingCheck {
    // 需要计时的url
    private String url;
    // 超时时间，默认3000ms
    private int timeout = 3000;

    /**
     * 设置需要计时的url
     * @param url 目标网页的url
     */
    public TimingCheck(String url){
        this.url = url;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 设置超时时间，默认3000ms
     * @param timeout 超时时间
     */
    public void setTimeout(int timeout) {
        // The value is not checked, so a zero or negative timeout is passed on as given.
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return String.format("TimingCheck:url=%s  , timeout=%d",
                url, timeout);
    }

}
