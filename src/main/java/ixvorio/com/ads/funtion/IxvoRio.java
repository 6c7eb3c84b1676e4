/*
 * Fetches campaigns in the background when the instance is built with a connection, then decides
 * what to show on exit or on a request for more apps. When the fetch completes, entries whose
 * package equals the host app's are taken out of the list, and their flags set typeShow and
 * styleAds. showExit and showMoreApp read listCampaign, so before the fetch finishes they see the
 * empty initial list. The finish calls require context to be an Activity.
 */
package ixvorio.com.ads.funtion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import ixvorio.com.ads.Dialog.Dialog1;
import ixvorio.com.ads.Dialog.Dialog2;
import ixvorio.com.ads.Dialog.Dialog3;
import ixvorio.com.ads.Dialog.Dialog4;
import ixvorio.com.ads.Dialog.RateApp;
import ixvorio.com.ads.R;
import ixvorio.com.ads.model.CampaignAds;
import ixvorio.com.ads.model.UrlAds;

import org.json.JSONException;
import org.json.JSONObject;

public class IxvoRio {
    /**
     * Copied from the host app's own campaign entry; when true, exit goes straight to the campaign
     * dialog.
     */
    boolean typeShow=false;
    ArrayList<CampaignAds> listCampaign=new ArrayList<>();
    /**
     * Filled from the "Show_rate" preference only when a connection exists at construction,
     * otherwise it stays false.
     */
    boolean checkshowrate =false;
    Context context;
    GetAdsData mGetAdsData;
    /**
     * Chooses the dialog layout: 2 picks Dialog2 or Dialog4, and any other value, including the
     * default 1, picks Dialog1 or Dialog3.
     */
    int styleAds =1;
    public IxvoRio(Context context) {
        this.context=context;
        if (Utils.isConnectionAvailable(context)) {
            cancelGetAdsData();
            mGetAdsData=new GetAdsData();
            mGetAdsData.execute();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            checkshowrate =sharedPreferences.getBoolean("Show_rate",false);
        }
    }
    public  void checkRate(ArrayList<CampaignAds> listCampaignAds){
        // If several entries match the host package, each sets the flags in turn, so the last
        // match's values remain. All matches leave the list, so only other apps are shown
        // afterwards.
        for(int i=0;i<listCampaignAds.size();i++){
            if(listCampaignAds.get(i).getsPackage().equals(context.getPackageName())){
                typeShow=listCampaignAds.get(i).getShowRate();
                styleAds =listCampaignAds.get(i).getiType();
                // Removing shifts the next item into index i, so i steps back to check it too.
                listCampaignAds.remove(i);
                i--;
                }
        }
    }

    public  void showExit(){
        if(Utils.isConnectionAvailable(context)) {
            // This path shows the dialog without checking whether listCampaign has entries.
            if (typeShow) {
                getStyleDialog();
            } else {
                // The rate dialog comes first while the preference is false; it gets the feedback
                // address and body from string resources.
                if (!checkshowrate) {
                    RateApp app = new RateApp(context,context.getString(R.string.email_feedback), context.getString(R.string.Body_email));
                    app.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    app.show();
                } else {
                    // With rating done and no campaigns, exit just finishes the Activity.
                    if (listCampaign.size() > 0) {
                        getStyleDialog();
                    } else {
                        ((Activity) context).finish();
                    }
                }
            }
        }
        else
        {
            ((Activity) context).finish();
        }
    }

    public void getStyleDialog() {
        // Dialog1 serves both style 1 and any unknown style, so the two branches behave the same.
        if(styleAds ==1){
            Dialog1 s = new Dialog1(context,listCampaign);
            s.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            s.show();
        }
        else if(styleAds ==2){
            Dialog2 s = new Dialog2(context,listCampaign);
            s.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            s.show();
        }
        else {
            Dialog1 s = new Dialog1(context,listCampaign);
            s.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            s.show();
        }

    }

    public  void showMoreApp(){
        if(Utils.isConnectionAvailable(context)) {
            // With an empty list nothing is shown and no message appears; only a missing
            // connection gets a toast.
            if (listCampaign.size() > 0) {
                if(styleAds ==1){
                Dialog3 s = new Dialog3(context,listCampaign);
                s.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                s.show();
            }
            else if(styleAds ==2){
                Dialog4 s = new Dialog4(context,listCampaign);
                s.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                s.show();
            }
            else {
                Dialog3 s = new Dialog3(context,listCampaign);
                s.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                s.show();
            }
            }
        }
        else {
            Utils.ShowToastShort(context,"No internet...");
        }
    }

    /**
     * Only a running task is cancelled and dropped; a pending or finished task keeps its
     * reference.
     */
    public  void cancelGetAdsData() {
        if (mGetAdsData != null && mGetAdsData.getStatus() == AsyncTask.Status.RUNNING) {
            mGetAdsData.cancel(true);
            mGetAdsData = null;
        }
    }

    /**
     * The request and parsing run off the main thread, and onPostExecute updates listCampaign on
     * the main thread, where the dialogs read it.
     */
    private class GetAdsData extends AsyncTask<Void, Void, ArrayList<CampaignAds>> {

        @Override
        protected ArrayList<CampaignAds> doInBackground(Void... params) {
            // A null reply skips parsing and falls through to the null result.
            JSONObject mJsonObject= JSONParser.makeHttpRequest(UrlAds.apiAds);
            if (mJsonObject!= null) {
                try {
                    // Handed to the main thread; if parsing fails the old, empty list is kept.
                    return GetCampaign.getHome(mJsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CampaignAds> campaigns) {
            super.onPostExecute(campaigns);
            // null marks a failed fetch, so the current list is kept instead of being replaced.
            if (campaigns != null) {
                listCampaign = campaigns;
            }
            // checkRate changes the list in place, so the host app's entries are gone before any
            // dialog receives listCampaign.
            if(listCampaign.size()>0){
               checkRate(listCampaign);
            }

        }
    }

}
