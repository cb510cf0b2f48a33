/*
 * Retrofit interface that GETs a path inserted unencoded, keeping its slashes, and passes the
 * parsed AlertMessage to a callback.
 */
package com.teldanor.versioncontrol.api;

import com.teldanor.versioncontrol.model.AlertMessage;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface ApiClient {

    @GET("/{path}")
    void getMessage(@Path(value = "path", encode = false) String path, Callback<AlertMessage> callback);
}
