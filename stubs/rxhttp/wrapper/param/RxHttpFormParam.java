// Stand-in for RxHttp's form request (rxhttp.wrapper.param.RxHttpFormParam, not served): a real form
// POST with OkHttp to the base URL + path, the JSON body parsed with Gson, on an io thread.
package rxhttp.wrapper.param;

import com.google.gson.Gson;
import com.lannotor.video.peight.entity.ApiConfig;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxHttpFormParam {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String path;
    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(String path) {
        this.path = path;
    }

    public RxHttpFormParam add(String key, Object value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    /**
     * Sends the request on subscription; a non-2xx answer or an unreadable body is an error.
     * Disposing cancels the call, and a failure after that is dropped.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            // The system property api.baseUrl (runs and tests) replaces the app's own base URL.
            String url = System.getProperty("api.baseUrl", ApiConfig.baseUrl) + path;
            Call call = CLIENT.newCall(new Request.Builder().url(url).post(form.build()).build());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " from " + url);
                }
                T result = new Gson().fromJson(response.body().string(), type);
                if (result == null) {
                    throw new IOException("empty body from " + url);
                }
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}
