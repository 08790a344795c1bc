/*
 * Names the ad lifecycle events carried by AdResult, with fromName mapping a constant's name back
 * to the constant.
 */
package cn.alletia.nga.plugin.ad;

public enum AdEventType {

    AdLoadSucc(1),
    AdLoadFail(2),
    AdReady(3),
    AdClick(4),
    AdClose(5),
    AdShow(6),
    AdDownload(7),
    AdDownloadFail(8),
    AdDownloadComplete(9),
    AdVideoPlay(10),
    AdVideoPlayComplete(10),
    AdVideoPause(11),
    AdVideo(12);

    /**
     * Returns a fresh array, so callers may change it without affecting values().
     */
    public static AdEventType[] copyValues() {
        return AdEventType.values().clone();
    }

    /**
     * The number given to each constant is not stored, so constants are told apart only by name
     * and ordinal.
     */
    private AdEventType(int flag) {
    }

    /**
     * Matches data against each name exactly and case-sensitively. Only AdLoadSucc through
     * AdDownload are recognised, so "AdVideo", an unknown name or null all yield null.
     */
    public static AdEventType fromName(String data) {

        AdEventType type = null;

        if (AdLoadSucc.toString().equals(data)) {
            type = AdLoadSucc;
        } else if (AdLoadFail.toString().equals(data)) {
            type = AdLoadFail;
        } else if (AdReady.toString().equals(data)) {
            type = AdReady;
        } else if (AdClick.toString().equals(data)) {
            type = AdClick;
        } else if (AdClose.toString().equals(data)) {
            type = AdClose;
        } else if (AdShow.toString().equals(data)) {
            type = AdShow;
        } else if (AdDownload.toString().equals(data)) {
            type = AdDownload;
        }
        return type;
    }
}
