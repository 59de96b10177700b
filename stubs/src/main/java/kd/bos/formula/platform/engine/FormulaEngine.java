/*
 * Evaluates a formula with EvalEx at DECIMAL128 precision, failing with RunFormulaException on
 * unknown or null variables and on evaluation errors.
 */
package kd.bos.formula.platform.engine;

import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;

/**
 * Stand-in for the host platform's formula engine, handing on to EvalEx: the variables are the
 * map's numbers as BigDecimal, and the result is a BigDecimal.
 */
public class FormulaEngine {

    private FormulaEngine() {
    }

    public static Object runFormula(String formula, Map<String, ? extends Object> variables) {
        Expression expression = new Expression(formula, MathContext.DECIMAL128);
        try {
            for (String name : expression.getUsedVariables()) {
                if (!variables.containsKey(name)) {
                    throw new RunFormulaException("Unknown variable " + name + " in " + formula, null);
                }
                Object value = variables.get(name);
                if (value == null) {
                    throw new RunFormulaException("Variable " + name + " is null in " + formula, null);
                }
                expression.setVariable(name, value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString()));
            }
            return expression.eval(false);
        } catch (Expression.ExpressionException | ArithmeticException | NumberFormatException e) {
            throw new RunFormulaException(e.getMessage() + " in " + formula, e);
        }
    }
}
