package kd.bos.olap.dataSources;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the OLAP server's connection: the connect serial names the cube catalog after
 * "Initial Catalog=" among its ";"-separated parts; opening it finds the cube loaded under that
 * catalog (see OlapCube.load).
 */
public class OlapConnection {

    private static final String CATALOG_KEY = "Initial Catalog=";

    private final String cubeCatalog;
    private String userName;
    private String password;
    private OlapCube cube;

    public OlapConnection(String connectSerial) {
        String catalog = null;
        for (String part : connectSerial.split(";")) {
            if (part.trim().startsWith(CATALOG_KEY)) {
                catalog = part.trim().substring(CATALOG_KEY.length());
            }
        }
        this.cubeCatalog = catalog;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void Open() {
        this.cube = OlapCube.get(cubeCatalog);
    }

    public void Close() {
        this.cube = null;
    }

    OlapCube getCube() {
        if (cube == null) {
            throw new KDBizException(String.format("The OLAP connection to %s for user %s is not open", cubeCatalog, userName));
        }
        return cube;
    }
}
