/*
 * Reads the database settings from system properties, builds the service and dispatches on the
 * first argument: index runs the indexer, download fetches one item's image, and path prints the
 * item's stored path. Any other command, or download or path without an item id, prints the usage
 * line.
 */
package com.albezo.image.utility;

import com.albezo.image.utility.db.DBConfiguration;
import com.albezo.image.utility.service.ImageUtilityService;
import com.albezo.image.utility.serverImpl.ImageUtilityServiceImpl;

/**
 * Runs one job of the service against the database named by the system properties db.url,
 * db.user and db.password.
 */
public class ImageUtilityMain {

	public static void main(String[] args) throws Exception {
		DBConfiguration dbConfiguration = new DBConfiguration(
				System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"));
		ImageUtilityService imageUtilityService = new ImageUtilityServiceImpl();
		// With no arguments the command is empty, so no branch matches and the usage line is
		// printed.
		String command = args.length > 0 ? args[0] : "";

		if ("index".equals(command)) {
			imageUtilityService.indexItemImage(dbConfiguration);
		} else if ("download".equals(command) && args.length > 1) {
			imageUtilityService.initiateNewItemImageDownload(args[1],
					dbConfiguration);
		} else if ("path".equals(command) && args.length > 1) {
			System.out.println(imageUtilityService.fetchImagePathFromIndex(
					args[1], dbConfiguration));
		} else {
			System.out.println("usage: index | download ITEMID | path ITEMID");
		}
	}
}
