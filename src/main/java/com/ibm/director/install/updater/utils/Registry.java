package com.ibm.director.install.updater.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** String values under HKEY_LOCAL_MACHINE, through Windows' reg command. */
public class Registry
{
    private String command = null;

    // the reg command: reg.exe in %SystemRoot%\System32 where SystemRoot is set, else reg on PATH
    public void init() throws IOException
    {
        command = "reg";
        String systemRoot = System.getenv("SystemRoot");
        if (systemRoot != null)
        {
            File reg = new File(new File(systemRoot, "System32"), "reg.exe");
            if (!reg.isFile())
            {
                throw new FileNotFoundException(reg.getPath());
            }
            command = reg.getPath();
        }
    }

    // the data of the value, or null when reg finds no such key or value
    public String readString(String key, String name) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        if (run(lines, "query", "HKLM\\" + key, "/v", name) != 0)
        {
            return null;
        }
        // the value line: "    NAME    REG_SZ    DATA"
        String prefix = name + "    ";
        for (String line : lines)
        {
            String value = line.replaceFirst("^\\s+", "");
            if (value.startsWith(prefix))
            {
                String typeAndData = value.substring(prefix.length());
                int separator = typeAndData.indexOf("    ");
                return (separator < 0) ? "" : typeAndData.substring(separator + 4);
            }
        }
        return null;
    }

    public void writeStringValue(String key, String name, String value) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        if (run(lines, "add", "HKLM\\" + key, "/v", name, "/t", "REG_SZ", "/d", value, "/f") != 0)
        {
            throw new IOException("reg add " + key + " /v " + name + " failed: " + lines);
        }
    }

    // run reg with the arguments, put its output lines in lines and return its exit code
    private int run(List<String> lines, String... arguments) throws IOException
    {
        List<String> commandLine = new ArrayList<String>();
        commandLine.add(command);
        commandLine.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream())))
        {
            for (String line = out.readLine(); line != null; line = out.readLine())
            {
                lines.add(line);
            }
            return process.waitFor();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running reg", e);
        }
    }
}
