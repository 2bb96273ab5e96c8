package veltatro.weightlossdance.datamodel;

/**
 * The backend's configuration: whether to show the promoted app, and which one. The field names
 * are the backend's JSON names.
 */
public class Config {

    /**
     * A field missing from the JSON keeps its Java default here: false for this flag, null for the
     * strings.
     */
    private boolean showRefCruzada;
    private String promotedAppLink;
    private String promotedAppThumb;
    private String promotedAppName;

    public boolean isShowRefCruzada() {
        return showRefCruzada;
    }

    public String getPromotedAppLink() {
        return promotedAppLink;
    }

    public String getPromotedAppThumb() {
        return promotedAppThumb;
    }

    public String getPromotedAppName() {
        return promotedAppName;
    }
}
