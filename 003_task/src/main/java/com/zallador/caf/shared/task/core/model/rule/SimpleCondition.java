package com.zallador.caf.shared.task.core.model.rule;

/**
 * Holds one comparison condition: field, operator, value, the overall expression and their display
 * texts. It is stored as seven delimiter-joined parts.
 */
public class SimpleCondition {

    /**
     * Delimiter.
     */
    private static final String DELIMITER = "~";
    /**
     * Left operand (field) expression.
     */
    private String fieldExpr;
    /**
     * Operator.
     */
    private String operator;
    /**
     * Right operand (value) expression.
     */
    private String valueExpr;
    /**
     * Overall conditional expression.
     */
    private String expression;
    /**
     * Display text.
     */
    private String displayText;
    /**
     * Display text for left operand.
     */
    private String fieldDisplayText;
    /**
     * Display text for right operand.
     */
    private String valueDisplayText;

    /**
     * The overall expression and its display text are not set here, so they stay null and are
     * written as "null" by toString.
     */
    public SimpleCondition() {
        this.setFieldExpr("");
        this.setFieldDisplayText("");
        this.setOperator("==");
        this.setValueExpr("");
        this.setValueDisplayText("");
    }

    /**
     * Getter for expression.
     *
     * @return Expression.
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Setter for expression.
     *
     * @param expression Expression.
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Getter for display text.
     *
     * @return Display text
     */
    public String getDisplayText() {
        return displayText;
    }

    /**
     * Setter for display text.
     *
     * @param displayText Display text.
     */
    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * Getter for left operand (field) expression.
     *
     * @return Left operand (field) expression.
     */
    public String getFieldExpr() {
        return fieldExpr;
    }

    /**
     * Setter for left operand (field) expression.
     *
     * @param fieldExpr Left operand (field) expression.
     */
    public void setFieldExpr(String fieldExpr) {
        this.fieldExpr = fieldExpr;
    }

    /**
     * Getter for operator.
     *
     * @return Operator.
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Setter for operator.
     *
     * @param operator Operator.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Getter for right operand (value) expression.
     *
     * @return Right operand (value) expression.
     */
    public String getValueExpr() {
        return valueExpr;
    }

    /**
     * Setter for right operand (value) expression.
     *
     * @param valueExpr Right operand (value) expression.
     */
    public void setValueExpr(String valueExpr) {
        this.valueExpr = valueExpr;
    }

    /**
     * Getter for left operand (field) display text.
     *
     * @return Left operand (field) display text.
     */
    public String getFieldDisplayText() {
        return fieldDisplayText;
    }

    /**
     * Setter for left operand (field) display text.
     *
     * @param fieldDisplayText Left operand (field) display text.
     */
    public void setFieldDisplayText(String fieldDisplayText) {
        this.fieldDisplayText = fieldDisplayText;
    }

    /**
     * Getter for right operand (value) display text.
     *
     * @return Right operand (value) display text.
     */
    public String getValueDisplayText() {
        return valueDisplayText;
    }

    /**
     * Setter for right operand (value) display text.
     *
     * @param valueDisplayText Right operand (value) display text.
     */
    public void setValueDisplayText(String valueDisplayText) {
        this.valueDisplayText = valueDisplayText;
    }

    @Override
    public String toString() {
        // The order of the parts here must match the token indexes read in fromString.
        return expression + DELIMITER + fieldExpr + DELIMITER + operator
                + DELIMITER + valueExpr + DELIMITER + displayText + DELIMITER
                + fieldDisplayText + DELIMITER + valueDisplayText;
    }

    public void fromString(String externalized) {
        // A limit of -1 keeps trailing empty tokens, so an empty last field still counts as a
        // token. Fields beyond the last token keep their current values. For example, "a~b~<" sets
        // only expression, field and operator.
        String[] tok = externalized.split(DELIMITER, -1);
        if (tok.length > 0) {
            expression = restore(tok[0]);
        }
        if (tok.length > 1) {
            fieldExpr = restore(tok[1]);
        }
        if (tok.length > 2) {
            operator = restore(tok[2]);
        }
        if (tok.length > 3) {
            valueExpr = restore(tok[3]);
        }
        if (tok.length > 4) {
            displayText = restore(tok[4]);
        }
        if (tok.length > 5) {
            fieldDisplayText = restore(tok[5]);
        }
        if (tok.length > 6) {
            valueDisplayText = restore(tok[6]);
        }
    }

    /**
     * Turns the literal text "null" back into null, undoing how string concatenation writes a null
     * field. A real value spelled "null" also comes back as null. SimpleAssignee uses this too.
     */
    static String restore(String part) {
        return "null".equals(part) ? null : part;
    }
}
