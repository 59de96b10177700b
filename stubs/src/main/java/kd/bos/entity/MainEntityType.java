package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host platform's main entity type: a type with its own table, application and
 * database route.
 */
public class MainEntityType extends DynamicObjectType {

    private final String appId;
    private final String dbRouteKey;
    private final LocaleString displayName;

    public MainEntityType(String name, String alias, String appId, String dbRouteKey, String displayName) {
        super(name, alias);
        this.appId = appId;
        this.dbRouteKey = dbRouteKey;
        this.displayName = new LocaleString(displayName);
    }

    public String getAppId() {
        return appId;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
