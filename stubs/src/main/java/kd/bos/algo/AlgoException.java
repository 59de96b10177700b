package kd.bos.algo;

/**
 * Stand-in for the host platform's data set error.
 */
public class AlgoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AlgoException(String message) {
        super(message);
    }
}
