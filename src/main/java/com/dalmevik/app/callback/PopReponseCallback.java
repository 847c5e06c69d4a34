/*
 * Callback that receives one list of T results in a single call.
 */
package com.dalmevik.app.callback;

import java.util.List;

public interface PopReponseCallback<T> {
    void onResponse(List<T> result);
}
