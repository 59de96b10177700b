package kd.bos.formula.platform.engine;

/**
 * Stand-in for the host platform's formula error.
 */
public class RunFormulaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RunFormulaException(String message, Throwable cause) {
        super(message, cause);
    }
}
