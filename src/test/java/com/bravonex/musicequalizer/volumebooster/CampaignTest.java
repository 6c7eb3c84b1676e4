/*
 * Checks that GetCampaign.getHome turns the entries of the "data.pushs" JSON array into
 * CampaignAds, in order, with each field mapped. When "image" holds several comma-separated URLs,
 * one of them is picked.
 */
package com.bravonex.musicequalizer.volumebooster;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import ixvorio.com.ads.funtion.GetCampaign;
import ixvorio.com.ads.model.CampaignAds;

import static org.junit.Assert.*;

public class CampaignTest extends AppTest {
    /**
     * Builds one push entry. Each text field is the package name with its own prefix, so a mix-up
     * between fields would show in the assertions.
     */
    static String push(String pack, String image, int type, boolean report) {
        return "{\"packNames\":\"" + pack + "\",\"decription\":\"d " + pack + "\",\"image\":\"" + image + "\",\"title\":\"t "
                + pack + "\",\"icon\":\"i " + pack + "\",\"type\":" + type + ",\"link\":\"l " + pack + "\",\"report\":" + report + "}";
    }

    @Test
    public void homeJsonBecomesCampaignsPickingOneOfSeveralImages() throws Exception {
        List<CampaignAds> ads = GetCampaign.getHome(new JSONObject("{\"data\":{\"pushs\":[" + push("a.b", "u1", 1, true)
                + "," + push("c.d", "u2,u3,u4", 2, false) + "]}}"));
        assertEquals(2, ads.size());
        CampaignAds a = ads.get(0), c = ads.get(1);
        assertEquals(Arrays.asList("a.b", "d a.b", "u1", "t a.b", "i a.b", 1, "l a.b", true), Arrays.asList(a.getsPackage(),
                a.getsDecrition(), a.getsImage(), a.getsTitle(), a.getsIcon(), a.getiType(), a.getsLink(), a.getShowRate()));
        assertEquals(Arrays.asList("c.d", 2, false), Arrays.asList(c.getsPackage(), c.getiType(), c.getShowRate()));
        // Which of the three images gets picked is not fixed, so only membership is asserted.
        assertTrue(Arrays.asList("u2", "u3", "u4").contains(c.getsImage()));
    }
}
