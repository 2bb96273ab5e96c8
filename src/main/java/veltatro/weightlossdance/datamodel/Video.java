/*
 * Holds one video, either as the backend's list delivers it or as GridActivity rebuilds it from
 * stored favourites; GridActivity reads all four fields to choose between playing a video in the
 * app and opening its link elsewhere.
 */
package veltatro.weightlossdance.datamodel;

/**
 * One video of the backend's list. The field names are the backend's JSON names.
 */
public class Video {

    /**
     * Null for a favourite stored without an "id" key, since getFavourites falls back to null for
     * every key except "url".
     */
    private String _id;
    private String title;
    private String url;
    private String thumbnail;

    public String get_Id() {
        return _id;
    }

    public void set_Id(String id) {
        _id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
