package evdenix.me.base.utils;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Retrofit and Jackson set up the one way every request of the app uses.
 */
public class NetworkUtil {

    private static OkHttpClient client;

    /** Callbacks of Call.enqueue run on the main thread, where the screens touch their views. */
    private static final Executor MAIN_EXECUTOR = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * @param baseUrl ends with "/", e.g. "http://api.vendor.example:8080/app/"
     * @return a Retrofit that returns Call or rx Observable and reads JSON with {@link #newObjectMapper()}
     */
    public static Retrofit baseRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .callbackExecutor(MAIN_EXECUTOR)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(newObjectMapper()))
                .build();
    }

    /**
     * Fields the beans do not declare are skipped, so the server may send more than the app reads.
     */
    public static ObjectMapper newObjectMapper() {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
