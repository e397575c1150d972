/*
 * Prepares the wakeup engine's two model files in RecordingFiles.wakeupDirectory. Each file is
 * rebuilt from an asset folder unless an existing file already passes Md5Checker against its
 * listed value. initModels stops at the first file that can't be prepared, and the instance is
 * created on the first getInstance call.
 */
package cn.gardario.vui.wakeup;

import android.content.Context;

import cn.gardario.common.FileTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.RecordingFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WakeupModelData {
	private static WakeupModelData instance = null;
	/**
	 * The row index also chooses the asset folder in initModels (0 is am, 1 is wakeup), so
	 * reordering rows means changing that choice too; the second element goes to Md5Checker.check
	 * as the expected value.
	 */
	private final String[][] modelFiles = { 
			{ "am.dat", "18B9752997435CA5C0CC2B2144752FF3" },
			{ "wakeup.dat", "7074dc5d5be99d74e68580b807857171" } };
	
	public static WakeupModelData getInstance() {
		if (instance == null) {
			instance = new WakeupModelData();
		}
		return instance;
	}
	
	/** Concatenates every file of the asset folder into one output file. */
	public static boolean copyAssetsToFile(Context ctx, String asset, String strOutFileName) {
		InputStream inputStream = null;
		FileOutputStream fosOut = null;
		boolean res = false;
		try {
			String assetFiles[];
			FileTool.isPathValid(strOutFileName);
			File aimFile = new File(strOutFileName);
			// Files are appended in the order list returns them.
			assetFiles = ctx.getAssets().list(asset);
			fosOut = new FileOutputStream(aimFile);
			int readLen = 0;
			byte[] buf = new byte[1024 * 10];
			for(int i = 0 ; i <  assetFiles.length; i++) {
				inputStream = ctx.getAssets().open(asset + "/" + assetFiles[i]);
				while ((readLen = inputStream.read(buf, 0, buf.length)) > 0) {
					fosOut.write(buf, 0, readLen);
				}
				inputStream.close();
			}
			// An empty folder leaves inputStream null, the close throws, and the method returns
			// false.
			inputStream.close();
			inputStream = null;
			fosOut.close();
			fosOut = null;
			// Any exception leaves res false, and the finally closes whatever is still open; a
			// partly written output file stays on disk.
			res = true;
		} catch (Exception e) {
			LogUtil.d("WakeUpModelData", "init asr model error");
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					
				}
			}
			if (fosOut != null) {
				try {
					fosOut.close();
				} catch (IOException e) {
					
				}
			}
		}
		return res;
	}
	
	/**
	 * An existing file whose MD5 matches is reused. A missing file, a mismatch or forceCopy set
	 * rebuilds it from the asset folder.
	 */
	public static boolean prepareModelFile(Context ctx,String asset, String dataFileName,String md5, boolean forceCopy) {
		// The directory is joined without a separator, so it has to end with one.
		String modelPath = RecordingFiles.wakeupDirectory + dataFileName;
		if (!forceCopy) {
			File dataFile = new File(modelPath);
			if (dataFile.exists()) {
				if (Md5Checker.check(md5,dataFile)) {
					LogUtil.e("WakeUpModelData", "checkMD5 model file " + modelPath + " is ok");
					return true;
				}else{
					LogUtil.e("WakeUpModelData", "reset model file " + modelPath);
					return copyAssetsToFile(ctx, asset, modelPath);
				}
			}
		} 
		return copyAssetsToFile(ctx, asset, modelPath);
	}
	
	public boolean initModels(Context ctx) {
		// force is false, so valid existing files are reused rather than copied again.
		boolean force = false;
		String assetFolder = "";
		for (int i = 0; i < modelFiles.length; i++) {
			String datFile = modelFiles[i][0];
			String md5check = modelFiles[i][1];
			
			if (i == 0) {
				assetFolder = "am";
			} else if (i == 1) {
				assetFolder = "wakeup";
			}
			
			if (!prepareModelFile(ctx, assetFolder,datFile,md5check, force)) {
				LogUtil.d("WakeUpModelData", "ModelData initModel error:" + datFile);
				return false;
			}
		}
		return true;
	}
}
