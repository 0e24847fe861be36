/*
 * Builds one shared Retrofit instance with a Gson converter on the first call and returns that
 * same instance afterwards. The base-address property is therefore read only once; tests clear the
 * static field so that a changed property takes effect.
 */
package free.stylish.text.stylish.fonts.fancytext.helper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client for the article server. Its address is the "article.server.url" setting.
 */
public class RetrofitRequestHelper {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("article.server.url", "http://localhost:8080/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
