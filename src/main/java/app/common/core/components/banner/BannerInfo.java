package app.common.core.components.banner;

/**
 * The banner of banner_node/banner: the image to download and its display time in seconds, which
 * HomeFragment hands to BannerFragment as the banner's link.
 */
public class BannerInfo {
    private String imageUrl;
    private String link;

    public BannerInfo(String imageUrl, String displayTime) {
        this.imageUrl = imageUrl;
        this.link = displayTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
