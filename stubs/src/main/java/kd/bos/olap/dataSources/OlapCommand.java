package kd.bos.olap.dataSources;

import kd.bos.olap.metadata.StringMetadataBuilder;

/**
 * Stand-in for the OLAP server's command: runs a select on the cube of an open connection.
 */
public class OlapCommand {

    private final OlapConnection connection;
    private final SelectCommandInfo commandInfo;

    public OlapCommand(OlapConnection connection, SelectCommandInfo commandInfo) {
        this.connection = connection;
        this.commandInfo = commandInfo;
    }

    /** The rows of the select; members come as their number text, the only form the stand-in keeps. */
    public OlapDataReader executeReader(StringMetadataBuilder metadataBuilder) {
        int fieldCount = commandInfo.getDimensions().size()
                + (commandInfo instanceof DistinctSelectCommandInfo ? 0 : commandInfo.getMeasures().size());
        return new OlapDataReader(connection.getCube().select(commandInfo).iterator(), fieldCount);
    }
}
