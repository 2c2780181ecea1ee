/*
 * Turns a request's QueryInfo into a map with "sql" and "arguments" entries, returning null when
 * the request has no query.
 */
package rpc;

import java.util.HashMap;
import java.util.Map;

import query.QueryInfo;

public class QueryMapper {
    public static Map<String, Object> toQueryMap(Request request) {
        QueryInfo i = request.getQuery();
        Map<String, Object> query = null;
        if (i != null) {
            query = new HashMap<>();
            query.put("sql", i.getSql());
            query.put("arguments", i.getArguments());
        }
        return query;
    }
}
