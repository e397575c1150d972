package cn.gardario.vui.wakeup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Md5CheckerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sumMatchesInEitherCase() throws Exception {
		File file = tmp.newFile("am.dat");
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		assertTrue(Md5Checker.check("900150983cd24fb0d6963f7d28e17f72", file));
		assertTrue(Md5Checker.check("900150983CD24FB0D6963F7D28E17F72", file));
		assertFalse(Md5Checker.check("900150983cd24fb0d6963f7d28e17f73", file));
		assertFalse(Md5Checker.check("900150983cd24fb0d6963f7d28e17f72", new File(tmp.getRoot(), "missing")));
	}
}
