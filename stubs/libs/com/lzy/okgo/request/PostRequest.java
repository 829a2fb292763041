// Stand-in for OkGo's com.lzy.okgo.request.PostRequest: builds an OkHttp POST and runs it
// synchronously (execute()) or asynchronously with the callback delivered on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    private final String url;
    private final HttpHeaders headers = new HttpHeaders();
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private String content;
    private MediaType mediaType;

    public PostRequest(String url) {
        this.url = url;
        headers.put(OkGo.getInstance().getCommonHeaders());
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Form parameter; sent as a form body when no string/JSON body is set. */
    public PostRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> upJson(String json) {
        return upString(json, MEDIA_TYPE_JSON);
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        return upString(jsonObject.toString(), MEDIA_TYPE_JSON);
    }

    public PostRequest<T> upString(String string, MediaType mediaType) {
        this.content = string;
        this.mediaType = mediaType;
        return this;
    }

    private Call newCall() {
        RequestBody body;
        if (content != null) {
            body = RequestBody.create(content, mediaType);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        }
        Request.Builder builder = new Request.Builder().url(url).post(body).tag(tag);
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) builder.header(e.getKey(), e.getValue());
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }

    /** Blocking call; the caller reads and closes the returned response. */
    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    /**
     * Asynchronous call. onSuccess gets the body as a String; a network failure, an HTTP 404 or 5xx
     * answer, or an unreadable body gives onError. A cancelled call gets no callback.
     */
    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Call call;
        try {
            call = newCall();
        } catch (final Throwable t) {
            main.post(() -> callback.onError(Response.<String>error(t, null)));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A timeout goes straight to onError here, whereas OkGo first retries a
                // SocketTimeoutException up to its retry count, which is three by default.
                if (!c.isCanceled()) {
                    main.post(() -> callback.onError(Response.<String>error(e, null)));
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<String> result;
                try {
                    int code = raw.code();
                    if (code == 404 || code >= 500) {
                        // A 404 or 5xx answer carries an IOException here, whereas OkGo reports it
                        // as an HttpException with this message.
                        result = Response.error(new IOException("network error! http response code is 404 or 5xx!"), raw);
                    } else {
                        result = Response.success(raw.body().string(), raw);
                    }
                } catch (Throwable t) {
                    result = Response.error(t, raw);
                } finally {
                    raw.close();
                }
                final Response<String> response = result;
                if (response.getException() == null) {
                    main.post(() -> callback.onSuccess(response));
                } else {
                    main.post(() -> callback.onError(response));
                }
            }
        });
    }
}
