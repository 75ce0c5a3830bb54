/*
 * Holds one BannerApiResponse under the message field and exposes it through getMessage.
 */
package com.belrilio.network.pojo.ResponseBody;

import com.belrilio.features.shared.models.BannerApiResponse;

public class NewBannerApi {

    private BannerApiResponse message;

    public BannerApiResponse getMessage() {
        return message;
    }
}
