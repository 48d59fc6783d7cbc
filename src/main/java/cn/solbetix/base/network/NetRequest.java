/*
 * Subclasses name the path and turn reply text into T. request wraps a blocking OkHttp call in a
 * cold Observable that runs on subscription, on the subscribing thread. Params and headers collect
 * in instance maps beforehand and are read when the call runs. With caching, the request URL plus
 * params and JSON body keys one KVDatabase row per account; the row is read before the call and
 * written after a good reply.
 */
package cn.solbetix.base.network;

import android.text.TextUtils;

import cn.solbetix.base.bean.User;
import cn.solbetix.base.mykvdb.KVBean;
import cn.solbetix.base.mykvdb.KVDatabase;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.Tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One API call. request() gives a stream with a single value: the parsed reply, or, when the call
 * fails, the value of onRequestError with the http status (0 when no answer came). Each request
 * carries the token, language and device id as headers.
 */
public abstract class NetRequest<T> extends RequestT {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The host of the web pages the screens link to (set by Splash and the server choice); the
     * requests themselves go to RequestT.sBaseUrl.
     */
    public static String sBaseUrl = "";

    /**
     * For subclasses that parse reply JSON in onRequestFinish.
     */
    protected Gson gson = new Gson();
    /**
     * Insertion-ordered, so both the cache key and the order in which params are sent follow the
     * order they were added.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private String mJsonParam;

    /**
     * Receives the reply text, whether from the network or from the cache; its result is what
     * request emits.
     */
    protected abstract T onRequestFinish(String body);

    /**
     * code is the HTTP status, or 0 when the call threw before any answer; the result is emitted
     * like a reply.
     */
    protected abstract T onRequestError(int code, String msg);

    /**
     * The path relative to RequestT.sBaseUrl.
     */
    public abstract String getUrl();

    /**
     * Used only as a prefix in the log lines.
     */
    protected abstract String getRequestDiscribe();

    public String getCompleteUrl() {
        return RequestT.sBaseUrl + getUrl();
    }

    /**
     * 0 = GET with the params in the query string, 1 = POST.
     */
    public int getHttpMethod() {
        // Any value other than 0 posts.
        return 1;
    }

    public void addParams(String key, String value) {
        // A repeated key replaces the earlier value and keeps its first position.
        mParams.put(key, value);
    }

    public void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    /**
     * Sends this JSON text as the body instead of the form params.
     */
    public void addJsonParam(String json) {
        // An empty string counts as none, and the form params are sent instead; the params still
        // go into the cache key.
        mJsonParam = json;
    }

    public void addHeader(String key, String value) {
        // Applied after Token, Lang and Mac, so using one of those names here replaces its value.
        mHeaders.put(key, value);
    }

    public Observable<T> request() {
        return request(false, null, 0, false);
    }

    public Observable<T> request(boolean cache) {
        return request(cache, null, 0, false);
    }

    public Observable<T> request(boolean cache, boolean cacheOnError) {
        return request(cache, null, 0, cacheOnError);
    }

    public Observable<T> request(boolean cache, long seconds) {
        return request(cache, null, seconds, false);
    }

    public Observable<T> request(boolean cache, long seconds, boolean cacheOnError) {
        return request(cache, null, seconds, cacheOnError);
    }

    /**
     * account picks the cache database; the other overloads pass null.
     */
    public Observable<T> request(boolean cache, String account) {
        return request(cache, account, 0, false);
    }

    /**
     * With cache, a good reply is stored in the cache of that account, and a stored reply younger
     * than seconds is given without a call. With no seconds (0) the call is always made and the
     * stored reply stands in when it fails, as it does with cacheOnError.
     */
    public Observable<T> request(final boolean cache, final String account, final long seconds,
                                 final boolean cacheOnError) {
        // The request goes with the token of the session that made it, though it is sent later.
        final String token = User.sToken == null ? "" : User.sToken;
        // Nothing runs until subscription, and execute blocks, so callers should subscribe on a
        // background scheduler; without subscribeOn it runs on the subscribing thread.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                String key = getCompleteUrl() + mParams + mJsonParam;
                // Without cache no database is opened, so neither the fresh check nor the failure
                // fallback below can apply.
                KVDatabase db = cache ? KVDatabase.getInstance(sApplicationContext, account) : null;
                KVBean stored = db != null ? db.getKV(key) : null;
                // Fresh check with seconds 60: a row stored 30 s ago (30000 < 60000 ms) is
                // returned without a call, while a row stored 61 s ago leads to a call.
                if (stored != null && seconds > 0
                        && System.currentTimeMillis() - stored.getTimeStamp() < seconds * 1000) {
                    return onRequestFinish(stored.getVvalue());
                }
                // Stays 0 when the call throws, which is how onRequestError tells a missing answer
                // from an HTTP error.
                int code = 0;
                String msg;
                // try-with-resources closes the response on every path, including the early
                // return.
                try (Response response = sClient.newCall(buildRequest(token)).execute()) {
                    // Read before the status check, but only a success uses it.
                    String body = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        LogUtil.e(getRequestDiscribe() + " " + body);
                        // Refused replies are not stored, so a later failure cannot fall back to
                        // them.
                        if (db != null && !refused(body)) {
                            // Stored with the current time, from which the fresh check above
                            // measures age.
                            db.insertKV(new KVBean(key, body, System.currentTimeMillis()));
                        }
                        return onRequestFinish(body);
                    }
                    code = response.code();
                    msg = response.message();
                } catch (IOException e) {
                    msg = String.valueOf(e.getMessage());
                }
                LogUtil.e(getRequestDiscribe() + " failed " + code + " " + msg);
                // With seconds 0 and a stored row, a timeout gives the stored reply; with seconds
                // 60 only cacheOnError allows that, and a row older than 60 s then stands in too.
                if ((cacheOnError || seconds <= 0) && stored != null) {
                    return onRequestFinish(stored.getVvalue());
                }
                return onRequestError(code, msg);
            }
        });
    }

    /** A reply whose Code is not 1, such as "Token is invalid", is not kept in the cache. */
    private static boolean refused(String body) {
        // Text that is not JSON, or a Code that is not a plain value, throws a RuntimeException
        // and counts as not refused, so it is cached. For example, {"Code":1} and {"Code":"1"} are
        // kept and {"Code":0} is refused.
        try {
            JsonElement reply = JsonParser.parseString(body);
            return reply.isJsonObject() && reply.getAsJsonObject().has("Code")
                    && !"1".equals(reply.getAsJsonObject().get("Code").getAsString());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Request buildRequest(String token) {
        Request.Builder builder = new Request.Builder();
        // header replaces rather than adds, so each name is sent once.
        builder.header("Token", token);
        builder.header("Lang", MultilingualUtil.getURLLanguage());
        // Before RequestT.init there is no context, so the Mac header is left out.
        if (sApplicationContext != null) {
            builder.header("Mac", Tools.getMyUUID(sApplicationContext));
        }
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            // A null value is sent as the text "null".
            builder.header(header.getKey(), String.valueOf(header.getValue()));
        }
        if (getHttpMethod() == 0) {
            // HttpUrl.get throws IllegalArgumentException on a URL it cannot read, such as an
            // empty base before init; the exception reaches the Observable's onError.
            HttpUrl.Builder url = HttpUrl.get(getCompleteUrl()).newBuilder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                // Query values are percent-encoded here, and on GET no JSON body is sent.
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            return builder.url(url.build()).get().build();
        }
        RequestBody body;
        // The JSON body wins over form params when both are set.
        if (!TextUtils.isEmpty(mJsonParam)) {
            body = RequestBody.create(JSON, mJsonParam);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                // A null value becomes an empty field, because FormBody needs text.
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            body = form.build();
        }
        return builder.url(getCompleteUrl()).post(body).build();
    }
}
