/*
 * Declares the backend's REST calls as a Retrofit interface: each method sends a POST with a JSON
 * Content-Type to a fixed path and returns the decoded reply. RequestOperation builds an
 * implementation and calls one method per Request.Action, passing the builder's body map as the
 * JSON object. The methods block until the reply arrives, so they are only called from Request's
 * background task.
 */
package privoza.tips.epicktips.api;

import android.support.annotation.NonNull;

import privoza.tips.epicktips.api.response.Login;
import privoza.tips.epicktips.api.response.NoticeDelete;
import privoza.tips.epicktips.api.response.NoticeIndex;
import privoza.tips.epicktips.api.response.NoticeView;
import privoza.tips.epicktips.api.response.Registration;
import privoza.tips.epicktips.api.response.Resources;
import privoza.tips.epicktips.api.response.TipFollow;
import privoza.tips.epicktips.api.response.TipIndex;
import privoza.tips.epicktips.api.response.TipView;
import privoza.tips.epicktips.api.response.TipsterIndex;
import privoza.tips.epicktips.api.response.Token;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * Package-private, so code outside this package reaches the backend only through Request.
 */
interface Api {

    @Headers("Content-Type: application/json")
    @POST("/api/rest_users/register")
    @NonNull
    Registration register(@Body Map<String, String> body);

    @Headers("Content-Type: application/json")
    @POST("/api/rest_users/login")
    @NonNull
    Login login(@Body Map<String, String> body);

    /**
     * Takes no body, so body parameters set on a RESOURCES request are not sent.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/rest_tips/getList")
    @NonNull
    Resources resources();

    @Headers("Content-Type: application/json")
    @POST("/api/rest_notices/delete")
    @NonNull
    NoticeDelete deleteNotice(@Body Map<String, String> body);

    @Headers("Content-Type: application/json")
    @POST("/api/rest_notices/view")
    @NonNull
    NoticeView notice(@Body Map<String, String> body);

    @Headers("Content-Type: application/json")
    @POST("/api/rest_notices/index")
    @NonNull
    NoticeIndex notices(@Body Map<String, String> body);

    @Headers("Content-Type: application/json")
    @POST("/api/rest_tips/follow_pick")
    @NonNull
    TipFollow followTip(@Body Map<String, String> body);

    @Headers("Content-Type: application/json")
    @POST("/api/rest_tips/view_pick")
    @NonNull
    TipView tip(@Body Map<String, String> body);

    @Headers("Content-Type: application/json")
    @POST("/api/rest_tips/index_pick")
    @NonNull
    TipIndex tips(@Body Map<String, String> body);

    /**
     * TipstersFragment reaches this through the TIPSTERS action, with apikey and a type of premium
     * or free in the body.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/rest_tips/get_tipsters")
    @NonNull
    TipsterIndex tipsters(@Body Map<String, String> body);

    @Headers("Content-Type: application/json")
    @POST("/api/rest_users/save_device")
    @NonNull
    Token token(@Body Map<String, String> body);
}
