package com.dormerel.pephelp.common;

import android.app.Activity;
import android.os.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public final class StorageVolumes {
	public static List listMountedVolumes(Activity activity)
	{
		StorageManager localStorageManager = (StorageManager) activity.getSystemService("storage");
		ArrayList localArrayList = new ArrayList();
		try {
			String[] arrayOfString1 = (String[]) localStorageManager.getClass().getMethod("getVolumePaths", null).invoke(localStorageManager, null);
			for (int i = 0; i < arrayOfString1.length;i++){
				String state = (String) localStorageManager.getClass()
						.getMethod("getVolumeState"
								, new Class[] { String.class })
						.invoke(localStorageManager,
								new Object[] { arrayOfString1[i]});
				if (state.equals("mounted"))
					localArrayList.add(arrayOfString1[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return localArrayList;
	}
}
