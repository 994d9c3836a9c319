/*
 * Declares the three jobs the main class dispatches to, each given the DBConfiguration of the
 * database it works against.
 */
package com.albezo.image.utility.service;

import com.albezo.image.utility.db.DBConfiguration;

public interface ImageUtilityService {

	public void indexItemImage(DBConfiguration dbConfiguration)
			throws Exception;

	public void initiateNewItemImageDownload(String itemId,
			DBConfiguration dbConfiguration) throws Exception;

	public String fetchImagePathFromIndex(String itemId,
			DBConfiguration dbConfiguration) throws Exception;
}
