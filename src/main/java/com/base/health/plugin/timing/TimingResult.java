/*
 * Holds one check's URL, timeout, status and error, plus eight raw timestamps from the page's
 * timing JSON. Phase durations are derived by subtracting pairs of timestamps and casting to int.
 * Unset timestamps stay 0, so a check that failed before any was set reports 0 for every duration.
 */
package com.base.health.plugin.timing;

/**
 * 一个计时命令的执行结果
 */
public class TimingResult {
    /**
     * Defaults to 0, the failure value, until TimingChecker sets it.
     */
    private int status;

    private String url;
    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl(){
        return this.url;
    }

    private int timeout = 3000;
    public int getTimeout() {
        return timeout;
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private String error;
    public String getError(){
        return this.error;
    }

    /**
     * 设置计时命令执行结果错误信息
     * @param error 错误信息,一般是Exception的名称
     */
    public void setError(String error) {
        this.error = error;
    }

    // DNS时间
    public int getDnsTime(){
        // Example: domainLookupStart 100 and domainLookupEnd 130 give 30.
        return (int)(this.domainLookupEnd - this.domainLookupStart);
    }
    // 连接时间，包括SSL
    public int getConnectTime(){
        // The span runs from connectStart to connectEnd, and TLS setup ends at connectEnd, so TLS
        // time is included.
        return (int)(this.connectEnd - this.connectStart);
    }
    // SSL时间
    public int getSslTime(){
        // A zero secureConnectionStart gives 0 rather than connectEnd itself; the timing data uses
        // zero when no TLS connection was set up.
        if(this.secureConnectionStart != 0){
            return (int)(this.connectEnd - this.secureConnectionStart);
        }
        else{
            return 0;
        }
    }
    // 请求时间
    public int getRequestTime(){
        return (int)(this.responseStart - this.requestStart);
    }
    // 返回时间
    public int getResponseTime(){
        return (int)(this.responseEnd - this.responseStart);
    }
    // 整个总时间
    public int getTotalTime(){
        // Example: domainLookupStart 100 and responseEnd 900 give 800, covering everything from
        // DNS to the end of the response.
        return (int)(this.responseEnd - this.domainLookupStart);
    }

    private long domainLookupEnd;
    private long domainLookupStart;
    private long connectEnd;
    private long connectStart;
    private long secureConnectionStart;
    private long requestStart;
    private long responseEnd;
    private long responseStart;

    /**
     * 获取计时命令执行结果状态，成功时为1，失败时为0
     * @return status [0/1]
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置计时命令执行结果状态，成功时设置为1，失败时为0
     * @param status 状态
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setDomainLookupEnd(long domainLookupEnd) {
        this.domainLookupEnd = domainLookupEnd;
    }

    public void setDomainLookupStart(long domainLookupStart) {
        this.domainLookupStart = domainLookupStart;
    }

    public void setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
    }

    public void setConnectStart(long connectStart) {
        this.connectStart = connectStart;
    }

    public void setSecureConnectionStart(long secureConnectionStart) {
        this.secureConnectionStart = secureConnectionStart;
    }

    public void setRequestStart(long requestStart) {this.requestStart = requestStart; }

    public void setResponseEnd(long responseEnd) {
        this.responseEnd = responseEnd;
    }

    public void setResponseStart(long responseStart) {
        this.responseStart = responseStart;
    }
}
