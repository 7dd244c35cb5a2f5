/*
 * Stand-in for Fresco's DataSource (see README): the result of a fetch, which finishes once and then
 * tells its subscribers.
 */
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {

    boolean isFinished();

    /** The result, or null when the fetch has not finished or failed; the caller closes it. */
    T getResult();

    /** The subscriber is told on the executor when the fetch finishes, or at once if it has. */
    void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);
}
