package cn.alletia.nga.plugin.ad;

/**
 * Where a click on an ad started and ended (as the ad page reported it).
 */
public class TouchPosition {
    /**
     * The four coordinates are kept as text, as the page sent them, and each starts as an empty
     * string rather than null.
     */
    private String touchStartX = "";
    private String touchStartY = "";
    private String touchEndX = "";
    private String touchEndY = "";

    public String getTouchStartX() {
        return touchStartX;
    }

    public void setTouchStartX(String touchStartX) {
        this.touchStartX = touchStartX;
    }

    public String getTouchStartY() {
        return touchStartY;
    }

    public void setTouchStartY(String touchStartY) {
        this.touchStartY = touchStartY;
    }

    public String getTouchEndX() {
        return touchEndX;
    }

    public void setTouchEndX(String touchEndX) {
        this.touchEndX = touchEndX;
    }

    public String getTouchEndY() {
        return touchEndY;
    }

    public void setTouchEndY(String touchEndY) {
        this.touchEndY = touchEndY;
    }
}
