/*
 * Downloads item and quick-pick images from URLs stored in the database, scales them to fixed
 * sizes and writes them under the working directory, then records product image paths in an index
 * table. indexItemImage runs the quick-pick pass first and then the product pass, both under a
 * shared static lock; initiateNewItemImageDownload handles a single item. downloadProductImage
 * reads the URL, and saveImage picks the quick-pick or the product path by whether the target
 * directory contains "qp". Product saves queue a path and id pair in itemIndexUpdateList, which
 * updateItemIndex sends as one batched update and then clears.
 */
package com.albezo.image.utility.serverImpl;

import com.albezo.image.utilities.Miscellaneous;
import com.albezo.image.utility.QP.QPItem;
import com.albezo.image.utility.db.DBConfiguration;
import com.albezo.image.utility.db.RCDatabaseUtil;
import com.albezo.image.utility.service.ImageUtilityService;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

public class ImageUtilityServiceImpl implements ImageUtilityService {

	/**
	 * Static lock object, so indexing runs one at a time across all instances, not just per
	 * instance as the synchronized method alone would ensure.
	 */
	static final ImageUtilityServiceImpl imageUtilityHandlerForSyn = new ImageUtilityServiceImpl();

	private static final String PRODUCT_IMAGE = "Product-images";

	private static final String PRODUCT_IMAGE_EXTENSION = "_small.png";

	private static final String ITEM = "item";

	/**
	 * Prefix for product image names, so a UPC of "AG12" gives "itemAG12" and the file
	 * "itemAG12_small.png".
	 */
	private static final String ITEM_IMAGE = "item";

	/**
	 * The two placeholders take the image path first and the item id second, the order
	 * addQueryInBatch stores them in.
	 */
	private String itemIndexUpdateQuery = "update Item_Image_index set ImagePath = ?, IndexFlag = 'Y' WHERE ItemID = ?";

	/**
	 * Pending index updates, each a two-element String array; entries stay here across saves until
	 * updateItemIndex flushes them.
	 */
	private ArrayList itemIndexUpdateList = new ArrayList();

	public ImageUtilityServiceImpl() {

	}

	public void downloadProductImage(String itemId, String upc,
			String imageUrl, String dirPath) throws IOException {
		BufferedImage bufferedImage = null;

		// A null or blank URL does nothing, so no file is written and no index update is queued.
		if (imageUrl != null && imageUrl.trim().length() > 0) {
			String imageName = "";
			// A directory path containing "qp" selects quick-pick mode, where the file is named by
			// item id; otherwise the name is ITEM_IMAGE plus the UPC.
			if (!dirPath.contains("qp")) {
				imageName = ITEM_IMAGE + upc;
			} else {
				imageName = itemId;
			}
			// This path only supplies the extension and the error message in saveImage; because it
			// ends in ".jpg", the extension taken there is always "jpg".
			String imagePath = dirPath + "/" + imageUrl + ".jpg";

			URL url = new URL(imageUrl);
			// ImageIO.read returns null when no reader accepts the data, and saveImage then fails
			// on getType and only logs it.
			bufferedImage = ImageIO.read(url);

			saveImage(imagePath, bufferedImage, imageName, itemId, dirPath);
		}
	}

	public void saveImage(String path, BufferedImage bufferedImage,
			String imageName, String itemId, String dirPath) {
		String productImagePath = dirPath + "/" + imageName
				+ PRODUCT_IMAGE_EXTENSION;
		// Takes the text after the last dot, so a path ending in ".jpg" gives "jpg", the format
		// used for both kinds of output.
		String strExt = path.substring(path.lastIndexOf(".") + 1, path.length());
		File file = new File(path);
		try {
			int imgType = bufferedImage.getType();
			BufferedImage resizedImage = null;
			if (!dirPath.contains("qp")) {
				resizedImage = resizeProductImage(bufferedImage, imgType);
				// Product images are written as 160 by 160, and the index update is queued only
				// after the write succeeds, since a thrown exception skips addQueryInBatch.
				writeImage(resizedImage, strExt,
						resolveInsideDirectory(dirPath, imageName
								+ PRODUCT_IMAGE_EXTENSION));
				// Add Query in Batch for Index Update
				addQueryInBatch(productImagePath, itemId);
			} else {
				// Quick-pick images are written as 100 by 80 and named "<itemId>.jpg", with no
				// index update.
				resizedImage = resizeQpImage(bufferedImage, imgType);
				writeImage(resizedImage, strExt,
						resolveInsideDirectory(dirPath, imageName + ".jpg"));
			}
		} catch (Exception e) {
			// Every failure, from a null image to a rejected file name, is logged here and never
			// reaches the caller.
			System.out.println("failed to save image " + file.getPath() + ": "
					+ e.getMessage());
		}
	}

	// Writes the image, failing when no writer takes it
	private static void writeImage(BufferedImage image, String ext, File file)
			throws IOException {
		// ImageIO.write returns false rather than throwing when no writer handles the format, so
		// this turns that case into an error.
		if (!ImageIO.write(image, ext, file)) {
			throw new IOException("no " + ext + " writer for this image");
		}
	}

	// Resolves a file name within the given directory
	private static File resolveInsideDirectory(String dirPath, String fileName)
			throws IOException {
		// Both paths are made canonical, so ".." segments and links are resolved before the
		// comparison.
		File baseDir = new File(dirPath).getCanonicalFile();
		File target = new File(baseDir, fileName).getCanonicalFile();
		// Path.startsWith compares whole name elements, so with base "/a/qp" the name "../x.jpg"
		// resolves to "/a/x.jpg" and is rejected, and "/a/qp2" does not count as inside "/a/qp".
		if (target.equals(baseDir)
				|| !target.toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Image file name outside of " + dirPath
					+ ": " + fileName);
		}
		return target;
	}

	public BufferedImage resizeProductImage(BufferedImage originalImage,
			int type) {
		// Stretches to a fixed size without keeping the aspect ratio; the source image type is
		// reused, and BufferedImage rejects TYPE_CUSTOM, which saveImage then logs.
		BufferedImage resizedImage = new BufferedImage(160, 160, type);
		Graphics2D g = resizedImage.createGraphics();
		g.drawImage(originalImage, 0, 0, 160, 160, null);
		g.dispose();

		return resizedImage;
	}

	public BufferedImage resizeQpImage(BufferedImage originalImage, int type) {
		BufferedImage resizedImage = new BufferedImage(100, 80, type);
		Graphics2D g = resizedImage.createGraphics();
		g.drawImage(originalImage, 0, 0, 100, 80, null);
		g.dispose();

		return resizedImage;
	}

	@Override
	public synchronized void indexItemImage(DBConfiguration dbConfiguration)
			throws Exception {

		RCDatabaseUtil casDatabaseUtil = new RCDatabaseUtil(dbConfiguration);

		// Stays true when the folder already exists; it turns false only when directory creation
		// fails, which skips both the download loop and the index flush.
		boolean isProductDirExist = true;
		try {
			synchronized (imageUtilityHandlerForSyn) {
				// initiate quick pick image download
				initiateQPImageDownload(casDatabaseUtil);
				// Picks items that have an image URL but no row flagged 'Y' in the index, so items
				// indexed on earlier runs are not downloaded again.
				String itemImageQuery = "select ItemID,UPC,Image from item WHERE Image IS NOT NULL and ItemId Not in (select ItemId from Item_Image_index where IndexFlag='Y')";
				String strProductImageFolder = System.getProperty("user.dir")
						+ "/" + PRODUCT_IMAGE;
				File itemImageDir = new File(strProductImageFolder);

				// Checking whether item Directory is exist
				if (!itemImageDir.exists()) {
					System.out.println("Creating Product-images Directory");
					isProductDirExist = Miscellaneous.getInstance()
							.makeDirectory(strProductImageFolder);
					System.out.println("Directory is " + isProductDirExist);
				}

				// fire a query
				ResultSet resultSet = casDatabaseUtil.fetch(itemImageQuery);

				if (isProductDirExist) {
					while (resultSet.next()) {
						String itemId = resultSet.getString("ItemID");
						String UPC = resultSet.getString("UPC");
						String image = resultSet.getString("Image");
						// Empty item ids or URLs are skipped here, and downloadProductImage also
						// skips blank URLs.
						if (!"".equals(itemId) && !"".equals(image)) {
							downloadProductImage(itemId, UPC, image,
									strProductImageFolder);
						}
					}
					resultSet.close();
					// Sends every update queued by the loop as one batch after all downloads
					// finish.
					updateItemIndex(casDatabaseUtil);
				}
			}

		} catch (Exception e) {
			// Errors are printed and swallowed, so callers never see the declared exception.
			e.printStackTrace();
		} finally {
			casDatabaseUtil.close();
		}
	}

	// This method removes all the files and sub directories from the directory
	void purgeDirectory(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				purgeDirectory(file);
			}

			file.delete();
		}
	}

	// Queues an image path update for the item image index
	private void addQueryInBatch(String imagePath, String itemId) {
		try {
			// Array order must match the update placeholders: image path, then item id.
			String[] updateArray = new String[] { imagePath, itemId };
			itemIndexUpdateList.add(updateArray);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateItemIndex(RCDatabaseUtil casDatabaseUtil)
			throws Exception {

		// If the update throws, the list is not cleared and the queued rows stay for the next
		// flush.
		casDatabaseUtil.update(itemIndexUpdateQuery, itemIndexUpdateList);
		itemIndexUpdateList.clear();
	}

	public void initiateQPImageDownload(RCDatabaseUtil casDatabaseUtil)
			throws Exception {
		// First stage collects quick-pick ids; each id then yields one venue and store pair, which
		// narrows the detail query whose rows become QPItems for download.
		String quickPickIdFetch = "SELECT DISTINCT quick_pick_id FROM quickpick_detail WHERE image_url != '' ";
		ArrayList qpIdList = new ArrayList();
		ArrayList qpImageList = new ArrayList();
		String queryFetchVenueAndStoreId = null;
		String queryToFetchQpImage = "";

		QPItem qpItem = null;
		try {
			// fire a query
			ResultSet rs = casDatabaseUtil.fetch(quickPickIdFetch);
			// Iterate through query result and add to qpIdList
			while (rs.next()) {
				qpIdList.add(rs.getInt(1));
			}
			rs.close();
			casDatabaseUtil.close();

			for (int i = 0; i < qpIdList.size(); i++) {

				// Get Venue and Store Id.. So that we can be passed in the where clause
				queryFetchVenueAndStoreId = "SELECT DISTINCT qp.venueid,qp.storeid FROM quick_pick qp,quickpick_detail qpd WHERE qpd.quick_pick_id ="
						+ qpIdList.get(i)
						+ " AND qpd.image_url IS NOT NULL  LIMIT 1";

				// LIMIT 1 means at most one venue and store pair is used for each quick-pick id.
				ResultSet venueRs = casDatabaseUtil.fetch(queryFetchVenueAndStoreId);

				while (venueRs.next()) {
					int venueId = venueRs.getInt(1);
					int storeId = venueRs.getInt(2);

					// The quick-pick id is matched against label_no, and the store and venue
					// values come from the lookup above.
					queryToFetchQpImage = "SELECT item_id,image_url,item_description,quicl_pick_detail_id,type,attribute_name,attribute_value FROM quickpick_detail WHERE label_no='"
							+ qpIdList.get(i)
							+ "'AND (store_id="
							+ storeId
							+ " AND venueID=" + venueId + ")";

					if (queryToFetchQpImage != null
							&& queryToFetchQpImage.trim().length() > 0) {
						rs = casDatabaseUtil.fetch(queryToFetchQpImage);
						while (rs.next()) {
							qpItem = new QPItem();
							qpItem.setItemId(rs.getString("item_id"));
							qpItem.setImage_url(rs.getString("image_url"));
							qpItem.setItem_description(rs.getString("item_description"));

							qpItem.setQuicl_pick_detail_id(rs.getString("quicl_pick_detail_id"));
							qpItem.setType(rs.getString("type"));
							qpItem.setAttribute_name(rs.getString("attribute_name"));
							qpItem.setAttribute_value(rs.getString("attribute_value"));
							qpImageList.add(qpItem);
						}
					}
				}
				venueRs.close();
				rs.close();
				casDatabaseUtil.close();
			}
			// Create qp directory
			File qpDirectory = new File(System.getProperty("user.dir")+ "/images/qp");
			if (!qpDirectory.exists()) {
				qpDirectory.mkdirs();
			}
			
			// Download All the Images
			if (qpImageList != null && qpImageList.size() > 0) {
				Iterator iterator = qpImageList.iterator();
				while (iterator.hasNext()) {
					// Each image is wrapped on its own, so one failed URL does not stop the
					// others.
					try {
						qpItem = (QPItem) iterator.next();
						downloadProductImage(qpItem.getItemId(), "",
								qpItem.getImage_url(),
								qpDirectory.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// End For Downloading Images
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			casDatabaseUtil.close();
		}
	}

	@Override
	public void initiateNewItemImageDownload(String itemId, DBConfiguration dbConfiguration)
			throws Exception {
		RCDatabaseUtil casDatabaseUtil = new RCDatabaseUtil(dbConfiguration);

		// The id is escaped before it is placed inside the quoted literal; LIMIT 1 caps the work
		// at one row.
		String itemImageQuery = "select ItemID,UPC,Image from item WHERE Image IS NOT NULL and ItemID ='"
				+ escapeSqlValue(itemId) + "' LIMIT 1";
		String strProductImageFolder = System.getProperty("user.dir") + "/"
				+ PRODUCT_IMAGE;
		if (null != itemImageQuery && !"".equals(itemImageQuery)) {
			try {
				ResultSet rs = casDatabaseUtil.fetch(itemImageQuery);
				while (rs.next()) {
					try {
						String itemid = rs.getString("ItemID");
						String UPC = rs.getString("UPC");
						String imageUrl = rs.getString("Image");
						
						if (!"".equals(itemid) && !"".equals(imageUrl)) {
							downloadProductImage(itemid, UPC,
									imageUrl, strProductImageFolder);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				rs.close();
				// Flushes the index row queued by the single download, along with any rows still
				// pending from earlier calls.
				updateItemIndex(casDatabaseUtil);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				casDatabaseUtil.close();
			}
		}
	}

	@Override
	public String fetchImagePathFromIndex(String itemId,
			DBConfiguration dbConfiguration) throws Exception {
		RCDatabaseUtil casDatabaseUtil = new RCDatabaseUtil(dbConfiguration);

		// Returns "" when no row matches; only SQLException is caught, so other errors propagate
		// after the finally block closes the connection.
		String sql = "SELECT ImagePath FROM `Item_Image_index` WHERE ItemID = '"
				+ escapeSqlValue(itemId) + "' AND ImagePath IS NOT NULL LIMIT 1;";
		String imagePath = "";
		try {
			ResultSet resultSet = casDatabaseUtil.fetch(sql);

			while (resultSet.next()) {
				imagePath = resultSet.getString("ImagePath");
			}
			resultSet.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			casDatabaseUtil.close();
		}

		return imagePath;
	}

	// Escapes a value for use inside a single quoted SQL literal
	private static String escapeSqlValue(String value) {
		// A null id stays null, and string concatenation then puts the text null between the
		// quotes.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled and single quotes doubled, so O'Brien\x becomes O''Brien\\x.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
