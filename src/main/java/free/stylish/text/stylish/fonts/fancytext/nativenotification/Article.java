/*
 * Gson model of an article: id, url, title, image and description strings, plus the body as a list
 * of HtmlElement blocks. Fields absent from the JSON stay null. toString prints every field,
 * nesting the blocks' own toString output.
 */
package free.stylish.text.stylish.fonts.fancytext.nativenotification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Article {

    @SerializedName("_id")
    public String _id;
    @SerializedName("url")
    public String url;
    @SerializedName("title")

    public String title;
    @SerializedName("image")
    public String image;
    @SerializedName("description")
    public String description;
    @SerializedName("content")
    public ArrayList<HtmlElement> content;

    @Override
    public String toString() {
        return "Article{" +
                "_id='" + _id + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", description='" + description + '\'' +
                ", content=" + content +
                '}';
    }
}
