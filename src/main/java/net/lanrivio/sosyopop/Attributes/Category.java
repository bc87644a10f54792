/*
 * Holds a category's id, name, screen name and icon as plain strings; the categories list sets the
 * id and name from the backend and copies the name into the screen name.
 */
package net.lanrivio.sosyopop.Attributes;

public class Category {
    private String categoryId;
    private String categoryName;
    private String screenName;
    private String categoryIcon;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }
}
