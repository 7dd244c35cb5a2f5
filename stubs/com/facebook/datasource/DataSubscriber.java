/*
 * Stand-in for Fresco's DataSubscriber (see README): told when a data source has a result or failed.
 */
package com.facebook.datasource;

public interface DataSubscriber<T> {

    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);
}
