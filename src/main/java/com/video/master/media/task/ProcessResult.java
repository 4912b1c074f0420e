/*
 * Mutable status holder for a media processing task, with a state, a message, a progress value and
 * a separate result code. state starts at INIT and code at CODEC_SUCCESS. The four is-methods each
 * compare state against one constant, so a setState value that matches none of them makes all four
 * return false.
 */
package com.video.master.media.task;

/**
 * 处理结果
 **/
public class ProcessResult {

    // 初始化
    public static final int INIT = 1001;
    // 处理中
    public static final int PROCESSING = 2001;
    // 成功
    public static final int SUCCESS = 3001;
    // 失败
    public static final int FAILED = 4001;
    // 编码器操作成功
    public static final int CODEC_SUCCESS = 1002;

    // 当前状态
    private int state = INIT;
    // 返回信息
    private String message = "";
    // 进度
    private float progress = 0f;
    // 错误
    private int code = CODEC_SUCCESS;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * 失败
     *
     * @return true 失败
     */
    public boolean isFailed() {
        return state == FAILED;
    }

    /**
     * 待命
     *
     * @return true 待命
     */
    public boolean isIdle() {
        return state == INIT;
    }

    /**
     * 执行中
     *
     * @return true 执行中
     */
    public boolean isRunning() {
        return state == PROCESSING;
    }

    /**
     * 成功
     *
     * @return true 成功
     */
    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Accepts any int without checking, and no order between INIT, PROCESSING, SUCCESS and FAILED
     * is enforced.
     */
    public void setState(int state) {
        this.state = state;
    }
}
