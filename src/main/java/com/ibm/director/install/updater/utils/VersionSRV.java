package com.ibm.director.install.updater.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The version and build in a directory's version.srv file, a properties text. */
public class VersionSRV
{
    private final String fileName;
    private final Properties properties = new Properties();

    public VersionSRV()
    {
        this("version.srv");
    }

    protected VersionSRV(String fileName)
    {
        this.fileName = fileName;
    }

    // read the version file in the root directory; throws where it can't be read
    public void load(String root) throws IOException
    {
        try (InputStream in = new FileInputStream(new File(root, fileName)))
        {
            properties.load(in);
        }
    }

    public String getVersion()
    {
        return properties.getProperty("version");
    }

    public String getBuild()
    {
        return properties.getProperty("build");
    }
}
