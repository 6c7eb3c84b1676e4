/*
 * Mutable holder for one campaign entry. GetCampaign fills it field by field, and the adapters and
 * IxvoRio read it. It does no validation, so unset fields stay null, 0 or false.
 */
package ixvorio.com.ads.model;

public class CampaignAds {
    /**
     * checkRate compares this value with the host app's package name to find the app's own entry.
     */
    private String  sPackage;
    /**
     * This is one URL chosen by GetCampaign from a possibly comma-separated list, not the raw
     * field.
     */
    private String  sImage;
    private String  sIcon;
    private String  sTitle;
    private String  sDecrition;
    /**
     * Both adapters open this link in a browser when an item is tapped.
     */
    private String  sLink;
    /**
     * IxvoRio copies this value into styleAds for the host app's own entry.
     */
    private int  iType;
    /**
     * On the host app's own entry, this decides whether exit shows campaigns directly instead of
     * the rating flow.
     */
    private boolean ShowRate;

    public boolean getShowRate() {
        return ShowRate;
    }

    public void setShowRate(boolean showRate) {
        ShowRate = showRate;
    }

    public String getsPackage() {
        return sPackage;
    }

    public void setsPackage(String sPackage) {
        this.sPackage = sPackage;
    }

    public String getsImage() {
        return sImage;
    }

    public void setsImage(String sImage) {
        this.sImage = sImage;
    }

    public String getsTitle() {
        return sTitle;
    }

    public void setsTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    public String getsDecrition() {
        return sDecrition;
    }

    public void setsDecrition(String sDecrition) {
        this.sDecrition = sDecrition;
    }

    public String getsLink() {
        return sLink;
    }

    public void setsLink(String sLink) {
        this.sLink = sLink;
    }

    public String getsIcon() {
        return sIcon;
    }

    public void setsIcon(String sIcon) {
        this.sIcon = sIcon;
    }

    public int getiType() {
        return iType;
    }

    public void setiType(int iType) {
        this.iType = iType;
    }
}
