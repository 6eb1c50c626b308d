/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable of a RespondInfo wrapper
 * that the Gson converter in RetrofitClient fills. The relative paths resolve against that
 * client's base URL.
 */
package com.syrinor.starcard.http;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.syrinor.starcard.entities.RespondInfo;

import java.util.List;

public interface ApiService {
    @GET("list")
    Observable<RespondInfo<List<Object>>> fetchList();

    /**
     * num fills the {page} segment, so num 3 posts to "3" under the base URL, with key sent as the
     * form field k.
     */
    @FormUrlEncoded
    @POST("{page}")
    Observable<RespondInfo<Object>> fetchPage(@Path("page") int num,
                                              @Field("k") String key);
}
