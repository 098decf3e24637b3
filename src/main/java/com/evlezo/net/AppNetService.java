/*
 * Declares the Retrofit endpoints of the app's server: ad images, ad links, supported device
 * models, device registration, update check and report, and feedback. Most methods return a
 * Retrofit Call for the caller to run. remoteUrList and remoteDevicelist return RxJava Observables
 * instead. The FormUrlEncoded POSTs send each annotated argument as a form field.
 */
package com.evlezo.net;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The vendor's server. The ad and link calls go to http://api.vendor.example:8080/app/, the device
 * list to http://app.example:8080/api/, the rest to BuildConfig.BASE_URL.
 */
public interface AppNetService {

    @GET("adimage")
    Call<ADResult> adimage(@Query("type") String type);

    @GET("remoteurl")
    Observable<RemoteUrlResult> remoteUrList();

    @GET("devicelist")
    Observable<RemoteDeviceResult> remoteDevicelist();

    @FormUrlEncoded
    @POST("device/register")
    Call<BaseResult> registerDevice(@Field("mac") String mac, @Field("name") String name);

    @GET("update/check")
    Call<UpdateResult> checkUpdate(@Query("versionCode") int versionCode);

    @FormUrlEncoded
    @POST("update/upload")
    Call<BaseResult> uploadUpdateInfo(@Field("versionCode") int versionCode, @Field("versionName") String versionName,
                                      @Field("model") String model, @Field("sdk") int sdk);

    @FormUrlEncoded
    @POST("feedback")
    Call<BaseResult> feedback(@Field("content") String content, @Field("contact") String contact);
}
