import com.ibm.director.install.updater.core.WindowsVersionUpdater;

/** The installer's part: brings the server's and the agent's version values up to date. */
public class UpdateVersions
{
    public static void main(String[] args)
    {
        WindowsVersionUpdater updater = new WindowsVersionUpdater();
        updater.updateServerVersionInformation();
        updater.updateCommonAgentVersionInformation();
    }
}
