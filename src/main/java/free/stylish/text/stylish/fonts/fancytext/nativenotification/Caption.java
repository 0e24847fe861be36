/*
 * Gson model of one caption run inside an HtmlElement: the text, its type, a link, and flags for
 * italic, bold, marked and strikethrough styling. href and markClass are Object, so Gson accepts
 * any JSON shape there. Absent flags stay false.
 */
package free.stylish.text.stylish.fonts.fancytext.nativenotification;

import com.google.gson.annotations.SerializedName;

public class Caption {
    @SerializedName("type")
    public String type;
    @SerializedName("content")
    public String content;
    @SerializedName("href")
    public Object href;
    @SerializedName("italic")
    public boolean italic;
    @SerializedName("bold")
    public boolean bold;
    @SerializedName("mark")
    public boolean mark;
    @SerializedName("markClass")
    public Object markClass;
    @SerializedName("strikethrough")
    public boolean strikethrough;


    @Override
    public String toString() {
        return "Caption{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", href=" + href +
                ", italic=" + italic +
                ", bold=" + bold +
                ", mark=" + mark +
                ", markClass=" + markClass +
                ", strikethrough=" + strikethrough +
                '}';
    }
}
