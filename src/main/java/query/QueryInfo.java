package query;

import java.util.List;

/**
 * An SQL statement and its positional arguments, as a request carries them.
 */
public class QueryInfo {
    private final String sql;
    private final List<Object> arguments;

    public QueryInfo(String sql, List<Object> arguments) {
        this.sql = sql;
        this.arguments = arguments;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getArguments() {
        return arguments;
    }
}
