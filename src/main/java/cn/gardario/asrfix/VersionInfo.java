/*
 * Holds the library version string; printVersion prints it to standard output without a newline.
 */
package cn.gardario.asrfix;

public class VersionInfo {
    public static final String VERSION = "1.3.40";

    public static void printVersion(String[] args) {
        System.out.print(VersionInfo.VERSION);
    }
}
