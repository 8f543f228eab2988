/*
 * Holds the outcome of a background task: either a data value or an exception, with the other left
 * null by whichever constructor built it.
 */
package com.melvebex.android.os;

public class AsyncTaskResult<T> {
    private final T data;
    private final Exception error;

    public AsyncTaskResult(T data) {
        super();
        this.data = data;
        this.error = null;
    }

    public AsyncTaskResult(Exception error) {
        super();
        this.data = null;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }
}
