/*
 * Sends HTTP requests off the main thread and reports each one as a response string plus a
 * ResultStatus. Each call first stores the query params and body on the instance. A RequestTask
 * then fixes the URL, body and headers and runs on AsyncTask's thread pool. A null body means GET
 * and any other body means a JSON POST. The result reaches the ResultCallback through
 * onPostExecute or onCancelled; if the task cannot be started, the callback gets null with
 * UNKNOWN_ERROR through the shared handler.
 */
package net;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Query params, headers and body live on the instance and are taken when a request is built, so
 * each request carries the values of its own call.
 */
public class ApiClient
{
    /**
     * Created when the class is first loaded, so it posts to the looper of that thread; it is used
     * only to deliver start failures in execute.
     */
    private static Handler handler = new Handler();
    private OkHttpClient client = null;

    private String baseUrl = null;

    private Map<String, Object> params = new HashMap<>();
    private Map<String, Object> headers = new HashMap<>();

    private String body = null;

    public ApiClient(String baseUrl)
    {
        // Connect, write and read each time out after 5 seconds; a timeout surfaces as an
        // IOException in doInBackground and is reported as NETWORK_TIMEOUT.
        client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

        this.baseUrl = baseUrl;
    }

    /**
     * Form-encodes in UTF-8, so a space becomes + and & becomes %26; every Java platform must
     * support UTF-8, so the catch is not expected to run.
     */
    static String urlEncode(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * A null params keeps whatever map an earlier call stored, so fetch reuses the last query,
     * while a non-null map replaces every entry. The query string is built here, before the task
     * starts, so later changes to params do not reach this request.
     */
    private void execute(final ResultCallback<String> callback, Map<String, Object> params)
    {
        if (params != null)
        {
            this.params.clear();
            this.params.putAll(params);
        }

        try
        {
            RequestTask task = new RequestTask(baseUrl, buildQuery(), callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception rejected)
        {
            // Reached when the task could not be queued, for example when the pool rejects it; the
            // callback still gets an answer, posted to the handler rather than called directly.
            if (callback != null)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            callback.onResult(null, ResultStatus.UNKNOWN_ERROR);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null when there are no params, so no ? is added. Entries with a null key or value
     * are skipped, and a List value repeats its key: {tag=[a, b c]} gives tag=a&tag=b+c. If every
     * entry is skipped the result is an empty string, which still adds a bare ?. Pair order
     * follows HashMap iteration, so it is not fixed.
     */
    public String buildQuery()
    {
        if (params.size() <= 0)
            return null;

        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, Object> e : params.entrySet())
        {
            if (e.getKey() == null || e.getValue() == null)
                continue;

            if (e.getValue() instanceof List<?>)
            {
                for (Object value : (List<?>)e.getValue())
                {
                    // The separator goes before every pair except the first written, whichever
                    // entry that pair comes from.
                    if (builder.length() > 0)
                        builder.append("&");

                    builder.append(String.format("%s=%s", urlEncode(e.getKey().toString()), urlEncode(value.toString())));
                }
            }
            else
            {
                if (builder.length() > 0)
                    builder.append("&");

                builder.append(String.format("%s=%s", urlEncode(e.getKey().toString()), urlEncode(e.getValue().toString())));
            }
        }

        return builder.toString();
    }

    /**
     * Replaces every stored header. The map must be non-null, and its values must be Strings
     * because doInBackground casts them.
     */
    public void setHeaders(Map<String, Object> headers)
    {
        this.headers.clear();
        this.headers.putAll(headers);
    }

    public void fetchWithParams(ResultCallback<String> callback, Map<String, Object> params)
    {
        this.body = null;

        execute(callback, params);
    }

    public void fetch(ResultCallback<String> callback)
    {
        this.body = null;

        execute(callback, null);
    }

    /**
     * A null postdata still sends a POST with an empty body, because only a null body means GET.
     * The query comes from whatever params the last fetchWithParams stored.
     */
    public void postJson(ResultCallback<String> callback, Map<String, Object> params, String postdata)
    {
        this.body = postdata != null ? postdata : "";

        execute(callback, null);
    }

    /**
     * One request. The URL, body and headers are fixed at construction, so a later call on the
     * client does not change a request that has not been sent yet.
     */
    class RequestTask extends AsyncTask<String, String, String>
    {
        private String url;
        private final String body = ApiClient.this.body;
        private final Map<String, Object> headers = new HashMap<>(ApiClient.this.headers);
        private ResultCallback<String> callback;
        /**
         * Stays SUCCESS unless doInBackground catches an exception; onPostExecute reads it after
         * the background work ends.
         */
        private ResultStatus status = ResultStatus.SUCCESS;

        RequestTask(String baseUrl, String query, ResultCallback<String> callback)
        {
            this.url = baseUrl;

            if (query != null)
                this.url += "?" + query;

            this.callback = callback;
        }

        @Override
        protected void onCancelled(String response)
        {
            try
            {
                if (callback != null)
                    callback.onResult(response, ResultStatus.CANCELLED);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String response)
        {
            ResultStatus status = ResultStatus.SUCCESS;

            try
            {
                // A status set by doInBackground wins; otherwise a null or blank body becomes
                // UNKNOWN_ERROR. E.g. an IOException gives null with NETWORK_TIMEOUT, and a body
                // of "  " gives UNKNOWN_ERROR.
                status = this.status == ResultStatus.SUCCESS ? (response == null || response.trim().length() == 0 ? ResultStatus.UNKNOWN_ERROR : ResultStatus.SUCCESS) : this.status;

                if (callback != null)
                    callback.onResult(response, status);
            }
            catch (Exception e)
            {
                // An exception from the callback is only printed, so it does not propagate out of
                // onPostExecute on the UI thread.
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                Request.Builder builder = new Request.Builder();

                if (body != null)
                {
                    MediaType mediaType = MediaType.parse("application/json");
                    RequestBody requestBody = RequestBody.create(mediaType, body);

                    builder.url(url).post(requestBody);
                }
                else
                {
                    builder.url(url).get();
                }

                if (!headers.isEmpty())
                {
                    for (String key : headers.keySet())
                        builder.addHeader(key, (String)headers.get(key));
                }

                Request request = builder.build();

                Response response = client.newCall(request).execute();

                // Only the body text is returned; the HTTP status code has no effect on the
                // ResultStatus, so any non-blank body counts as SUCCESS.
                return response.body().string();
            }
            catch (IllegalArgumentException e)
            {
                // Raised, for example, by a URL the builder cannot parse; it is reported as
                // INTERNAL_ERROR with a null result.
                e.printStackTrace();
                status = ResultStatus.INTERNAL_ERROR;
            }
            catch (IOException e)
            {
                // Any I/O failure, not only a timeout, is mapped to NETWORK_TIMEOUT.
                e.printStackTrace();
                status = ResultStatus.NETWORK_TIMEOUT;
            }

            return null;
        }
    }
}
