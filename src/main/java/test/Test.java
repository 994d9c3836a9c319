/*
 * Scratch entry point that extracts an item id from a sample insert statement and from a sample
 * update statement by index arithmetic, prints both, and then empties one directory.
 */
package test;

import java.io.File;

public class Test {

	public static void main(String[] args) throws Exception {
		
		String s = "insert into item(itemid, upc, name,unitofmeasure,costprice,sellingprice, departmentid, categoryid, subcategoryid, taxid, typeid, royaltylevel,  status, suppliername, reorderlevel, reorderquantity, minimumlevel, maximumlevel, discountid,styleid,sizeid,colorid, TaxInc, masterSKU, BrandID, SeasonID, exp_itm_dtls, serializationlevel,Image,NoDiscountFlag) values ( '1sdffsdffdfsdfsdfdfsddssdfsdsdsdfsdfdfdssdd','AG12','AG12','null','0','44','1','1','1',null,'1',null,'Active','zzz999',null,null,null,null,null,null, null, null, null,null,null,null,null,0,'https://storage.googleapis.com/pimages/104260-AG12.jpg', 0 )";
		
		// The last "(" opens the values list; adding 3 skips "( '", and the id runs to the next
		// quote, giving the first quoted value.
		String itemId = s.substring(s.lastIndexOf("(")+3, s.indexOf("'", s.lastIndexOf("(")+3));
		System.out.println(itemId);
		
		String u = "update item set upc='ItemProdutNew12',name='ItemProdutNew12',unitofmeasure=null,costprice='0.0',sellingprice='44',departmentid='1',categoryid='1',subcategoryid='1',taxid='1',typeid='1',royaltylevel=null,status='Active',suppliername='zzz999',reorderlevel=null,reorderquantity=null,minimumlevel=null,maximumlevel=null,discountid=null,styleid=null,sizeid=null,colorid=null,TaxInc = null,MasterSKU = null,BrandID = null,SeasonID = null,exp_itm_dtls = null,SizebrickItemId = null,serializationlevel = 0,NoDiscountFlag = 0,Image = 'https://storage.googleapis.com/pimages/104260-ItemProdutNew12.png' where itemid='ItemProdutNew12'";
		// Adding 8 skips "itemid='", and the id ends at the final quote, giving "ItemProdutNew12".
		String itemIde = u.substring(u.lastIndexOf("itemid")+8, u.lastIndexOf("'"));
		System.out.println(itemIde);
		
		
		purgeDirectory(new File("E:\\Jordan\\POS-Sw\\POS Trunk\\images\\qp\\"));
		
	}
	/**
	 * Deletes only the direct entries of the directory, and File.delete fails quietly on non-empty
	 * subdirectories; a non-directory argument does nothing.
	 */
	static void purgeDirectory(File file) {
        try {
        	if (file.isDirectory()) {
        		String[] myFiles;    
        		myFiles = file.list(); 
        		// if any file presents then delete them from the folder
				for (int i = 0; i < myFiles.length; i++) { 
					File myFile = new File(file, myFiles[i]); 
			        myFile.delete(); 
				} 	
        	}
        }
        catch(Exception ex)	{
        	// Any exception during listing or deletion is reported with this fixed message.
        	System.out.println("Quickpick Directory Not Found");
        }
    }

}
