/*
 * Sorts banner results into featured, top-pick and showcase lists, each starting empty; only the
 * featured and top-pick lists can be read, and the getters return the lists themselves.
 */
package com.belrilio.features.shared.models;

import java.util.ArrayList;
import java.util.List;

public class BannerApiResponse {
    private List<BannersApiResult> featuredProjects = new ArrayList<>();
    private List<BannersApiResult> topPicksProjects = new ArrayList<>();
    private List<BannersApiResult> showcaseProjects = new ArrayList<>();

    /**
     * @return The featuredProjects
     */
    public List<BannersApiResult> getFeaturedProjects() {
        return featuredProjects;
    }

    /**
     * @return The topPicksProjects
     */
    public List<BannersApiResult> getTopPicksProjects() {
        return topPicksProjects;
    }
}
