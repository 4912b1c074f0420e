package com.cs.bd.infoflow.sdk.core.util.task;

/**
 * Unchecked, so it can leave a task without being declared in throws clauses.
 */
public class CoreTask$CancelException extends RuntimeException {

}
