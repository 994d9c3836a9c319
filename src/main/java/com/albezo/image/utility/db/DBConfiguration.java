package com.albezo.image.utility.db;

// The JDBC URL, user name and password of the POS database
public class DBConfiguration {

	private String url;

	private String user;

	private String password;

	public DBConfiguration(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
