/*
 * Lists the storage volume paths whose state is mounted, reaching StorageManager's getVolumePaths
 * and getVolumeState through reflection. Any failure is printed and the paths gathered so far are
 * returned, so the result is never null but may be empty.
 */
package com.dormerel.pephelp.common;

import android.app.Activity;
import android.os.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public final class StorageVolumes {
	public static List listMountedVolumes(Activity activity)
	{
		StorageManager storageManager = (StorageManager) activity.getSystemService("storage");
		ArrayList mountedPaths = new ArrayList();
		try {
			String[] volumePaths = (String[]) storageManager.getClass().getMethod("getVolumePaths", null).invoke(storageManager, null);
			for (int i = 0; i < volumePaths.length;i++){
				String state = (String) storageManager.getClass()
						.getMethod("getVolumeState"
								, new Class[] { String.class })
						.invoke(storageManager,
								new Object[] { volumePaths[i]});
				// Only the exact state string mounted is kept.
				if (state.equals("mounted"))
					mountedPaths.add(volumePaths[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return mountedPaths;
	}
}
