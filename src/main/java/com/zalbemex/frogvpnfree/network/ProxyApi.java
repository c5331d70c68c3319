package com.zalbemex.frogvpnfree.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ProxyApi {
    /**
     * The parameters go in under the names id and locale.
     */
    @GET("proxy2")
    Call<ResponseBody> fetchProxy(@Query("id") String id, @Query("locale") String locale);
}
