package com.zalbemex.frogvpnfree.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CatalogApi {
    @GET("cat-live.json")
    Call<ResponseBody> fetchCatalog();

    /**
     * The path is marked encoded, so callers must escape it themselves.
     */
    @GET("{path}")
    Call<ResponseBody> fetchPath(@Path(encoded = true, value = "path") String path);
}
