/*
 * Contract for an incoming call: its arguments, method name, optional query, flags, and, through
 * Responder, its reply.
 */
package rpc;

import query.QueryInfo;

public interface Request extends Responder {
    <T> T getArgument(String arg);

    QueryInfo getQuery();

    boolean isNotification();

    Integer getPriority();

    boolean isRetryable();

    String getMethod();

    boolean hasArgument(String name);

    Boolean isCached();

}
