package kd.bos.olap.metadata;

/**
 * Stand-in for the OLAP server's metadata builder that reads dimension members as their number
 * text; the stand-in cubes keep members only in that form.
 */
public class StringMetadataBuilder {

    public static final StringMetadataBuilder INSTANCE = new StringMetadataBuilder();

    private StringMetadataBuilder() {
    }
}
