/*
 * Syncs the Windows registry version entries for the server and agent installs with the version
 * and build that files under each install's root directory report. Each public method runs the
 * same steps on its own. It checks the OS name, opens and inits a Registry, and reads Root,
 * Version and Build from the product's CurrentVersion key. It then loads the file-based version
 * from Root and overwrites any registry values that differ. The two methods share only the
 * constant key paths, and each swallows every exception, so a failure just stops that update.
 */
package com.ibm.director.install.updater.core;

import com.ibm.director.install.updater.utils.Copyright;
import com.ibm.director.install.updater.utils.Registry;
import com.ibm.director.install.updater.utils.VersionKey;
import com.ibm.director.install.updater.utils.VersionSRV;

@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems\n\n\n")
public class WindowsVersionUpdater 
{

    // /////////////////////////////////////////////////////////////////////////
    // Registry keys and subkeys
    // /////////////////////////////////////////////////////////////////////////
    private final String DIRECTOR_SERVER_KEY             = "SOFTWARE\\IBM\\IBM Director Server\\CurrentVersion";
    /**
     * The uninstall entry's DisplayVersion is rewritten together with Version, so the program list
     * shown by Windows reports the same version.
     */
    private final String DIRECTOR_SERVER_UNINSTALL_KEY   = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\IBM Director Server";

    private final String DIRECTOR_AGENT_KEY = "SOFTWARE\\IBM\\IBM Director Agent\\CurrentVersion";
    /**
     * Same pairing as the server keys: DisplayVersion here follows the agent's Version.
     */
    private final String DIRECTOR_AGENT_UNINSTALL_KEY   = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\IBM Director Agent";

    // /////////////////////////////////////////////////////////////////////////
    // Update the Director Server version information in the registry
    // /////////////////////////////////////////////////////////////////////////
    public void updateServerVersionInformation()
    {
        String root             = null;
        String currentVersion   = null;
        String currentBuild     = null;
        String srvVersion       = null;
        String srvBuild         = null;
        String os               = null;
        Registry reg            = null;
        VersionSRV srv          = null;

        try 
        {
            // make sure we are on windows
            os = System.getProperty("os.name");
            // Returns only when os.name is present and does not contain "windows" in any letter
            // case; a null property does not return here.
            if ( (os != null) && (os.toLowerCase().indexOf("windows") < 0)) 
            {
                // return if not
                return;
            }

            // new registry
            reg = new Registry();

            // init reg
            reg.init();

            // read root
            root = reg.readString(DIRECTOR_SERVER_KEY, "Root");

            // read current version
            currentVersion = reg.readString(DIRECTOR_SERVER_KEY, "Version");

            // read current build
            currentBuild = reg.readString(DIRECTOR_SERVER_KEY, "Build");

            // Without a Root value there is no directory to load from, so nothing is written and
            // the Version and Build just read go unused.
            if (root != null) 
            {
                srv = new VersionSRV();

                // read the version in the srv file in the root directory
                srv.load(root);

                // A registry value is overwritten only when the registry already holds one and the
                // file gives a non-empty, different value. For example, registry Version "6.1"
                // with file version "6.2" writes "6.2", while a missing registry Version means no
                // write at all.
                srvVersion = srv.getVersion();
                srvBuild = srv.getBuild();

                // if the registry version differs from the installed one,
                // update the version keys
                if ( (srvVersion != null) &&
                     (currentVersion != null) &&
                     (!srvVersion.equals("")) &&
                     (!currentVersion.equals(srvVersion))){

                    reg.writeStringValue(DIRECTOR_SERVER_KEY, "Version", srvVersion);

                    reg.writeStringValue(DIRECTOR_SERVER_UNINSTALL_KEY, "DisplayVersion", srvVersion);
                }

                // Build is compared separately, so a version change with the same build updates
                // only Version and DisplayVersion.
                if ( (srvBuild != null) &&
                     (currentBuild != null) &&
                     (!srvBuild.equals("")) &&
                     (!currentBuild.equals(srvBuild))){

                    reg.writeStringValue(DIRECTOR_SERVER_KEY, "Build", srvBuild);
                }

            }
        }  catch (Exception e) 
        {
            // Any exception from init, a read, the load or a write ends the method silently;
            // writes made before the failure stay in the registry, so Version may be updated while
            // Build is not.
            ;
        }
    }
    
    
    // /////////////////////////////////////////////////////////////////////////
    // Update the Common Agent version information in the registry
    // /////////////////////////////////////////////////////////////////////////
    public void updateCommonAgentVersionInformation()
    {
        String root             = null;
        String currentVersion   = null;
        String currentBuild     = null;
        String keyVersion       = null;
        String keyBuild         = null;

        String os               = null;
        Registry reg            = null;
        VersionKey versionkey   = null;

        try 
        {
            // make sure we are on windows
            os = System.getProperty("os.name");
            if ( (os != null) && (os.toLowerCase().indexOf("windows") < 0)) 
            {
                // return if not
                return;
            }

            // new registry
            reg = new Registry();

            // init reg
            reg.init();

            // read root
            root = reg.readString(DIRECTOR_AGENT_KEY, "Root");

            // read current version
            currentVersion = reg.readString(DIRECTOR_AGENT_KEY, "Version");

            // read current build
            currentBuild = reg.readString(DIRECTOR_AGENT_KEY, "Build");

            if (root != null) 
            {
                // The agent's version comes from VersionKey loaded from Root instead of
                // VersionSRV; the comparison rules match the server method.
                versionkey = new VersionKey();

                // read the version key from the root directory
                versionkey.load(root);

                keyVersion = versionkey.getVersion();
                keyBuild = versionkey.getBuild();

                // if the registry version differs from the installed one,
                // update the version and version2 keys
                if ( (keyVersion != null) &&
                     (currentVersion != null) &&
                     (!keyVersion.equals("")) &&
                     (!currentVersion.equals(keyVersion))){

                    reg.writeStringValue(DIRECTOR_AGENT_KEY, "Version", keyVersion);
                    // Version2 gets the same value as Version and is written only in this branch,
                    // so it is never updated on its own.
                    reg.writeStringValue(DIRECTOR_AGENT_KEY, "Version2", keyVersion);

                    reg.writeStringValue(DIRECTOR_AGENT_UNINSTALL_KEY, "DisplayVersion", keyVersion);
                }

                if ( (keyBuild != null) &&
                     (currentBuild != null) &&
                     (!keyBuild.equals("")) &&
                     (!currentBuild.equals(keyBuild))){

                    // Written independently of the version branch above, under the same null,
                    // empty and equality checks.
                    reg.writeStringValue(DIRECTOR_AGENT_KEY, "Build", keyBuild);
                }

            }
        }  catch (Exception e) 
        {
            // As in the server method, a failure anywhere leaves any earlier agent writes in place
            // and returns without signalling the caller.
            ;
        }
    }

}
