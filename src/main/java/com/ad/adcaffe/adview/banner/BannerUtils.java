/*
 * Class with a package-private empty constructor and no members.
 */
package com.ad.adcaffe.adview.banner;

public class BannerUtils {
    BannerUtils() {

    }
}
