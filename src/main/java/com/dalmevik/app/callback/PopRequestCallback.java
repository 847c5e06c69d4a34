/*
 * Callback asked to load the next page, which is given as a T.
 */
package com.dalmevik.app.callback;

public interface PopRequestCallback<T> {
    void onRequest(T nextPage);
}
