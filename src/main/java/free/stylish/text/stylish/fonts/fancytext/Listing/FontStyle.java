/*
 * Pairs one row's styled text, fixed once constructed, with a favourite flag that can be switched
 * later through setFav.
 */
package free.stylish.text.stylish.fonts.fancytext.Listing;

/**
 * One style row: the text in that style and whether it is the tab's favourite.
 */
public class FontStyle {
    private String name;
    private Boolean fav;

    public FontStyle(String name, Boolean fav) {
        this.name = name;
        this.fav = fav;
    }

    public String getName() {
        return name;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
