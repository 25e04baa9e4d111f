package net.vallara.ads.fake;

import java.util.Collections;

import net.vallara.ads.base.AcbAdRequest;

/**
 * Requests of the placeholder ads that the loaders hand out under the debug switches all_fake and
 * fake_when_no_fill (vendor "FAKE").
 */
public class FakeAdFactory {

    public static AcbAdRequest create(String placement) {
        return new AcbAdRequest("", placement, placement, Collections.singletonMap("vendor", "FAKE"));
    }
}
