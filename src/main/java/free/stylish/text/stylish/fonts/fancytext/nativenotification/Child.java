/*
 * Gson model of one child run inside an HtmlElement, with the same fields as Caption. Here href is
 * typed String, so a JSON object in that place makes Gson parsing fail. Absent flags stay false,
 * and absent strings stay null.
 */
package free.stylish.text.stylish.fonts.fancytext.nativenotification;

import com.google.gson.annotations.SerializedName;

public class Child {
    @SerializedName("type")
    public String type;
    @SerializedName("content")
    public String content;
    @SerializedName("href")
    public String href;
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
        return "Child{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", href='" + href + '\'' +
                ", italic=" + italic +
                ", bold=" + bold +
                ", mark=" + mark +
                ", markClass=" + markClass +
                ", strikethrough=" + strikethrough +
                '}';
    }
}
