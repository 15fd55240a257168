package com.torrorex.mybatis;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.torrorex.Conv;
import com.torrorex.platform.JsonWapper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class Sql {
    private static final Logger log = LoggerFactory.getLogger(Sql.class);
    public static final String YVANUI_FILTER = "__YV_FILTER__";
    public static final String YVANUI_SORT = "__YV_SORT__";

    static HttpServletRequest currentRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    public static String filter(String sql, String field) {
        HttpServletRequest req = currentRequest();
        Map<String, Object> filterModel = (Map<String, Object>) req.getAttribute(YVANUI_FILTER);
        JsonWapper jwFilter = new JsonWapper(filterModel);
        String dbType = DataSourceHelper.getDbType();
        String filterType = jwFilter.asStr(field, "filterType");
        if (Strings.isNullOrEmpty(filterType)) return "";
        switch (filterType) {
            case "text": {
                String filter = jwFilter.asStr(field, "filter");
                if (Strings.isNullOrEmpty(filter)) return "";
                String type = jwFilter.asStr(field, "type");
                switch (type) {
                    case "startsWith":
                        if ("oracle".equalsIgnoreCase(dbType)) {
                            return sql + " like '" + replaceParamLike(dbType, filter) + "%'ESCAPE '\\'";
                        } else {
                            return sql + " like '" + replaceParamLike(dbType, filter) + "%'";
                        }
                    case "contains":
                        if ("oracle".equalsIgnoreCase(dbType)) {
                            return sql + " like '%" + replaceParamLike(dbType, filter) + "%'ESCAPE '\\'";
                        } else {
                            return sql + " like '%" + replaceParamLike(dbType, filter) + "%'";
                        }
                    case "equals":
                        return sql + " = '" + replaceParam(dbType, filter) + "'";
                    default:
                        log.error("错误的过滤格式 text." + type);
                        return "";
                }
            }
            case "number": {
                if (!jwFilter.contains(field, "filter")) return "";
                int filter = jwFilter.asInt(field, "filter");
                String type = jwFilter.asStr(field, "type");
                switch (type) {
                    case "equals":
                        return sql + " = " + filter;
                    case "notEqual":
                        return sql + " != " + filter;
                    case "lessThan":
                        return sql + " < " + filter;
                    case "lessThanOrEqual":
                        return sql + " <= " + filter;
                    case "greaterThan":
                        return sql + " > " + filter;
                    case "greaterThanOrEqual":
                        return sql + " >= " + filter;
                    case "inRange":
                        int filterTo = jwFilter.asInt(field, "filterTo");
                        int min = filterTo > filter ? filter : filterTo;
                        int max = filterTo > filter ? filterTo : filter;
                        return sql + " BETWEEN " + min + " AND " + max;
                    default:
                        log.error("错误的过滤格式 number." + type);
                        return "";
                }
            }
            case "date": {
                String type = jwFilter.asStr(field, "type");
                String dateTo = jwFilter.asStr(field, "dateTo");
                String dateFrom = jwFilter.asStr(field, "dateFrom");
                if (Strings.isNullOrEmpty(dateTo) || Strings.isNullOrEmpty(dateFrom)) {
                    return "";
                }
                switch (type) {
                    case "inRange":
                        if ("oracle".equalsIgnoreCase(dbType)) {
                            int cp = dateTo.compareTo(dateFrom);
                            String min = cp > 0 ? dateFrom : dateTo;
                            String max = cp > 0 ? dateTo : dateFrom;
                            return sql + " BETWEEN to_date('" + replaceParam(dbType, min) + " 00:00:00','yyyy-mm-dd HH24:MI:SS') AND to_date('" + replaceParam(dbType, max) + " 23:59:59','yyyy-mm-dd HH24:MI:SS')";
                        } else {
                            int cp = dateTo.compareTo(dateFrom);
                            String min = cp > 0 ? dateFrom : dateTo;
                            String max = cp > 0 ? dateTo : dateFrom;
                            return sql + " BETWEEN '" + replaceParam(dbType, min) + "' AND {ts '" + replaceParam(dbType, max) + " 23:59:59'}";
                        }
                    default:
                        log.error("错误的过滤格式 date." + type);
                        return "";
                }
            }
            case "set": {
                Object filterRaw = jwFilter.get(field, "filter");
                if (filterRaw instanceof List) {
                    List<Map<String, Object>> filter_list = (List<Map<String, Object>>) filterRaw;
                    Set<String> ids = Sets.newHashSet();
                    for (Map<String, Object> item : filter_list) {
                        String id = Conv.NS(item.get("id"));
                        if (!Strings.isNullOrEmpty(id)) {
                            ids.add(id);
                        }
                    }
                    if (ids.isEmpty()) return "";
                    String sp = "";
                    StringBuilder sb = new StringBuilder();
                    for (String id : ids) {
                        sb.append(sp).append("'").append(replaceParam(dbType, id)).append("'");
                        sp = ",";
                    }
                    return sql + " in (" + sb.toString() + ")";
                } else {
                    log.error("错误的过滤格式 set." + Conv.NS(jwFilter.get(field, "filter")));
                    return "";
                }
            }
            default:
                log.error("错误的过滤格式 " + filterModel.toString());
                return "";
        }
    }

    public static String sort(boolean addKeyword, String defaultValue) {
        HttpServletRequest req = currentRequest();
        List<Map<String, Object>> orderByModel = (List<Map<String, Object>>) req.getAttribute(YVANUI_SORT);
        if (orderByModel != null && orderByModel.size() > 0) {
            StringBuilder sb = new StringBuilder();
            if (addKeyword) sb.append(" order by ");
            String sp = "";
            for (Map<String, Object> item : orderByModel) {
                String colId = String.valueOf(item.get("colId"));
                String direction = String.valueOf(item.get("sort"));
                //只允许字段名与 asc/desc
                if (!colId.matches("[A-Za-z0-9_.]+") || !direction.matches("(?i)asc|desc")) {
                    log.error("orderBy 发现SQL注入:" + colId + " " + direction);
                    return "";
                }
                sb.append(sp).append(colId).append(" ").append(direction);
                sp = ",";
            }
            if (sb.indexOf("'") >= 0) {
                log.error("orderBy 发现SQL注入:" + sb.toString());
                return "";
            }
            return sb.toString();
        } else {
            if (Strings.isNullOrEmpty(defaultValue)) {
                return "";
            } else {
                if (addKeyword) {
                    return " order by " + defaultValue;
                } else {
                    return defaultValue;
                }
            }
        }
    }

    public static String sort(String defaultValue) {
        return sort(true, defaultValue);
    }

    public static String sort() {
        return sort(true, "");
    }

    public static String replaceParam(String dbType, String value) {
        if (Strings.isNullOrEmpty(value)) {
            return "";
        }
        if ("oracle".equalsIgnoreCase(dbType)) {
            return value.replace("'", "''");
        } else {
            return value
                    .replace("\\", "\\\\")
                    .replace("\u0000", "\\0")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
                    .replace("'", "''");
        }
    }

    public static String replaceParamLike(String dbType, String value) {
        return replaceParam(dbType, value).replace("_", "\\_").replace("%", "\\%");
    }
}
