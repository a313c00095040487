package app.common.core.components.banner;

/**
 * The banner of banner_node/banner: the image to download and its display time in seconds, which
 * HomeFragment hands to BannerFragment.
 */
public class BannerInfo {
    private String imageUrl;
    private String displayTime;

    public BannerInfo(String imageUrl, String displayTime) {
        this.imageUrl = imageUrl;
        this.displayTime = displayTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDisplayTime() {
        return displayTime;
    }
}
