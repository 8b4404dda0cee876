package valrevan.android.gstech.webservice;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance that every web-service interface is created from. The services post
 * to absolute "/api/..." paths, so only the host and port of the base URL count. The base URL is
 * read once from the system property "gstech.baseUrl", which defaults to the backend on this
 * machine.
 */
public class RetrofitClientInstance {

    private static final String BASE_URL = System.getProperty("gstech.baseUrl", "http://127.0.0.1:8080/");
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
