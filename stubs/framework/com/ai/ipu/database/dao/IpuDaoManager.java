// Stand-in for the IPU framework's DAO manager: builds a DAO over the JDBC connection that
// application.properties names <connName>.jdbc.url / .username / .password.
package com.ai.ipu.database.dao;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class IpuDaoManager {
	public static <T> T takeDao(Class<T> daoClass, String connName) throws Exception {
		Properties p = PropertiesLoaderUtils.loadAllProperties("application.properties");
		String prefix = connName + ".jdbc.";
		DataSource dataSource = new DriverManagerDataSource(p.getProperty(prefix + "url"),
				p.getProperty(prefix + "username"), p.getProperty(prefix + "password"));
		return daoClass.getConstructor(DataSource.class).newInstance(dataSource);
	}
}
