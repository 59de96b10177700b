package kd.data.disf.cache;

/**
 * Replacement of the data framework's cache modules: each application's region.
 */
public enum IDataCacheModule {
    FSA
}
