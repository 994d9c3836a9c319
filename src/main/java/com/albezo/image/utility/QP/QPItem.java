/*
 * Holds the values of one quick pick detail row, each as a String that stays null until set. Only
 * the item id and the image URL have getters, so the other fields can be written but not read back
 * through this class.
 */
package com.albezo.image.utility.QP;

// One quickpick_detail row
public class QPItem {

	private String itemId;

	private String image_url;

	private String item_description;

	private String quicl_pick_detail_id;

	private String type;

	private String attribute_name;

	private String attribute_value;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setItem_description(String item_description) {
		this.item_description = item_description;
	}

	public void setQuicl_pick_detail_id(String quicl_pick_detail_id) {
		this.quicl_pick_detail_id = quicl_pick_detail_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAttribute_name(String attribute_name) {
		this.attribute_name = attribute_name;
	}

	public void setAttribute_value(String attribute_value) {
		this.attribute_value = attribute_value;
	}
}
