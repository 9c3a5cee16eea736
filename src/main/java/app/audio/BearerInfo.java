/*
 * Describes one data bearer by type, name and network id and renders it as a label; the context is
 * kept only to fetch the localized any-bearer text.
 */
package app.audio;

import android.content.Context;

import com.goptt.ptt.R;

public class BearerInfo {
    public Context context;
    public int networkId;
    public String name;
    // 0 = APN, 1 = Wi-Fi, anything else = any bearer
    public int type;

    public BearerInfo(Context context, int type, String name, int networkId) {
        this.type = type;
        this.networkId = networkId;
        this.name = name;
        this.context = context;
    }

    @Override
    public String toString() {
        // Types 0 and 1 show the raw name after a prefix; every other type ignores the name and
        // shows the same localized string.
        int bearerType = this.type;
        if (bearerType == 0) {
            return "APN: " + this.name;
        } else if (bearerType == 1) {
            return "WIFI: " + this.name;
        } else {
            return this.context.getString(R.string.DataBearer_ANY);
        }
    }
}
