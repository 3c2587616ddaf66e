/*
 * Runs the updater's server and agent updates against a registry kept as a text file, one
 * tab-separated key, name and data line per value, which each test seeds before the update and
 * reads back after it. Class setup sets os.name to a Windows name and takes the key paths from the
 * updater's own private fields by reflection, prefixed with HKLM\ to match the file's key column.
 * The tests check that version and build come from the root's version file, when the uninstall key
 * gets a display version, and that nothing is written without a root, a version file or Windows.
 */
package com.ibm.director.install.updater.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Both updates against stubs/reg, whose file (REGISTRY_FILE) is seeded and read back here. */
public class WindowsVersionUpdaterTest
{
    /**
     * REGISTRY_FILE has to be set in the environment: new File(null) throws NullPointerException,
     * so the class fails to initialize without it.
     */
    private static final File REGISTRY = new File(System.getenv("REGISTRY_FILE"));
    /**
     * The real os.name is kept here so restoreOsName can put it back for test classes that run
     * later in the same JVM.
     */
    private static String osName;
    private static String serverKey;
    private static String serverUninstallKey;
    private static String agentKey;
    private static String agentUninstallKey;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void onWindows() throws Exception
    {
        // On Java 17 no process starts once os.name names Windows, unless ProcessImpl was loaded before.
        Class.forName("java.lang.ProcessImpl");
        osName = System.getProperty("os.name");
        System.setProperty("os.name", "Windows 10");
        serverKey = key("DIRECTOR_SERVER_KEY");
        serverUninstallKey = key("DIRECTOR_SERVER_UNINSTALL_KEY");
        agentKey = key("DIRECTOR_AGENT_KEY");
        agentUninstallKey = key("DIRECTOR_AGENT_UNINSTALL_KEY");
    }

    @AfterClass
    public static void restoreOsName()
    {
        System.setProperty("os.name", osName);
    }

    @Test
    public void serverUpdateWritesTheFilesVersionAndBuild() throws Exception
    {
        // The registry starts at 6.1 and 100 and the file holds 6.2 and 200. Since seed rewrites
        // the whole file, the uninstall key has no lines before the update and gains
        // DisplayVersion only through it.
        seed(serverKey, "Root", root("version.srv", "version=6.2\nbuild=200\n"), "Version", "6.1", "Build", "100");
        new WindowsVersionUpdater().updateServerVersionInformation();
        assertEquals("6.2", value(serverKey, "Version"));
        assertEquals("200", value(serverKey, "Build"));
        assertEquals("6.2", value(serverUninstallKey, "DisplayVersion"));
    }

    @Test
    public void agentUpdateWritesTheFilesVersionTwiceAndBuild() throws Exception
    {
        seed(agentKey, "Root", root("version.key", "version=6.2\nbuild=200\n"),
             "Version", "6.1", "Version2", "6.1", "Build", "100");
        new WindowsVersionUpdater().updateCommonAgentVersionInformation();
        assertEquals("6.2", value(agentKey, "Version"));
        assertEquals("6.2", value(agentKey, "Version2"));
        assertEquals("200", value(agentKey, "Build"));
        assertEquals("6.2", value(agentUninstallKey, "DisplayVersion"));
    }

    @Test
    public void buildIsUpdatedOnItsOwnWhenVersionMatches() throws Exception
    {
        // Version already equals the file's 6.2, so only Build moves from 200 to 201, Version2
        // stays at 6.1 and no DisplayVersion line appears.
        seed(agentKey, "Root", root("version.key", "version=6.2\nbuild=201\n"),
             "Version", "6.2", "Version2", "6.1", "Build", "200");
        new WindowsVersionUpdater().updateCommonAgentVersionInformation();
        assertEquals("201", value(agentKey, "Build"));
        assertEquals("6.1", value(agentKey, "Version2"));
        assertNull(value(agentUninstallKey, "DisplayVersion"));
    }

    @Test
    public void valuesMissingFromTheRegistryOrEmptyInTheFileAreNotWritten() throws Exception
    {
        // The file's version is empty and the registry has no Build value, so neither Version nor
        // Build may change.
        seed(serverKey, "Root", root("version.srv", "version=\nbuild=200\n"), "Version", "6.1");
        assertServerUpdateWritesNothing();
    }

    @Test
    public void nothingIsWrittenWithoutRootOrVersionFileOrOffWindows() throws Exception
    {
        // Three cases in turn: no Root value, a root directory without version.srv, and os.name
        // set to Linux.
        seed(serverKey, "Version", "6.1", "Build", "100");
        assertServerUpdateWritesNothing();

        seed(serverKey, "Root", folder.newFolder().getPath(), "Version", "6.1", "Build", "100");
        assertServerUpdateWritesNothing();

        seed(serverKey, "Root", root("version.srv", "version=6.2\nbuild=200\n"), "Version", "6.1", "Build", "100");
        System.setProperty("os.name", "Linux");
        try
        {
            assertServerUpdateWritesNothing();
        }
        finally
        {
            // Restoring the Windows name keeps the tests that run afterwards in this class on the
            // Windows path.
            System.setProperty("os.name", "Windows 10");
        }
    }

    /**
     * The whole file text is compared, so any added or changed line fails the assertion.
     */
    private void assertServerUpdateWritesNothing() throws IOException
    {
        String before = registry();
        new WindowsVersionUpdater().updateServerVersionInformation();
        assertEquals(before, registry());
    }

    // HKLM\ and the key the updater names in the field
    private static String key(String field) throws Exception
    {
        Field f = WindowsVersionUpdater.class.getDeclaredField(field);
        f.setAccessible(true);
        return "HKLM\\" + f.get(new WindowsVersionUpdater());
    }

    // a new directory holding the version file
    private String root(String fileName, String text) throws IOException
    {
        File dir = folder.newFolder();
        Files.write(new File(dir, fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
        return dir.getPath();
    }

    /**
     * The arguments alternate name and data; an odd count throws ArrayIndexOutOfBoundsException.
     * The file is overwritten, not appended to.
     */
    private static void seed(String key, String... namesAndData) throws IOException
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < namesAndData.length; i += 2)
        {
            text.append(key).append('\t').append(namesAndData[i]).append('\t').append(namesAndData[i + 1]).append('\n');
        }
        Files.write(REGISTRY.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String registry() throws IOException
    {
        return new String(Files.readAllBytes(REGISTRY.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Returns the data of the first line matching both key and name, or null when no line matches.
     */
    private static String value(String key, String name) throws IOException
    {
        for (String line : registry().split("\n"))
        {
            // The limit of -1 keeps a trailing empty field, so a value with empty data yields ""
            // and fields[2] stays in range.
            String[] fields = line.split("\t", -1);
            if (fields[0].equals(key) && fields[1].equals(name))
            {
                return fields[2];
            }
        }
        return null;
    }
}
