/*
 * Reads and writes application records and their versions through named-parameter JDBC on the
 * given DataSource, mapping rows to AppInfo and AppVersionInfo by matching column names to bean
 * properties. Queries look up apps by name or type clashes, by whichever filter fields are set, or
 * by record id. Inserts return the generated id, and updates leave null fields untouched. Version
 * queries join each version row to its app so the result carries the app's appId.
 */
package com.ai.ipu.server.dao;

import com.ai.ipu.server.model.responsebean.AppInfo;
import com.ai.ipu.server.model.responsebean.AppVersionInfo;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class AppInfoDao {
	/**
	 * The join on app_rec_id gives each version row the owning app's app_id, which AppVersionInfo
	 * maps; getAppIdAndVersion appends one more condition to this base.
	 */
	private static final String VERSION_SQL = "select v.*, a.app_id from app_version v join app_info a"
			+ " on a.app_rec_id = v.app_rec_id where v.app_rec_id = :appRecId";

	private final NamedParameterJdbcTemplate jdbc;
	private final BeanPropertyRowMapper<AppInfo> appMapper = new BeanPropertyRowMapper<>(AppInfo.class);
	private final BeanPropertyRowMapper<AppVersionInfo> versionMapper = new BeanPropertyRowMapper<>(AppVersionInfo.class);

	public AppInfoDao(DataSource dataSource) {
		jdbc = new NamedParameterJdbcTemplate(dataSource);
	}

	/** 名称或类型相同的应用，excludeRecId 不为空时排除该记录 */
	public List<AppInfo> checkAppExist(String appName, String appType, Long excludeRecId) {
		String sql = "select * from app_info where (app_name = :appName or app_type = :appType)";
		// With a null excludeRecId the clause is left out and the bound value goes unused; passing
		// an id skips that record, so an edited app does not clash with itself.
		if (excludeRecId != null) {
			sql += " and app_rec_id <> :excludeRecId";
		}
		return jdbc.query(sql, new MapSqlParameterSource("appName", appName).addValue("appType", appType)
				.addValue("excludeRecId", excludeRecId), appMapper);
	}

	/** 按已设置的字段过滤应用 */
	public List<AppInfo> getAppInfoList(AppInfo filter) {
		BeanPropertySqlParameterSource params = new BeanPropertySqlParameterSource(filter);
		StringBuilder sql = new StringBuilder("select * from app_info where 1 = 1");
		for (String field : new String[] {"appRecId", "appId", "appName", "appType", "status"}) {
			if (params.getValue(field) != null) {
				// Each camelCase property becomes a snake_case column, e.g. appRecId turns into
				// app_rec_id, and only non-null properties add a condition, so an empty filter
				// lists all apps.
				sql.append(" and ").append(field.replaceAll("([A-Z])", "_$1").toLowerCase()).append(" = :").append(field);
			}
		}
		return jdbc.query(sql.append(" order by app_rec_id").toString(), params, appMapper);
	}

	public AppInfo getAppInfoByAppRecId(Long appRecId) {
		List<AppInfo> list = jdbc.query("select * from app_info where app_rec_id = :appRecId",
				new MapSqlParameterSource("appRecId", appRecId), appMapper);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 新增应用，返回新记录id */
	public Long insertAppInfo(AppInfo appInfo) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbc.update("insert into app_info (app_id, app_key, app_name, app_type, status, create_user_id, create_time)"
				+ " values (:appId, :appKey, :appName, :appType, :status, :createUserId, :createTime)",
				new BeanPropertySqlParameterSource(appInfo), keyHolder, new String[] {"app_rec_id"});
		// The key is read from the app_rec_id column named above, which the database fills on
		// insert.
		return keyHolder.getKey().longValue();
	}

	/** 修改应用，为空的字段保持不变 */
	public int modifyAppInfo(AppInfo appInfo) {
		// coalesce keeps the stored column whenever the bean property is null, so callers can send
		// only the fields they change; the returned count is 0 when no row has that appRecId.
		return jdbc.update("update app_info set app_id = coalesce(:appId, app_id), app_key = coalesce(:appKey, app_key),"
				+ " app_name = coalesce(:appName, app_name), app_type = coalesce(:appType, app_type),"
				+ " status = coalesce(:status, status) where app_rec_id = :appRecId", new BeanPropertySqlParameterSource(appInfo));
	}

	public List<AppVersionInfo> getAppVersionList(Integer appRecId) {
		return jdbc.query(VERSION_SQL, new MapSqlParameterSource("appRecId", appRecId), versionMapper);
	}

	public List<AppVersionInfo> getAppIdAndVersion(Long appRecId, Long appVersionId) {
		return jdbc.query(VERSION_SQL + " and v.app_version_id = :appVersionId",
				new MapSqlParameterSource("appRecId", appRecId).addValue("appVersionId", appVersionId), versionMapper);
	}
}
