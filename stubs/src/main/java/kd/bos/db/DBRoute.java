package kd.bos.db;

import java.io.Serializable;

/**
 * Stand-in for the host platform's database route. The stand-in has one database, so every route
 * leads to it.
 */
public class DBRoute implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
