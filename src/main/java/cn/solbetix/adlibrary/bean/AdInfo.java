/*
 * Plain holder for one dialog page: AdManager passes getActivityImgId to setImageResource, so the
 * id must be a drawable resource, and it shows getTitle in the page's TextView.
 */
package cn.solbetix.adlibrary.bean;

/**
 * One page of the dialog: a picture from the app's resources and its title.
 */
public class AdInfo {

    private int activityImgId;
    private String title;

    public int getActivityImgId() {
        return activityImgId;
    }

    public void setActivityImgId(int activityImgId) {
        this.activityImgId = activityImgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
