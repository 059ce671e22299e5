/*
 * Stand-in for the Fast Android Networking library (see AndroidNetworking): a POST with query parameters, run
 * on OkHttp on the executor given. A 2xx answer goes to onResponse; any other status to onError with that
 * status as its error code; no answer, or a body that is not JSON where JSON is asked for, to onError with 0.
 */
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {
    private final OkHttpClient client;
    private final Request request;
    private final Executor executor;

    private ANRequest(PostRequestBuilder builder) {
        client = builder.client;
        request = new Request.Builder().url(builder.url.build()).post(RequestBody.create(null, new byte[0])).build();
        executor = builder.executor;
    }

    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        // This stub runs the whole request on the given executor, with no default if none was set.
        // The library runs requests on its own threads and uses the executor only to deliver the
        // answer.
        executor.execute(() -> {
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    listener.onResponse(response);
                } else {
                    listener.onError(new ANError(response.code(), null));
                }
            } catch (IOException e) {
                listener.onError(new ANError(0, e));
            }
        });
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                JSONObject json;
                try {
                    json = new JSONObject(response.body().string());
                } catch (IOException | JSONException e) {
                    listener.onError(new ANError(0, e));
                    return;
                }
                listener.onResponse(json);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public static class PostRequestBuilder {
        private final OkHttpClient client;
        private final HttpUrl.Builder url;
        private Executor executor;

        public PostRequestBuilder(OkHttpClient client, String url) {
            this.client = client;
            this.url = HttpUrl.get(url).newBuilder();
        }

        public PostRequestBuilder addQueryParameter(Map<String, String> params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            return this;
        }

        /**
         * The priority is ignored in this stub; the library uses it to order queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
