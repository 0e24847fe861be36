/*
 * Retrofit interface whose getArticle posts the url as a form field to /getArticle and returns a
 * Call for an Article.
 */
package free.stylish.text.stylish.fonts.fancytext.nativenotification;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ArticleFetcherService {
    @FormUrlEncoded
    @POST("/getArticle")
    Call<Article> getArticle(@Field("url") String url);
}
