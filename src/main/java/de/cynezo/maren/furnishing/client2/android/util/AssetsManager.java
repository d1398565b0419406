/*
 * Copies every file directly inside one asset folder into a same-named directory under the target
 * directory, streaming each through one shared 4 KB buffer; an I/O failure is logged as a warning
 * and never thrown.
 */
package de.cynezo.maren.furnishing.client2.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.res.AssetManager;
import android.util.Log;

import de.cynezo.maren.furnishing.client2.android.MainActivity;

/** Copies files shipped as assets into the app's storage. */
public class AssetsManager {

	/**
	 * Copies the files of an asset folder into a folder of the same name below pTargetDir. An
	 * empty or missing asset folder copies nothing.
	 * 
	 * @param pFilter
	 *            which files to copy, or null for all
	 */
	public static void extractAssetFiles(AssetManager pAssets, FilenameFilter pFilter, File pTargetDir, String pAssetFolder) {
		try {
			String[] names = pAssets.list(pAssetFolder);
			if (names == null || names.length == 0)
				return;
			File targetFolder = new File(pTargetDir, pAssetFolder);
			// mkdirs returns false when the folder already exists and its result is ignored; a
			// folder that cannot be made shows up as an IOException when the FileOutputStream is
			// opened.
			targetFolder.mkdirs();
			byte[] buffer = new byte[4096];
			for (String name : names) {
				// The filter is given the target folder as its directory, not the asset path.
				if (pFilter != null && !pFilter.accept(targetFolder, name))
					continue;
				InputStream in = pAssets.open(pAssetFolder + "/" + name);
				OutputStream out = new FileOutputStream(new File(targetFolder, name));
				try {
					int len;
					while ((len = in.read(buffer)) > 0)
						out.write(buffer, 0, len);
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			// One failing file ends the whole loop, so later files are not copied, while files
			// already written stay in place.
			Logging.log(MainActivity._LOG_TAG, Log.WARN, "failed extracting assets of " + pAssetFolder + ": " + e);
		}
	}
}
