/*
 * Turns the server reply into CampaignAds, one per element of data.pushs, in array order. Every
 * key is read with a strict getter, so a missing or mistyped key throws JSONException and no
 * partial list is returned.
 */
package ixvorio.com.ads.funtion;

import java.util.ArrayList;
import java.util.Random;

import ixvorio.com.ads.model.CampaignAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCampaign {
    public static ArrayList<CampaignAds> getHome(JSONObject json) throws JSONException {
        ArrayList<CampaignAds> listCampaign=new ArrayList<CampaignAds>();

        JSONObject mJsonObjectdata=json.getJSONObject("data");
        JSONArray mJsonArray=mJsonObjectdata.getJSONArray("pushs");
        for(int i=0;i<mJsonArray.length();i++){

            JSONObject mJsonObject=mJsonArray.getJSONObject(i);
            CampaignAds mCampaignApps=new CampaignAds();
            mCampaignApps.setsPackage(mJsonObject.getString("packNames"));
            mCampaignApps.setsDecrition(mJsonObject.getString("decription"));
           // The image field may hold several comma-separated URLs. One is chosen per entry on
           // each parse, so "a,b,c" gives each URL a 1-in-3 chance.
           String[] arrURLs=mJsonObject.getString("image").split(",");
            String image;
            // A single URL is used as it stands, with no random draw.
            if(arrURLs.length==1){
                image=arrURLs[0];
            }
            else {
                Random rand = new Random();
                image=arrURLs[rand.nextInt(arrURLs.length)];
            }

            mCampaignApps.setsImage(image);
            mCampaignApps.setsTitle(mJsonObject.getString("title"));
            mCampaignApps.setsIcon(mJsonObject.getString("icon"));
            mCampaignApps.setiType(mJsonObject.getInt("type"));
            mCampaignApps.setsLink(mJsonObject.getString("link"));
            // The JSON "report" key fills ShowRate.
            mCampaignApps.setShowRate(mJsonObject.getBoolean("report"));
            listCampaign.add(mCampaignApps);
        }
        return listCampaign;
    }

}
