package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import java.util.ArrayList;

/**
 * Receives the outcome of a DouYin share; onSaveAlbum gets the paths shared once recorded videos
 * have been moved into the album.
 */
public interface LGDouYinShareCallback {
	/**
	 * BdEntryActivity calls this for error code 0, and onFail for any other code.
	 */
	void onSuc(LGDouYinShareResult result);

	void onFail(LGDouYinShareResult result);

	void onSaveAlbum(ArrayList<String> paths);
}
