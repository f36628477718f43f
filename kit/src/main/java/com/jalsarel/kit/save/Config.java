package com.jalsarel.kit.save;

import com.jalsarel.kit.zcore.utils.storage.Persist;
import com.jalsarel.kit.zcore.utils.storage.Savable;

/**
 * Settings kept in config.json. An empty update URL turns the update check off.
 */
public class Config implements Savable {
    private static final Config INSTANCE = new Config();

    private String updateUrl = "";

    public static Config getInstance() {
        return INSTANCE;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    @Override
    public void save(Persist persist) {
        persist.save(this, "config");
    }

    @Override
    public void load(Persist persist) {
        // A fresh default is passed, so a missing file gets the defaults and not the values of an
        // earlier load.
        final Config value = persist.loadOrSaveDefault(new Config(), Config.class, "config");
        if (value != null) {
            this.updateUrl = value.updateUrl == null ? "" : value.updateUrl;
        }
    }
}
