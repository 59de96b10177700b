package kd.data.disf.stream.datablock;

/**
 * Replacement of the data framework's stream data block: one item handed to a pipe's consumer.
 */
public interface IAsyncStreamDataBlock<T> {

    T getData();
}
