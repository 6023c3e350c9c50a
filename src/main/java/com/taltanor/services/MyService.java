/*
 * Declares the HTTP calls of a login and sign-up flow as a Retrofit service. Each call is a JSON
 * POST to a path under login/ that always sends n_key and h_key headers, and some add
 * Authorization, key, m_key or e_key. Each method takes a Continuation and returns Object, the
 * form Kotlin uses for suspending functions, so callers suspend until the Response arrives.
 */
package com.taltanor.services;

import kotlin.coroutines.Continuation;

import com.taltanor.model.AuRe;
import com.taltanor.model.Gurr;
import com.taltanor.model.Lrn;
import com.taltanor.model.Lrp;
import com.taltanor.model.RTok;
import com.taltanor.model.ReORe;
import com.taltanor.model.Rewn;
import com.taltanor.model.RewnL;
import com.taltanor.model.Srt;
import com.taltanor.model.Sur;
import com.taltanor.model.Suvr;
import com.taltanor.model.Svr;
import com.taltanor.model.VUFlag;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Returning Response<T> rather than T lets callers inspect the HTTP status and error body; a
 * non-2xx reply does not throw, though network failures still do.
 */
public interface MyService {
    @Headers({"Content-Type: application/json"})
    @POST("login/Logout")
    Object appLogout(@Header("n_key") String nKey, @Header("h_key") String hKey, @Header("Authorization") String authorization, Continuation<? super Response<Lrp>> continuation);

    @Headers({"Content-Type: application/json"})
    @POST("login/AuthenticateUser")
    Object authenticateUser(@Header("n_key") String nKey, @Header("h_key") String hKey, @Header("key") String key, @Body Rewn request, Continuation<? super Response<AuRe>> continuation);

    @Headers({"Content-Type: application/json"})
    @POST("login/GetRandomToken")
    Object getRandomValue(@Header("n_key") String nKey, @Header("h_key") String hKey, @Body Lrn request, Continuation<? super Response<VUFlag>> continuation);

    @Headers({"Content-Type: application/json"})
    @POST("login/gettoken")
    Object getRefreshToken(@Header("n_key") String nKey, @Header("h_key") String hKey, @Header("key") String key, @Header("Authorization") String authorization, @Body RewnL request, Continuation<? super Response<RTok>> continuation);

    @Headers({"Content-Type: application/json"})
    @POST("login/GetUserRecords")
    Object getUserRecords(@Header("n_key") String nKey, @Header("h_key") String hKey, @Header("Authorization") String authorization, @Body Rewn request, Continuation<? super Response<Gurr>> continuation);

    @Headers({"Content-Type: application/json"})
    @POST("login/ResendOTPAPI")
    Object resendOTP(@Header("n_key") String nKey, @Header("h_key") String hKey, @Body Lrn request, Continuation<? super Response<ReORe>> continuation);

    @Headers({"Content-Type: application/json"})
    @POST("login/SignUpRegistration")
    Object signUpRegistration(@Header("n_key") String nKey, @Header("h_key") String hKey, @Body Srt request, Continuation<? super Response<Sur>> continuation);

    @Headers({"Content-Type: application/json"})
    @POST("login/SignUpVerification")
    Object signUpVerification(@Header("n_key") String nKey, @Header("h_key") String hKey, @Header("m_key") String mKey, @Header("e_key") String eKey, @Body Suvr request, Continuation<? super Response<Svr>> continuation);

    @Headers({"Content-Type: application/json"})
    @POST("login/ValidateUser")
    Object validateUser(@Header("n_key") String nKey, @Header("h_key") String hKey, @Body Lrn request, Continuation<? super Response<VUFlag>> continuation);
}
