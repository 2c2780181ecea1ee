package rpc;

import java.util.List;

import query.QueryInfo;

/**
 * Reads the common request options from the arguments, so subclasses only say where the
 * arguments come from and where the answer goes.
 */
public abstract class ControllerContainer implements Request {
    @Override
    public QueryInfo getQuery() {
        if (!hasArgument("sql"))
            return null;
        String sql = getArgument("sql");
        List<Object> arguments = getArgument("arguments");
        return new QueryInfo(sql, arguments);
    }

    @Override
    public boolean isNotification() {
        return Boolean.TRUE.equals(getArgument("notification"));
    }

    @Override
    public Integer getPriority() {
        return getArgument("priority");
    }

    @Override
    public boolean isRetryable() {
        return Boolean.TRUE.equals(getArgument("retryable"));
    }

    @Override
    public Boolean isCached() {
        return getArgument("cached");
    }
}
