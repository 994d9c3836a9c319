/*
 * Exercises ImageUtilityServiceImpl against a live database. Each test empties the four tables and
 * points user.dir at a fresh temporary folder. It then seeds rows through its own connection and
 * runs one service job. Finally it checks the files written under that folder, the
 * Item_Image_index rows and the number of open connections.
 */
package com.albezo.image.utility.serverImpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.albezo.image.utility.db.DBConfiguration;
import com.albezo.image.utility.service.ImageUtilityService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs against the MariaDB database that the README sets up, with db.url, db.user and db.password
class ImageUtilityServiceImplTest {

	static final DBConfiguration DB = new DBConfiguration(System.getProperty(
			"db.url", "jdbc:mariadb://localhost:3306/pos"), System.getProperty(
			"db.user", "pos"), System.getProperty("db.password", "pos"));

	@TempDir
	File dir;

	ImageUtilityService imageUtilityService = new ImageUtilityServiceImpl();

	Connection connection;

	@BeforeEach
	void emptyTablesAndWorkInTempDir() throws Exception {
		connection = DriverManager.getConnection(DB.getUrl(), DB.getUser(),
				DB.getPassword());
		// Deleting every row first keeps one test's rows from reaching the next, since all tests
		// share one database.
		for (String table : new String[] { "item", "Item_Image_index",
				"quick_pick", "quickpick_detail" }) {
			connection.createStatement().executeUpdate("delete from " + table);
		}
		// The asserts expect the service's folders under dir, so user.dir is set to it before each
		// run.
		System.setProperty("user.dir", dir.getPath());
	}

	@AfterEach
	void close() throws Exception {
		connection.close();
	}

	@Test
	void indexWritesQuickPickAndItemImagesAndSkipsTheFailingOnes()
			throws Exception {
		// The items cover four cases: I1 points at a real picture, I2 at a text file named .png,
		// I3 at an image with alpha and I4 at an empty URL; only I1 is expected to succeed.
		String picture = image("picture.png", BufferedImage.TYPE_INT_RGB);
		File text = new File(dir, "text.png");
		Files.writeString(text.toPath(), "not an image");
		insert("insert into quick_pick values (?, ?)", 1, 2);
		insert("insert into quickpick_detail (quick_pick_id, label_no, store_id, venueID, item_id, image_url) values (?, ?, ?, ?, ?, ?)",
				7, "7", 2, 1, "QP1", picture);
		insertItem("I1", "111", picture);
		insertItem("I2", "222", text.toURI().toString());
		insertItem("I3", "333", image("alpha.png", BufferedImage.TYPE_INT_ARGB));
		insertItem("I4", "444", "");

		imageUtilityService.indexItemImage(DB);

		// The quick pick image is expected at 100 by 80 and the item image at 160 by 160, both
		// from 300 by 200 sources.
		assertSize(100, 80, new File(dir, "images/qp/QP1.jpg"));
		assertSize(160, 160, new File(dir, "Product-images/item111_small.png"));
		// The folder holding only item111's file shows that the failing items leave no partial
		// files behind.
		assertArrayEquals(new String[] { "item111_small.png" }, new File(dir,
				"Product-images").list());
		// A success stores the full path with flag Y; each failure leaves the path null and the
		// flag N.
		assertEquals(dir + "/Product-images/item111_small.png Y", indexed("I1"));
		assertEquals("null N", indexed("I2"));
		assertEquals("null N", indexed("I3"));
		assertEquals("null N", indexed("I4"));
		// A count of one, the test's own connection, means the service closed every connection it
		// opened.
		assertEquals(1, openConnections());
	}

	@Test
	void downloadFetchesAnIndexedItemAgain() throws Exception {
		insert("insert into item values (?, ?, ?)", "I1", "111",
				image("picture.jpg", BufferedImage.TYPE_INT_RGB));
		// I1 is already indexed with flag Y, so this checks that a download replaces the old path.
		insert("insert into Item_Image_index values (?, ?, ?)", "I1", "old.png", "Y");
		// Product-images is made by an earlier index run
		new File(dir, "Product-images").mkdir();

		imageUtilityService.initiateNewItemImageDownload("I1", DB);

		assertSize(160, 160, new File(dir, "Product-images/item111_small.png"));
		assertEquals(dir + "/Product-images/item111_small.png Y", indexed("I1"));
		assertEquals(1, openConnections());

		// A second download on the same service sends only its own item's path
		insert("update Item_Image_index set ImagePath = ? where ItemID = ?", "moved.png", "I1");
		insert("insert into item values (?, ?, ?)", "I2", "222",
				image("second.png", BufferedImage.TYPE_INT_RGB));
		insert("insert into Item_Image_index (ItemID) values (?)", "I2");
		imageUtilityService.initiateNewItemImageDownload("I2", DB);

		assertEquals(dir + "/Product-images/item222_small.png Y", indexed("I2"));
		// I1 keeping moved.png shows that the second download wrote only I2's row.
		assertEquals("moved.png Y", indexed("I1"));
	}

	@Test
	void pathComesFromTheIndexAndIsEmptyForAnUnknownItem() throws Exception {
		// The apostrophe in the id checks that the lookup still finds the row; an unknown id gives
		// the empty string rather than null.
		insert("insert into Item_Image_index values (?, ?, ?)", "O'Brien", "/p/o.png", "Y");

		assertEquals("/p/o.png", imageUtilityService.fetchImagePathFromIndex("O'Brien", DB));
		assertEquals("", imageUtilityService.fetchImagePathFromIndex("unknown", DB));
		assertEquals(1, openConnections());
	}

	/**
	 * Writes a blank 300 by 200 image in PNG format whatever the file's extension, so picture.jpg
	 * holds PNG data, and returns its file URI for use as an image URL.
	 */
	private String image(String name, int type) throws Exception {
		File file = new File(dir, name);
		ImageIO.write(new BufferedImage(300, 200, type), "png", file);
		return file.toURI().toString();
	}

	/**
	 * Each item also gets an index row holding only its id, which the job is then expected to fill
	 * in.
	 */
	private void insertItem(String itemId, String upc, String image)
			throws Exception {
		insert("insert into item values (?, ?, ?)", itemId, upc, image);
		insert("insert into Item_Image_index (ItemID) values (?)", itemId);
	}

	private void insert(String sql, Object... values) throws Exception {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		statement.executeUpdate();
	}

	private String indexed(String itemId) throws Exception {
		PreparedStatement statement = connection.prepareStatement(
				"select ImagePath, IndexFlag from Item_Image_index where ItemID = ?");
		statement.setString(1, itemId);
		ResultSet resultSet = statement.executeQuery();
		// Assumes the row exists, since reading a column with no current row throws; null columns
		// come back as the text null, giving strings such as null N.
		resultSet.next();
		return resultSet.getString(1) + " " + resultSet.getString(2);
	}

	// Counts this user's connections, the test's own included
	private int openConnections() throws Exception {
		PreparedStatement statement = connection.prepareStatement(
				"select count(*) from information_schema.processlist where user = ?");
		statement.setString(1, DB.getUser());
		ResultSet resultSet = statement.executeQuery();
		resultSet.next();
		return resultSet.getInt(1);
	}

	private static void assertSize(int width, int height, File file)
			throws Exception {
		BufferedImage image = ImageIO.read(file);
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
	}
}
