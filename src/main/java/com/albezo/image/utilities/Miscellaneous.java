package com.albezo.image.utilities;

import java.io.File;

public class Miscellaneous {

	private static final Miscellaneous instance = new Miscellaneous();

	public static Miscellaneous getInstance() {
		return instance;
	}

	// Creates the folder, parents included, and returns whether it did
	public boolean makeDirectory(String path) {
		return new File(path).mkdirs();
	}
}
