// Stand-in for the Bukkit API's org.bukkit.configuration.file.FileConfigurationOptions.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemoryConfigurationOptions;

public class FileConfigurationOptions extends MemoryConfigurationOptions {

    private String header;

    protected FileConfigurationOptions() {
    }

    /** The text written as "#" lines at the top of a saved file, or null. */
    public String header() {
        return header;
    }

    public FileConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}
