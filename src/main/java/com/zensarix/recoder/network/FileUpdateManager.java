/*
 * Keeps a shared list of listeners and passes a path to each one's onFileUpdate whenever
 * nofityUpdate is called.
 */
package com.zensarix.recoder.network;

import java.util.ArrayList;
import java.util.List;

public class FileUpdateManager {

    private List<OnFileUpdateListener> mListenerList = new ArrayList<>();
    private static FileUpdateManager sManager = null;

    /**
     * Despite the name, returns the same lazily created instance on every call.
     */
    public static FileUpdateManager newInstance() {
        if (sManager == null)
            sManager = new FileUpdateManager();
        return sManager;
    }

    public void register(OnFileUpdateListener listener) {
        // No duplicate check: a listener added twice is notified twice, and unregister removes
        // only one occurrence.
        mListenerList.add(listener);
    }

    public void unregister(OnFileUpdateListener listener) {
        mListenerList.remove(listener);
    }
    
    public void nofityUpdate(String parentPath){
    	for (OnFileUpdateListener listener : mListenerList) {
			listener.onFileUpdate(parentPath);
		}
    }
    

    public interface OnFileUpdateListener {
        void onFileUpdate(String filePath);
    }

}
