// Replacement for the RxHttp library written for this project (only what the app calls): a GET with query parameters, run with OkHttp, JSON parsed with Gson.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class RxHttpNoBodyParam {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private final String url;
    private final List<String[]> query = new ArrayList<>();

    RxHttpNoBodyParam(String url) {
        this.url = url;
    }

    public RxHttpNoBodyParam add(String key, Object value) {
        query.add(new String[]{key, value == null ? "" : String.valueOf(value)});
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (String[] kv : query) {
                builder.addQueryParameter(kv[0], kv[1]);
            }
            try (Response response = CLIENT.newCall(new Request.Builder().url(builder.build()).build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status fails with IOException here, unlike RxHttp, which throws
                    // HttpStatusCodeException.
                    throw new IOException("HTTP " + response.code() + " for " + response.request().url());
                }
                return GSON.fromJson(response.body().string(), type);
            }
        }).subscribeOn(Schedulers.io());
    }
}
