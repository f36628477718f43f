package com.jalsarel.kit.zcore.utils.storage;

/**
 * Something ZPlugin loads on enable and reload, and saves on disable.
 */
public interface Savable {

    void save(Persist persist);

    void load(Persist persist);
}
