/*
 * Gson model of one body block of an Article: its type, its child text runs, an embed type,
 * caption runs, attribution entries of any JSON shape, a width and height, and a src string.
 * Absent width and height stay 0, and absent lists stay null. toString prints all fields,
 * including the nested lists.
 */
package free.stylish.text.stylish.fonts.fancytext.nativenotification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HtmlElement {
    @SerializedName("type")
    public String type;
    @SerializedName("children")
    public ArrayList<Child> children;
    @SerializedName("embedType")
    public String embedType;
    @SerializedName("caption")
    public ArrayList<Caption> caption;
    @SerializedName("attribution")
    public ArrayList<Object> attribution;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("src")
    public String src;

    @Override
    public String toString() {
        return "HtmlElement{" +
                "type='" + type + '\'' +
                ", children=" + children +
                ", embedType='" + embedType + '\'' +
                ", caption=" + caption +
                ", attribution=" + attribution +
                ", width=" + width +
                ", height=" + height +
                ", src='" + src + '\'' +
                '}';
    }
}
