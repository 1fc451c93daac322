package com.tordanor.android.core.network;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.TordanorLoginException;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.UserData;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The plain device login. The server answers UserData when it lets the device in, or a
 * LoginResponseData with an error code (EC10, EC12, ...) when it refuses it; a refusal reaches
 * failure as a response whose body is that LoginResponseData.
 */
class LoginReq {

    private static final String ERROR_CODE_FIELD = "errorCode";

    static void login(LoginData loginData, Api api, final ObjectMapper mapper, final RequestEngine engine,
                      final RetrofitMigrationCallback<UserData> cb) throws TordanorLoginException {
        if (loginData == null || loginData.getSerialNumber() == null || loginData.getMacAddress() == null) {
            throw new TordanorLoginException("No login data!");
        }
        api.login(loginData).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    cb.failure(null, response);
                    return;
                }
                try {
                    String json = response.body().string();
                    JsonNode node = mapper.readTree(json);
                    if (node.hasNonNull(ERROR_CODE_FIELD)) {
                        cb.failure(null, Response.success(mapper.treeToValue(node, LoginResponseData.class), response.raw()));
                    } else {
                        UserData user = mapper.treeToValue(node, UserData.class);
                        // Keeps the session cookie and sets the time zone before the caller
                        // goes on.
                        engine.onLoginSuccessResponse(user);
                        cb.success(user, Response.success(user, response.raw()));
                    }
                } catch (IOException e) {
                    cb.failure(e, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                cb.failure(t, null);
            }
        });
    }
}
