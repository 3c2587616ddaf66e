package com.ibm.director.install.updater.utils;

/** The version and build in a directory's version.key file, read as VersionSRV reads its own. */
public class VersionKey extends VersionSRV
{
    public VersionKey()
    {
        super("version.key");
    }
}
