-- The tables and columns that the image utility service reads and writes
CREATE TABLE IF NOT EXISTS item (
	ItemID VARCHAR(64) NOT NULL PRIMARY KEY,
	UPC VARCHAR(64),
	Image VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS Item_Image_index (
	ItemID VARCHAR(64) NOT NULL PRIMARY KEY,
	ImagePath VARCHAR(1024),
	IndexFlag CHAR(1) NOT NULL DEFAULT 'N'
);

CREATE TABLE IF NOT EXISTS quick_pick (
	venueid INT,
	storeid INT
);

CREATE TABLE IF NOT EXISTS quickpick_detail (
	quick_pick_id INT,
	label_no VARCHAR(64),
	store_id INT,
	venueID INT,
	item_id VARCHAR(64),
	image_url VARCHAR(1024),
	item_description VARCHAR(255),
	quicl_pick_detail_id VARCHAR(64),
	type VARCHAR(64),
	attribute_name VARCHAR(255),
	attribute_value VARCHAR(255)
);
