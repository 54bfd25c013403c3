/*
 * Sends every quiz request to the event server through one shared instance. init reads the server
 * address, the token, the package name and the device id, and the fetch methods build query
 * parameters from those fields and pass them to get. get opens a new ApiClient for each call and
 * routes its answer through deliver, which parses the body into the requested response class.
 * enterQuiz is the only POST: it sends a JSON QuizEnterRequest and uses the same deliver step.
 * init must run before any request, because every URL and most parameters come from the fields it
 * sets.
 */
package quiz;

import android.content.Context;

import com.google.gson.Gson;
import com.zensatia.ads.mediation.util.DeviceUtil;
import com.zensatia.rewardevent.R;
import com.zensatia.rewardevent.control.model.QuizDetailResponse;
import com.zensatia.rewardevent.control.model.QuizDetailResultResponse;
import com.zensatia.rewardevent.control.model.QuizEnterRequest;
import com.zensatia.rewardevent.control.model.QuizEnterResponse;
import com.zensatia.rewardevent.control.model.QuizListResponse;
import com.zensatia.rewardevent.control.model.QuizResultResponse;
import com.zensatia.rewardevent.control.model.SdkApp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ApiClient;
import net.ResultCallback;
import net.ResultStatus;

/**
 * Client of the event server. The server address and the entry token are the string resources
 * event_server_url and event_server_token, which a host app can override. Every answer is parsed
 * with Gson; a status other than SUCCESS, or a body that does not parse, reaches the callback as
 * null.
 */
public class QuizApi {

    public enum QuizStatus {
        ALL("ALL"),
        OPEN("OPEN"),
        FINISH("FINISH"),
        WAIT("WAIT");

        private final String type;

        QuizStatus(String type) {
            this.type = type;
        }

        /**
         * The value the server puts in QuizModel.progress.
         */
        public String getType() {
            return type;
        }
    }

    /**
     * Created when the class loads; every caller shares its fields, so one init serves the whole
     * process.
     */
    private static final QuizApi instance = new QuizApi();

    private final Gson gson = new Gson();
    /**
     * Set only by init, and null until then.
     */
    private String baseUrl = null;
    private String token = null;
    private String appId = null;
    private String deviceId = null;

    public static QuizApi getInstance() {
        return instance;
    }

    public void init(Context context) {
        baseUrl = context.getString(R.string.event_server_url);
        token = context.getString(R.string.event_server_token);
        appId = context.getPackageName();
        deviceId = DeviceUtil.getAndroidId(context);
    }

    /**
     * The app status for this app and the device's region.
     */
    public void fetchSdkApp(ResultCallback<SdkApp> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        // The region is the country code of the device's default locale.
        params.put("region", Locale.getDefault().getCountry());
        get("/sdk/app", params, SdkApp.class, callback);
    }

    public void fetchAllQuizzes(ResultCallback<QuizListResponse> callback) {
        // ALL is sent to the server like any other status; nothing is filtered here.
        fetchQuizList(callback, QuizStatus.ALL.getType());
    }

    public void fetchQuizList(ResultCallback<QuizListResponse> callback, String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("deviceId", deviceId);
        params.put("status", status);
        get("/quiz/list", params, QuizListResponse.class, callback);
    }

    public void fetchQuizDetail(ResultCallback<QuizDetailResponse> callback, String quizId) {
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quizId);
        params.put("deviceId", deviceId);
        get("/quiz/detail", params, QuizDetailResponse.class, callback);
    }

    /**
     * One page of winners per prize rank, rank 1 first, size winners a page.
     */
    public void fetchQuizResults(ResultCallback<QuizDetailResultResponse> callback, String quizId, int size) {
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quizId);
        params.put("size", size);
        get("/quiz/result", params, QuizDetailResultResponse.class, callback);
    }

    public void enterQuiz(ResultCallback<QuizEnterResponse> callback, String quizId, String phone, String nickname) {
        QuizEnterRequest request = new QuizEnterRequest();
        request.quizId = quizId;
        request.phone = phone;
        request.nickname = nickname;
        request.deviceId = deviceId;
        // Milliseconds since the epoch, sent as a string.
        request.ts = String.valueOf(System.currentTimeMillis());
        // The token travels inside the JSON body, not as a query parameter.
        request.TOKEN = token;

        new ApiClient(baseUrl + "/quiz/enter").postJson(
                (body, status) -> deliver(body, status, QuizEnterResponse.class, callback), null, gson.toJson(request));
    }

    /**
     * The answer's rank is zero-based, and -1 when the phone won nothing.
     */
    public void fetchWinners(ResultCallback<QuizResultResponse> callback, String quizId, String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quizId);
        params.put("phone", phone);
        get("/quiz/winner", params, QuizResultResponse.class, callback);
    }

    private <T> void get(String path, Map<String, Object> params, Class<T> type, ResultCallback<T> callback) {
        // Each request gets a new ApiClient bound to the full URL, and the lambda carries type and
        // callback through to deliver.
        new ApiClient(baseUrl + path).fetchWithParams((body, status) -> deliver(body, status, type, callback), params);
    }

    /**
     * Runs once per answer and calls the callback exactly once. Only a SUCCESS body is parsed. A
     * Gson failure turns the status into INTERNAL_ERROR and leaves the result null, so callers can
     * decide by status alone. Any other status passes through unchanged with a null result.
     */
    private <T> void deliver(String body, ResultStatus status, Class<T> type, ResultCallback<T> callback) {
        T result = null;
        if (status == ResultStatus.SUCCESS) {
            try {
                result = gson.fromJson(body, type);
            } catch (RuntimeException e) {
                status = ResultStatus.INTERNAL_ERROR;
            }
        }
        callback.onResult(result, status);
    }
}
