/*
 * Stand-in for the share SDK's ShareItem (duowan.com.sharesdk), which no package registry serves:
 * one entry of the share sheet. It shares nothing to an outside service.
 */
package duowan.com.sharesdk;

public class ShareItem {

    public final int id;
    public final int iconRes;
    public final int titleRes;
    public final int type;

    public ShareItem(int id, int iconRes, int titleRes, int type) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.type = type;
    }
}
