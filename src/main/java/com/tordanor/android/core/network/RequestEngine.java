/*
 * Central network gateway that builds the HTTP clients and turns each server operation into either
 * a callback-based or a blocking call. The constructor builds three Retrofit clients: a main one
 * (custom trust from the application's certificate, a cookie store, a retry interceptor and
 * optional body logging), a weather one and a speed-test one, each delivering callbacks through
 * the main-thread executor. Public methods mostly take a Call from the Api interface and hand it
 * to asyncRequest, while package-level and blocking overloads go through syncRequest or helper
 * request classes that receive the current api. redirect and returnBaseUrl rebuild the main and
 * speed-test clients, and cookieStr, filled in by onLoginSuccessResponse, is read by the retry
 * interceptor on every main-client request.
 */
package com.tordanor.android.core.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.TordanorLoginException;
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
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.Weather;
import com.tordanor.android.core.network.speedtest.SpeedTestApi;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.core.utils.WeatherUnit;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RequestEngine {
    /**
     * Answers reach the callbacks on the main thread, as Retrofit does by itself on a device.
     */
    private static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            // A fresh Handler is created per command, but all of them post to the same main
            // Looper, so callbacks run in the order they are posted.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static final String NETWORK_TAG = RequestEngine.class.getSimpleName();

    private static final String WBS = "/wbs/";
    private static final String PORT = ":8443";
    private static RequestEngine engine;
    private static final String WEATHER_SERVER_URL = "http://api.openweathermap.org/data/2.5/";

    private static final boolean SSL_ENABLE = true;
    private static final boolean isRedirect = false;

    /**
     * Replaced by redirect and returnBaseUrl, so every delegating method uses whichever base URL
     * was chosen last.
     */
    private Api api;
    /**
     * Holds the Retrofit instance of the current main client; getWorkingHost and getWorkingUrl
     * read their answer from it.
     */
    private Retrofit retrofit;
    private WeatherApi weatherApi;
    private SpeedTestApi speedTestApi;
    /**
     * Starts empty rather than null, so the interceptor's isEmpty log and the Cookie header it
     * adds never meet a null value.
     */
    private String cookieStr = "";
    /**
     * Reassigned on every getRetrofit call, so it always belongs to the latest main client and
     * cookies from an earlier client are not carried over.
     */
    private CookieManager cookieManager;

    /**
     * Retry delays in milliseconds: the interceptor starts at 1000 and doubles while below 9000,
     * which gives waits of 1000, 2000, 4000 and 8000 ms.
     */
    private static final int RETRY_INITIAL_DELAY = 1000;
    private static final int RETRY_MAX_DELAY = 9000;
    /**
     * Shared by every main client built by this engine, and added to one only when the application
     * reports debug mode.
     */
    private final HttpLoggingInterceptor httpLoggingInterceptor =
            new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY);
    /**
     * One mapper instance serves both mapToObject and the login flow, which receives it through
     * doLogin.
     */
    private final ObjectMapper mapper;


    /**
     * The main API is built first, which also sets the retrofit and cookieManager fields; the
     * weather and speed-test clients do not depend on either.
     */
    private RequestEngine(AppTordanor app) {
        api = createAPI(app);
        weatherApi = createWeatherApi();
        speedTestApi = createDataApi(app);
        mapper = new ObjectMapper();
    }

    /**
     * Converts a JSON string to the given type with the shared mapper; malformed JSON or a shape
     * that does not match the type surfaces as an IOException.
     */
    public <T> T mapToObject(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    /**
     * The first call builds the engine from the given application; later calls return that same
     * instance and ignore their argument, so a server URL or certificate change in the application
     * does not take effect here.
     */
    public static RequestEngine getInstance(AppTordanor application) {
        Log.d("ReqEng", " engine " + engine);
        if (engine == null) {
            engine = new RequestEngine(application);
            Log.d("ReqEng", " engine create new " + engine);
        }
        return engine;
    }

    /**
     * Uses the server URL exactly as the application returns it, so that value must already end
     * with a slash, as Retrofit requires of a base URL.
     */
    private SpeedTestApi createDataApi(AppTordanor app) {
        Retrofit retrofit = getSpeedTestRetrofit(app.getServerUrl());
        return retrofit.create(SpeedTestApi.class);
    }

    @NonNull
    private Retrofit getSpeedTestRetrofit(String serverUrl) {
        // A plain client with no cookie jar, no retry interceptor and the default TLS setup, so
        // speed-test calls measure single raw attempts.
        OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        OkHttpClient build = client.build();
        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(JacksonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .client(build)
                .build();
    }

    /**
     * Bound to the fixed weather base URL; redirect and returnBaseUrl leave this client untouched.
     */
    private WeatherApi createWeatherApi() {
        OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        OkHttpClient build = client.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WEATHER_SERVER_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .client(build)
                .build();
        return retrofit.create(WeatherApi.class);
    }

    /**
     * Stores the built Retrofit in the field as a side effect, which is what makes getWorkingHost
     * follow the active base URL.
     */
    private Api createAPI(AppTordanor app) {
        retrofit = getRetrofit(app, app.getServerUrl());
        return retrofit.create(Api.class);
    }

    private SpeedTestApi createDataApi(String serverUrl) {
        Retrofit retrofit = getSpeedTestRetrofit(serverUrl + "/");
        return retrofit.create(SpeedTestApi.class);
    }

    private Api createAPIredirect(AppTordanor app, String redirectUrl) {
        retrofit = getRetrofit(app, redirectUrl + "/");
        return retrofit.create(Api.class);
    }

    /**
     * Switches both the main and speed-test clients to the new URL and always returns true.
     * cookieStr is kept and still sent, because the new interceptor reads the same field, but
     * cookies held by the old cookie manager are dropped.
     */
    public boolean redirect(AppTordanor app, String redirectUrl) {
        api = createAPIredirect(app, redirectUrl);
        speedTestApi = createDataApi(redirectUrl);
        return true;
    }

    /**
     * Rebuilds both clients from the application's server URL; as with redirect the result is
     * always true and a fresh, empty cookie manager is installed.
     */
    public boolean returnBaseUrl(AppTordanor app) {
        api = createAPI(app);
        speedTestApi = createDataApi(app);
        return true;
    }

    public String getWorkingHost() {
        return retrofit.baseUrl().host();
    }

    /**
     * Returns the full base URL of the active main client, including scheme and port, whereas
     * getWorkingHost gives only the host.
     */
    public URL getWorkingUrl() {
        return retrofit.baseUrl().url();
    }

    public String getCookieStr() {
        return cookieStr;
    }

    @Nullable
    private TrustManagerFactory applyCertificates(AppTordanor application) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = application.getCertificate();
            Certificate ca = cf.generateCertificate(caInput);
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // A keystore must be loaded before entries can be set; loading from null creates an
            // empty in-memory store.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            return tmf;
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    @NonNull
    private Retrofit getRetrofit(AppTordanor application, String serverUrl) {
        // Stays null if the TLS context cannot be created or initialised, and that null is then
        // passed on to the client builder.
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManagerFactory tmf = applyCertificates(application);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // without the bundled certificate the platform default trust managers are used
            TrustManager[] trustManagers = null;
            if (tmf != null) {
                trustManagers = tmf.getTrustManagers();
            }

            // Null key managers mean the client presents no certificate of its own, and the null
            // random source leaves the default SecureRandom in use.
            sslContext.init(null, trustManagers, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


        // ACCEPT_ALL stores every cookie the server sends, including ones for other domains;
        // onLoginSuccessResponse later reads this store.
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);


        // retries on 503 or I/O failure with a doubling delay
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Every request carries the current cookieStr as an explicit Cookie header, on top
                // of whatever the cookie jar adds further down the chain.
                Request build = request.newBuilder()
                        .addHeader("Cookie", cookieStr)
                        .build();
                Log.d("ReqEng", " engine create new, cookie present " + !cookieStr.isEmpty());

                long delay = RETRY_INITIAL_DELAY;
                IOException exception = null;
                Response response;
                // Trace: attempts are made with delay 1000, 2000, 4000 and 8000; after the fourth
                // sleep the delay is 16000, the loop ends, and a fifth attempt follows below if
                // the last one did not throw. Sleeping blocks the calling thread for up to 15
                // seconds in total.
                while (delay < RETRY_MAX_DELAY) {
                    // Reset on each pass, so only an IOException from the final loop attempt
                    // decides whether the method throws.
                    exception = null;
                    try {
                        response = chain.proceed(build);
                        Log.i("503", " response code " + response.code() + " delay " + delay);

                        if (response.isSuccessful()) {
                            return response;
                        }
                        // Only 503 is retried; any other unsuccessful code, such as 404 or 500,
                        // goes straight back to the caller.
                        if (response.code() != 503) {
                            return response;
                        }
                        // OkHttp makes no new request while the previous response is open.
                        response.close();
                    } catch (IOException e) {
                        exception = e;
                    }
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // An interrupt forces the delay to the limit, so the loop exits at once
                        // without another attempt inside it.
                        delay = RETRY_MAX_DELAY;
                        continue;
                    }
                    delay *= 2;
                }
                // If the last loop attempt failed with an IOException, that exception is rethrown.
                // Otherwise the last attempt was a 503 that has already been closed, so one more
                // unretried request is made and its response is returned whatever its code.
                if (exception != null) {
                    throw exception;
                } else {
                    return chain.proceed(build);
                }
            }

        };

        // Application interceptors run in the order they are added, so the logging interceptor
        // sits inside the retry loop and logs each individual attempt.
        OkHttpClient.Builder client = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .cookieJar(new JavaNetCookieJar(cookieManager));

        if (application.isDebug()) {
            client.addInterceptor(httpLoggingInterceptor);
        }

        client.sslSocketFactory(sslSocketFactory);
        // isRedirect is false, so 3xx responses are handed to the caller as they are instead of
        // being followed.
        client.followRedirects(isRedirect);

        OkHttpClient build = client.build();
        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(JacksonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .client(build)
                .build();
    }

    /**
     * True only when the X-Announcement header is present and equals "true" exactly, case
     * included; "TRUE" or a missing header both give false.
     */
    private static boolean checkAnnouncement(@NotNull retrofit2.Response response) {
        String headerValue = response.headers().get("X-Announcement");
        Log.d("ANN", " headerValue " + headerValue);
        return (headerValue != null) && headerValue.equals("true");
    }


    /**
     * get announcement list
     *
     * @param cb retrofit callback
     */
    public void getAnnouncements(@Nullable final RetrofitMigrationCallback<AnnouncementList> cb) {
        Call<AnnouncementList> annList = api.getAnnouncements();
        asyncRequest(annList, cb);
    }

    /**
     * Sends the call on OkHttp's dispatcher and reports back through the main-thread executor. A
     * null callback is allowed: the request is still sent but its result is dropped, which
     * sendThemeMessage relies on.
     */
    static <T> void asyncRequest(@NotNull final Call<T> call, @Nullable final RetrofitMigrationCallback<T> retrofitMigrationCallback) {

        Log.d(NETWORK_TAG, "asyncRequest (for load) request body = " + call.request() + call.request().url() + " " + call.request().headers() + "\n" + call.request().body());

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                Log.d(NETWORK_TAG, "asyncRequest (for load) onResp request body = " + response.code() + call.request() + call.request().url() + call.request().headers());
                if (retrofitMigrationCallback != null) {
                    if (response.isSuccessful()) {
                        // success runs before the announcement check, so the body is delivered
                        // even when the announcement listener is then triggered.
                        retrofitMigrationCallback.success(response.body(), response);
                        Log.d("ANN", " asyncRequest 1 retrofitMigrationCallback.getOnResponseListener() ==  " + retrofitMigrationCallback.getOnResponseListener());
                        // The announcement header is looked at only on 2xx responses; error
                        // responses never trigger onAnnouncement.
                        if (checkAnnouncement(response)) {
                            if (retrofitMigrationCallback.getOnResponseListener() != null) {
                                Log.d("ANN", " asyncRequest 2 checkAnnouncement(response) && retrofitMigrationCallback.getOnResponseListener() != null) ");
                                retrofitMigrationCallback.getOnResponseListener().onAnnouncement();
                            }
                        }
                    } else {
                        // A non-2xx reply reaches failure with a null throwable and the response,
                        // while a transport error below reaches it with the throwable and a null
                        // response, so callers can tell the two cases apart.
                        retrofitMigrationCallback.failure(null, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (retrofitMigrationCallback != null) {
                    Log.d(NETWORK_TAG, "asyncRequest (for load) onFail request body = " + call.request() + call.request().url() + call.request().headers());
                    retrofitMigrationCallback.failure(t, null);
                }
            }
        });
    }

    /**
     * Returns the body of a 2xx response; any other status becomes a TordanorServerException, and
     * I/O errors from execute propagate unchanged.
     */
    static <T> T syncRequest(@NotNull final Call<T> call, @Nullable final OnResponseListener onLoadListener) throws IOException, TordanorServerException {
        Log.d(NETWORK_TAG, "syncRequest (for load) request body = " + call.request() + call.request().url() + call.request().headers() + call.request().body());
        // Runs on the caller's thread, including the retry interceptor's sleeps, so this must not
        // be called from the main thread.
        retrofit2.Response<T> response = call.execute();

        if (!response.isSuccessful()) {
            Log.d(NETWORK_TAG, "syncRequest isUnsuccessful request body = " + call.request() + call.request().headers());
            okhttp3.ResponseBody errorBody = response.errorBody();
            StringBuilder errorMsg = new StringBuilder("unsuccessful server response ");

            if (errorBody != null) {
                try {
                    errorMsg.append(errorBody.string());
                } finally {
                    // Closing in finally releases the connection even if reading the error body
                    // throws; string() has already consumed the body in the normal case.
                    response.errorBody().close();
                }
            }
            throw new TordanorServerException(errorMsg.toString(), response);
        }
        Log.d(NETWORK_TAG, "syncRequest (for load) isSuccessful request body = " + call.request() + call.request().headers());

        // The listener may be null, in which case announcements on synchronous calls are ignored.
        if ((onLoadListener != null) && checkAnnouncement(response)) {
            onLoadListener.onAnnouncement();
        }
        return response.body();
    }

    public void postLinkCode(LoginData.LoginDataWithCode loginDataWithCode, RetrofitMigrationCallback<LoginResponseData> loginDataCallback) {
        Call<LoginResponseData> loginResponseDataCall = api.postLinkCode(loginDataWithCode);
        asyncRequest(loginResponseDataCall, loginDataCallback);
    }

    public void postSecurityCode(LoginData.LoginDataWithSecurityCode loginDataWithSecurityCode, RetrofitMigrationCallback<LoginResponseData> loginDataCallback) {
        Call<LoginResponseData> loginResponseDataCall = api.postSecurityCode(loginDataWithSecurityCode);
        asyncRequest(loginResponseDataCall, loginDataCallback);
    }

    public void postUsrPsw(LoginData.LoginDataWithUsrPsw loginDataWithUsrPsw, RetrofitMigrationCallback<LoginResponseData> loginDataCallback) {
        Call<LoginResponseData> loginResponseDataCall = api.postUsrPsw(loginDataWithUsrPsw);
        asyncRequest(loginResponseDataCall, loginDataCallback);
    }

    /**
     * @param response not null
     */
    public void getApiVersion(@NotNull final RetrofitMigrationCallback<ApiVersion> response) {
        Call<ApiVersion> apiVersionCall = api.getApiVersion();
        asyncRequest(apiVersionCall, response);
    }

    /**
     * Delegates the whole login sequence to LoginReq, giving it the current api, the shared mapper
     * and this engine so the flow can reach the engine's package-level methods.
     */
    public void doLogin(@NotNull final LoginData loginData, @NotNull RetrofitMigrationCallback<UserData> onLoginDefault) throws TordanorLoginException {
        LoginReq.login(loginData, api, mapper, this, onLoginDefault);
    }

    public void getToAMessage(@NotNull final RetrofitMigrationCallback<AnnouncementList> response) {
        Call<AnnouncementList> toAMessageCall = api.getToAMessage();
        asyncRequest(toAMessageCall, response);
    }

    public void sendToAMessage(@NotNull final ToAAccept ToAMessage, @NotNull final RetrofitMigrationCallback<ResponseBody> response) {
        Call<ResponseBody> sendToAMessageCall = api.sendToAMessage(ToAMessage);
        asyncRequest(sendToAMessageCall, response);
    }

    /**
     * Fire-and-forget: a null callback is passed, so the outcome of the theme message is never
     * reported.
     */
    public void sendThemeMessage(@NotNull final String theme){
        Call<ResponseBody> sendThemeMessageCall = api.sendThemeMessage(theme);
        asyncRequest(sendThemeMessageCall, null);
    }

    /**
     * Copies a cookie from the main client's store into cookieStr so later requests carry it in
     * the explicit Cookie header. Each iteration overwrites the string, so after the loop it holds
     * only the last cookie; an empty store leaves the previous value in place. The user timezone
     * is then set from the user, or cleared with null when no user is given.
     */
    void onLoginSuccessResponse(@Nullable UserData user) {

        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        Log.d(NETWORK_TAG + " ", "onLoginSuccessResponse  cookies " + cookies.size());

        for (HttpCookie cookie : cookies) {
            Log.d(NETWORK_TAG, String.valueOf(cookie.getName()));
            Log.d("TAG", String.valueOf(cookie.getName()));
            cookieStr = cookie.toString();
        }

        UtilsCore.setAppUserTimezone(user != null ? user.getTimezone() : null);
    }

    @NotNull
    List<RadioChannel> getRadioChannelList(long categoryId, MediaStatisticsType type, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return ChannelReq.getRadioChannelList(api, categoryId, type, globOnLoadListener);
    }

    @NotNull
    List<TVChannel> getTVChannelList(long categoryId, MediaStatisticsType type, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return ChannelReq.getTVChannelList(api, categoryId, type, globOnLoadListener);
    }

    /**
     * @param categoryId category ID
     * @param response   not null
     */

    public void getRadioChannelList(long categoryId, MediaStatisticsType type, @NotNull final RetrofitMigrationCallback<List<RadioChannel>> response) {
        ChannelReq.getRadioChannelList(api, categoryId, type, response);
    }

    /**
     * @param categoryId category ID
     * @param response   not null
     */

    public void getTVChannelList(long categoryId, MediaStatisticsType type, @NotNull final RetrofitMigrationCallback<List<TVChannel>> response) {
        ChannelReq.getTVChannelList(api, categoryId, type, response);
    }

    public void getTVChannelListIds(@NotNull final RetrofitMigrationCallback<List<BaseEntity>> response) {
        ChannelReq.getTVChannelListIds(api, response);
    }


    /**
     * Returns the enqueued call's Request so the caller can read the exact URL and headers that
     * were sent.
     */
    public Request getChannelURL(long channelId, @NotNull final RetrofitMigrationCallback<String> response) {
        Call<String> channelURLcall = api.getChannelURL(channelId);
        asyncRequest(channelURLcall, response);
        return channelURLcall.request();
    }

    @NotNull
    Map<String, List<Programme>> getEpg(@NotNull List<TVChannel> tvChannels, long dateFrom, long dateTo, OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        return EpgReq.getEpg(api, tvChannels, dateFrom, dateTo, onResponseListener);
    }

    public void getEpg(@NotNull List<TVChannel> tvChannels, long dateFrom, long dateTo, @NotNull final RetrofitMigrationCallback<Map<String, List<Programme>>> response) {
        EpgReq.getEpg(api, tvChannels, dateFrom, dateTo, response);
    }

    /**
     * Passes this engine rather than the api, so the helper can issue its own channel and EPG
     * requests through the engine's methods.
     */
    public void getChannelWithProgrammes(long categoryId, long dateFrom, long dateTo, @Nullable SyncCallback<Map<Integer, TVChannel>> callback,
                                         OnResponseListener globOnLoadListener) {
        ChannelsWithProgrammesReq.getChannelsMapWithProgrammes(this, categoryId, dateFrom, dateTo, callback, globOnLoadListener);
    }

    @Nullable
    public Map<Integer, TVChannel> getChannelsMapWithProgrammes(@NotNull Set<TVChannel> tvChannels, long dateFrom, long dateTo, OnResponseListener globOnLoadListener) {
        return ChannelsWithProgrammesReq.getChannelsMapWithProgrammes(
                RequestEngine.this,
                tvChannels, dateFrom, dateTo, globOnLoadListener);
    }


    /**
     * Uses the same endpoint as getChannelURL; the only difference is that no Request is returned.
     */
    public void getRadioChannelURL(long channelId, @NotNull final RetrofitMigrationCallback<String> response) {
        final Call<String> channelURLcall = api.getChannelURL(channelId);
        asyncRequest(channelURLcall, response);
    }

    public void sendStatistic(@NotNull final Stat stat, @NotNull final RetrofitMigrationCallback<String> response) {
        // The statistics endpoint takes a list, so the single stat is wrapped in a one-element
        // list.
        final List<Stat> statWrap = new ArrayList<>();
        statWrap.add(stat);
        Call<String> sendStatistic = api.sendStatistic(statWrap);
        asyncRequest(sendStatistic, response);
    }

    /**
     * @param cb response
     */
    public void getPopularVod(@NotNull final RetrofitMigrationCallback<List<Vod>> cb) {
        // Category id 0 is what this overload sends when no category is given.
        VodReq.getPopularVod(api, 0L, cb);
    }

    /**
     * @param categoryId category ID
     * @param cb         response
     */
    public void getPopularVod(long categoryId, @NotNull final RetrofitMigrationCallback<List<Vod>> cb) {
        VodReq.getPopularVod(api, categoryId, cb);
    }

    public void getVod(long categoryId, int pageNum, int vodsOnPageCount, @NotNull final RetrofitMigrationCallback<Content<Vod>> cb) {
        VodReq.getVod(api, categoryId, pageNum, vodsOnPageCount, cb);
    }

    /**
     * @param cb response Callback for load VOD Ids
     */
    public void getVodIds(@NotNull final RetrofitMigrationCallback<List<BaseEntity>> cb) {
        VodReq.getVodIds(api, cb);
    }


    @NotNull
    public Content<Vod> getVod(String search, int pageNum, int vodsOnPageCount, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return VodReq.getVod(api, search, pageNum, vodsOnPageCount, globOnLoadListener);
    }

    @NotNull
    public Content<Vod> getVod(long categoryId, int pageNumber, int vodsOnPageCount, OnResponseListener globOnLoadListener) throws IOException, TordanorServerException {
        return VodReq.getVod(api, categoryId, pageNumber, vodsOnPageCount, globOnLoadListener);
    }

    public Request getVodURL(long vodID, @NotNull final RetrofitMigrationCallback<String> response) {
        Call<String> vodURL = api.getVodURL(vodID);
        // Reads the cookie state from the singleton field rather than from this, which is the same
        // object once getInstance has run.
        Log.d("ReqEng", " sessionID present " + !engine.getCookieStr().isEmpty());
        asyncRequest(vodURL, response);
        return vodURL.request();
    }

    public void markVODAsWatched(Long mediaId, @NotNull final RetrofitMigrationCallback<String> cb) {
        Call<String> vodWatched = api.markVODAsWatched(mediaId);
        asyncRequest(vodWatched, cb);
    }

    public Request getVodTrailerURL(long vodID, @NotNull final RetrofitMigrationCallback<String> response) {
        Call<String> vodTrailerURL = api.getVodTrailerURL(vodID);
        asyncRequest(vodTrailerURL, response);
        return vodTrailerURL.request();
    }

    public void getCatchUpChannels(@NotNull final RetrofitMigrationCallback<List<TVChannel>> response) {
        Call<List<TVChannel>> catchUpChannels = api.getCatchUpChannels();
        asyncRequest(catchUpChannels, response);
    }

    /**
     * The request id is passed through to the Api call unchanged, for the caller to correlate the
     * request.
     */
    public void getCatchUps(long channelId, @NotNull final RetrofitMigrationCallback<List<CatchupHelper>> response, String xRequestIdHeader) {
        Call<List<CatchupHelper>> catchUpChannels = api.getCatchUps(channelId, xRequestIdHeader);
        asyncRequest(catchUpChannels, response);
    }

    public void getAccount(@NotNull final RetrofitMigrationCallback<UserAccount> cb) {
        Log.d(NETWORK_TAG, " getAccount  cookie present " + !cookieStr.isEmpty());
        Call<UserAccount> callRequest = api.getAccount();
        Log.d(NETWORK_TAG, "getAccount callRequest" + callRequest.request() + callRequest.request().headers());
        asyncRequest(callRequest, cb);
    }

    public void getWeather(String lat, String lng, WeatherUnit weatherUnit, RetrofitMigrationCallback<Weather> weatherCallback) {
        // Goes through the separate weather client, so it carries none of the main client's
        // cookies, certificate or retries.
        WeatherReq.weather(weatherApi, lat, lng, weatherUnit, weatherCallback);
    }

    public void getVodCategories(@NotNull final RetrofitMigrationCallback<List<Category>> response) {
        Call<List<Category>> vodCategories = api.getVocCategories();
        asyncRequest(vodCategories, response);
    }

    /**
     * @param response not null
     */
    public void getTVCategories(@NotNull final RetrofitMigrationCallback<List<Category>> response) {
        Call<List<Category>> tvCategories = api.getTVCategories();
        asyncRequest(tvCategories, response);
    }

    /**
     * @param response not null
     */
    public void getRadioCategories(@NotNull final RetrofitMigrationCallback<List<Category>> response) {
        Call<List<Category>> radioCategories = api.getRadioCategories();
        asyncRequest(radioCategories, response);
    }

    public void getLatency(@NotNull RetrofitMigrationCallback<ResponseBody> result) {
        // Speed-test calls use the plain client, so a 503 here is reported at once without
        // retries.
        Call<ResponseBody> call = speedTestApi.getLatency();
        asyncRequest(call, result);
    }

    public void getSessionHash(@NotNull RetrofitMigrationCallback<InfoHashDebug> result) {
        Call<InfoHashDebug> call = api.getSessionHash();
        asyncRequest(call, result);
    }

    public void getTextForSpeed(@NotNull RetrofitMigrationCallback<ResponseBody> result) {
        Call<ResponseBody> call = speedTestApi.getTextForSpeed();
        asyncRequest(call, result);
    }

    public void emulate503(@NotNull RetrofitMigrationCallback<ResponseBody> result) {
        Call<ResponseBody> call = api.debugEmulate503();
        asyncRequest(call, result);
    }


    /**
     * Blocking debug call. The retry interceptor repeats a 503 up to five times; if the last reply
     * is still 503, syncRequest throws, the exception is printed and null is returned. Any I/O
     * failure also ends in null.
     */
    public ResponseBody emulate503() {
        Call<ResponseBody> call = api.debugEmulate503();
        ResponseBody responseBody = null;
        try {
            responseBody = syncRequest(call, null);
        } catch (IOException | TordanorServerException e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    public void debugAuth(DebugAuth debugAuth, @NotNull RetrofitMigrationCallback<ResponseBody> result) {
        Call<ResponseBody> call = api.debugAuth(debugAuth);
        asyncRequest(call, result);
    }

    /**
     * Returns the response body on a 2xx reply and null on any failure, after printing the
     * exception; callers cannot tell which failure happened.
     */
    public ResponseBody debugAuth(DebugAuth debugAuth) {
        Call<ResponseBody> call = api.debugAuth(debugAuth);
        ResponseBody responseBody = null;
        try {
            responseBody = syncRequest(call, null);
        } catch (IOException | TordanorServerException e) {
            e.printStackTrace();
        }
        return responseBody;
    }
}
