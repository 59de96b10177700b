package kd.bos.olap.dataSources;

/**
 * Replacement of the OLAP server's distinct select: the distinct member tuples of its dimensions,
 * without measures.
 */
public class DistinctSelectCommandInfo extends SelectCommandInfo {

    private static final long serialVersionUID = 1L;
}
