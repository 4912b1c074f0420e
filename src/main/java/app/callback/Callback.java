/*
 * Declares three notifications an operation can send: progress, an error, and a final status code.
 */
package app.callback;

public interface Callback {
    void onProgress(int progress);

    void onError(Exception e);

    void onResult(int statusCode);
}
