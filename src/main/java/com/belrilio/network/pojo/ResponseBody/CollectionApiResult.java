package com.belrilio.network.pojo.ResponseBody;

/**
 * A collection card. Saved with Gson and read back key by key, so the fields stay "name",
 * "imageUrl" and "slug".
 */
public class CollectionApiResult {
    private String name;
    private String imageUrl;
    private String slug;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
