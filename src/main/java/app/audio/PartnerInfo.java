package app.audio;

import com.goptt.ptt.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Branding of a licence partner: the logo, description and web link shown on the partner screen,
 * and the copyright line of the about screen. License.getPartner() looks the partner name of the
 * licence up in partners and falls back to defaultPartner.
 */
public class PartnerInfo {
    public static final PartnerInfo defaultPartner = new PartnerInfo(R.drawable.icon,
            R.string.Partner_Description, R.string.Partner_WebLink, R.string.About_Copyright);

    /**
     * Keyed by the partner name the licence carries.
     */
    public static final Map<String, PartnerInfo> partners = new HashMap<>();

    public final int logoResId;
    public final int description;
    /**
     * A string resource holding a link, so it is read with getText to keep its spans.
     */
    public final int webLinkResId;
    /**
     * A string resource with one %s, the current year.
     */
    public final int copyrightTextId;

    public PartnerInfo(int logoResId, int description, int webLinkResId, int copyrightTextId) {
        this.logoResId = logoResId;
        this.description = description;
        this.webLinkResId = webLinkResId;
        this.copyrightTextId = copyrightTextId;
    }
}
