package com.cs.bd.infoflow.sdk.core.util.task;

/** A task of the info-flow SDK; a task that is cancelled stops by throwing CancelException. */
public class CoreTask {

    /**
     * Unchecked, so it can leave a task without being declared in throws clauses.
     */
    public static class CancelException extends RuntimeException {

    }
}
