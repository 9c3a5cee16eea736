/*
 * Holds one process-wide ResourceConfig, built from the Resources of the first getInstance call
 * along with its ResourceHelper; later calls return it and ignore their argument.
 */
package app.audio;

import android.content.res.Resources;

import app.attachment.ResourceHelper;

public class ResourceConfig {
    public final Resources resources;
    public final ResourceHelper config;
    public static ResourceConfig instance;

    public ResourceConfig(Resources resources) {
        this.resources = resources;
        this.config = ResourceHelper.getInstance(resources);
    }

    public static synchronized ResourceConfig getInstance(Resources resources) {
        if (instance == null) {
            instance = new ResourceConfig(resources);
        }
        return instance;
    }

}
