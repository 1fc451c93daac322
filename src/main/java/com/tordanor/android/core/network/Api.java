/*
 * Retrofit builds the requests from the annotations. The verb and path come from @GET, @POST or
 * @PUT. Each @Query value becomes a URL parameter in its string form, including
 * MediaStatisticsType. @Path fills the braces in the path, and @Body is serialized as the request
 * body. ChannelReq and EpgReq build their Call objects here and hand them to RequestEngine, which
 * runs them either blocking or asynchronously.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.DebugAuth;
import com.tordanor.android.core.data.InfoHashDebug;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.Stat;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.Vod;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The middleware's API. Paths are relative to the server URL (".../wbs/"); every call after the
 * login carries the session cookie. Stream URLs and other String answers come as JSON strings.
 */
public interface Api {

    /**
     * The body is UserData when the device is let in, or LoginResponseData with an error code
     * when it is refused; LoginReq tells them apart.
     */
    @POST("login")
    Call<ResponseBody> login(@Body LoginData loginData);

    /**
     * Each of these three login steps posts its own LoginData variant and gets a LoginResponseData
     * back.
     */
    @POST("login/linkcode")
    Call<LoginResponseData> postLinkCode(@Body LoginData.LoginDataWithCode loginDataWithCode);

    @POST("login/securitycode")
    Call<LoginResponseData> postSecurityCode(@Body LoginData.LoginDataWithSecurityCode loginDataWithSecurityCode);

    @POST("login/credentials")
    Call<LoginResponseData> postUsrPsw(@Body LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw);

    @GET("version")
    Call<ApiVersion> getApiVersion();

    /**
     * The same path read with GET returns the messages; with POST it takes a ToAAccept.
     */
    @GET("toa")
    Call<AnnouncementList> getToAMessage();

    @POST("toa")
    Call<ResponseBody> sendToAMessage(@Body ToAAccept toAAccept);

    /**
     * The theme is a bare String body, so the configured body converter decides how it is written.
     */
    @POST("theme")
    Call<ResponseBody> sendThemeMessage(@Body String theme);

    @GET("announcements")
    Call<AnnouncementList> getAnnouncements();

    @GET("account")
    Call<UserAccount> getAccount();

    @GET("tv/categories")
    Call<List<Category>> getTVCategories();

    @GET("radio/categories")
    Call<List<Category>> getRadioCategories();

    @GET("vod/categories")
    Call<List<Category>> getVocCategories();

    /**
     * TVPresenterImpl sends categoryId 0 when no category is chosen. The same two parameters serve
     * the radio list below.
     */
    @GET("tv/channels")
    Call<List<TVChannel>> getTVChannels(@Query("categoryId") long categoryId, @Query("type") MediaStatisticsType type);

    @GET("radio/channels")
    Call<List<RadioChannel>> getRadioChannels(@Query("categoryId") long categoryId, @Query("type") MediaStatisticsType type);

    /**
     * Only the channel ids, as BaseEntity entries, with no category or type filter.
     */
    @GET("tv/channels/ids")
    Call<List<BaseEntity>> getTVChannelIds();

    /**
     * TV and radio channels share this endpoint.
     */
    @GET("channels/{id}/url")
    Call<String> getChannelURL(@Path("id") long channelId);

    /**
     * @param epgIds the channels' EPG ids, comma separated
     * @return the programmes by EPG id
     */
    @GET("epg")
    Call<Map<String, List<Programme>>> getEpg(@Query("channels") String epgIds, @Query("from") long dateFrom, @Query("to") long dateTo);

    /**
     * A whole batch of Stat entries goes in one POST, and the answer is read as a String.
     */
    @POST("statistics")
    Call<String> sendStatistic(@Body List<Stat> statistics);

    /**
     * @param categoryId 0 for all categories
     */
    @GET("vod/popular")
    Call<List<Vod>> getPopularVod(@Query("categoryId") long categoryId);

    /**
     * Pages are asked for by number and size. VodPresenterImpl takes a page with fewer than size
     * movies as the last one.
     */
    @GET("vod")
    Call<Content<Vod>> getVod(@Query("categoryId") long categoryId, @Query("page") int pageNum, @Query("size") int vodsOnPageCount);

    /**
     * The same paging as getVod, keyed by search text instead of category.
     */
    @GET("vod/search")
    Call<Content<Vod>> searchVod(@Query("text") String search, @Query("page") int pageNum, @Query("size") int vodsOnPageCount);

    @GET("vod/ids")
    Call<List<BaseEntity>> getVodIds();

    @GET("vod/{id}/url")
    Call<String> getVodURL(@Path("id") long vodId);

    @GET("vod/{id}/trailer/url")
    Call<String> getVodTrailerURL(@Path("id") long vodId);

    @PUT("vod/{id}/watched")
    Call<String> markVODAsWatched(@Path("id") Long vodId);

    @GET("catchup/channels")
    Call<List<TVChannel>> getCatchUpChannels();

    /**
     * The caller supplies the X-Request-Id header value for each request.
     */
    @GET("catchup/channels/{id}")
    Call<List<CatchupHelper>> getCatchUps(@Path("id") long channelId, @Header("X-Request-Id") String xRequestId);

    /**
     * The debug calls below answer with raw bodies, except this one, which maps to InfoHashDebug.
     */
    @GET("debug/hash")
    Call<InfoHashDebug> getSessionHash();

    @GET("debug/503")
    Call<ResponseBody> debugEmulate503();

    @POST("debug/auth")
    Call<ResponseBody> debugAuth(@Body DebugAuth debugAuth);
}
