package com.albezo.image.utility.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RCDatabaseUtil {

	private DBConfiguration dbConfiguration;

	private Connection connection;

	public RCDatabaseUtil(DBConfiguration dbConfiguration) {
		this.dbConfiguration = dbConfiguration;
	}

	// Opens a connection when there is none or the last one was closed
	private Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(dbConfiguration.getUrl(),
					dbConfiguration.getUser(), dbConfiguration.getPassword());
		}
		return connection;
	}

	public ResultSet fetch(String sql) throws SQLException {
		return getConnection().createStatement().executeQuery(sql);
	}

	/**
	 * Each row is a String[] whose values bind to the ?s in order. All rows go to the database as
	 * one batch.
	 */
	public void update(String sql, ArrayList rows) throws SQLException {
		PreparedStatement statement = getConnection().prepareStatement(sql);
		try {
			for (Object row : rows) {
				String[] values = (String[]) row;
				for (int i = 0; i < values.length; i++) {
					statement.setString(i + 1, values[i]);
				}
				statement.addBatch();
			}
			statement.executeBatch();
		} finally {
			statement.close();
		}
	}

	public void close() throws SQLException {
		if (connection != null) {
			connection.close();
		}
	}
}
