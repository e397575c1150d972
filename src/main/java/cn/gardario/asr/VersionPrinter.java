/*
 * Holds the library version string, which main prints without a newline.
 */
package cn.gardario.asr;

public class VersionPrinter
{
	public static final String VERSION = "1.3.19";

	public static void main(String[] args)
	{
		System.out.print(VERSION);
	}
}
