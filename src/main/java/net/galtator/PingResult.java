/*
 * Collects everything about one ping run: the parameters copied from the task, the target, status
 * and stderr text, the summary and rtt statistics parsed from stdout, and the reply list.
 * PingTask.parseOutput sets the parameters and status, then PingParser fills the remaining fields
 * in place.
 */
package net.galtator;

import app.sdk.diagnostics.core.shell.CommandResult;

import java.util.LinkedList;

public class PingResult extends CommandResult {
    private String targetDomain;//目标域名
    private String targetIp;//目标ip地址

    /**
     * Set by PingTask to 1 when stderr was empty and to 0 when it had any line.
     */
    private int status;

    /**
     * The stderr lines joined by List.toString, e.g. "[line1, line2]".
     */
    private String exception;//错误信息

    //发ping参数
    private int count;//-c 发包次数
    private float interval;//-i 包间隔时间，不得小于200ms
    private int packetSize;//-s 发包大小（byte）
    private float timeout;//-w 指定收包超时时间
    private int ttl;//-t

    //统计信息
    private int packetsSent;
    /**
     * These statistics keep the Java default 0 when no summary or rtt line was parsed, and become
     * -1 when a matching line yielded no number.
     */
    private int packetsReceived;
    /**
     * Holds a fraction, not a percentage: the parser divides the printed value by 100, so 25% is
     * stored as 0.25.
     */
    private float lossPercent;
    /**
     * Parsed as whole milliseconds from the summary line and stored as a float.
     */
    private float totalTime;

    private float minTime;//ms
    private float avgTime;//ms
    private float maxTime;//ms
    private float mdev;//ms

    /**
     * Entry i holds the reply with icmp_seq i + 1. The list starts empty so the parser can add to
     * it, and setReplies replaces it.
     */
    private LinkedList<PingReply> replies = new LinkedList<PingReply>();

    public void setReplies(LinkedList<PingReply> replies) {
        this.replies = replies;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetDomain(String targetDomain) {
        this.targetDomain = targetDomain;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public void setTimeout(float timeout) {
        this.timeout = timeout;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public float getAvgTime() {
        return avgTime;
    }

    /**
     * Copied from the task; PingParser pads the reply list up to this many entries.
     */
    public int getCount() {
        return count;
    }

    public String getException() {
        return exception;
    }

    public float getInterval() {
        return interval;
    }

    public float getLossPercent() {
        return lossPercent;
    }

    public float getMaxTime() {
        return maxTime;
    }

    public float getMdev() {
        return mdev;
    }

    public float getMinTime() {
        return minTime;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public LinkedList<PingReply> getReplies() {
        return replies;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetDomain() {
        return targetDomain;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public float getTimeout() {
        return timeout;
    }

    public int getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        // Prints the target, status, exception and statistics; the send parameters and the reply
        // list are left out.
        return String.format("{ mTargetDomain = %s " + ", mTargetIp = %s " + ",mStatus = %d " + ", mException = %s " + ", mPacketSend = %d " + ", packetReceived = %d " + ", loosPercent = %f " + ", mTotalTime = %f " + ", mMinTime = %f " + ", mAvgTime = %f " + ", mMaxTime = %f " + ", mMdev = %f " + "}"
                , "" + targetDomain, "" + targetIp, status, "" + exception, packetsSent, packetsReceived, lossPercent, totalTime, minTime, avgTime, maxTime, mdev);
    }

    public void setAvgTime(float avgTime) {
        this.avgTime = avgTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void setLossPercent(float lossPercent) {
        this.lossPercent = lossPercent;
    }

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    public void setMdev(float mdev) {
        this.mdev = mdev;
    }

    public void setMinTime(float minTime) {
        this.minTime = minTime;
    }

    public void setPacketsReceived(int packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    public void setPacketsSent(int packetsSent) {
        this.packetsSent = packetsSent;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

}
