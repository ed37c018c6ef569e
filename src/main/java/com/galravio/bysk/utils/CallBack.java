/*
 * Callback interface reporting either success or error, carrying no data.
 */
package com.galravio.bysk.utils;

public interface CallBack {
    void onSuccess();
    void onError();
}
