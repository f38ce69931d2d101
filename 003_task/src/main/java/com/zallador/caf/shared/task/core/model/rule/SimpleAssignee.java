package com.zallador.caf.shared.task.core.model.rule;

import com.talrero.caf.common.ListTools;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Class SimpleAssignee represents a simple resolved assignee. The assignee has
 * the type and expressions and other utilities to generate.
 *
 */
public class SimpleAssignee {

    /**
     * Delimiter
     */
    private static final String DELIMITER = "~";
    /**
     * Assignee Type
     */
    private String type;
    /**
     * Expression
     */
    private String expression;
    /**
     * Display Text
     */
    private String displayText;
    /**
     * Attributes
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * Constructor for SimpleAssignee class
     *
     */
    public SimpleAssignee() {
        // Gives an empty expression and the custom type; display text starts null.
        this("");
    }

    /**
     * Constructor for SimpleAssignee class
     *
     * @param expression
     */
    public SimpleAssignee(String expression) {
        this.setExpression(expression);
        this.setType("assigneetype.custom");
    }

    /**
     * Matching ignores case and the attributes map: two assignees with the same type, expression
     * and display text are equal even if their attributes differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }

        SimpleAssignee newObject = (SimpleAssignee) obj;
        return (displayText == null ? newObject.getDisplayText() == null
                : displayText.equalsIgnoreCase(newObject.getDisplayText()))
                && (expression == null ? newObject.getExpression() == null
                : expression.equalsIgnoreCase(newObject.getExpression()))
                && (type == null ? newObject.getType() == null
                : type.equalsIgnoreCase(newObject.getType()));
    }

    /**
     * Combines the same three fields that equals compares, each null counting as 0.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 7 * hash + (displayText != null ? displayText.hashCode() : 0);
        hash = 7 * hash + (expression != null ? expression.hashCode() : 0);
        hash = 7 * hash + (type != null ? type.hashCode() : 0);
        return hash;
    }

    /**
     * Copies contents from a source SimpleAssignee object. Helper method that
     * implements the logic to copy the data from a provided SimpleAssignee
     * object. This will copy the type, expression, display text and attributes
     * of the SimpleAssignee object.
     *
     * @param thatAssignee the SimpleAssignee object to copy from.
     */
    public void copyFrom(SimpleAssignee thatAssignee) {
        // Fields are copied by reference. The map is cleared and refilled rather than replaced, so
        // this object keeps its own map instance, while the attribute values are shared with the
        // source.
        type = thatAssignee.getType();
        expression = thatAssignee.getExpression();
        displayText = thatAssignee.getDisplayText();
        attributes.clear();
        if (thatAssignee.getAttributes() != null) {
            attributes.putAll(thatAssignee.getAttributes());
        }
    }

    /**
     * Builds the copy through copyFrom, so the clone gets its own attributes map but shares the
     * values inside it.
     */
    @Override
    public SimpleAssignee clone() {
        SimpleAssignee clone = new SimpleAssignee();
        clone.copyFrom(this);
        return clone;
    }

    /**
     * Getter for the Assignee Type
     *
     * @return the Assignee type
     */
    public String getType() {
        return type;
    }

    /**
     * Setter for Assignee Type
     *
     * @param type the assignee type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Getter for expression
     *
     * @return the Expression
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Setter for Expression
     *
     * @param expression the Expression to set
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Getter for Display Text
     *
     * @return the Display Text
     */
    public String getDisplayText() {
        return displayText;
    }

    /**
     * Setter for Display Text
     *
     * @param displayText the Display Text to set
     */
    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * Getter for attributes
     *
     * @return attributes
     */
    public Map<String, Object> getAttributes() {
        // Returns the live map, so changes by the caller change this assignee.
        return attributes;
    }

    /**
     * Setter for attributes
     *
     * @param attributes the Map of attributes
     */
    public void setAttributes(Map<String, Object> attributes) {
        // Stores the given map itself, without copying it.
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // Null fields are written as the text "null", which fromString turns back into null. For
        // example, type "assigneetype.custom", expression "x" and null display text give
        // "assigneetype.custom~x~null~" followed by the mapped attributes.
        return type + DELIMITER + expression + DELIMITER
                + displayText + DELIMITER
                + ListTools.mapToString(attributes);
    }

    public void fromString(String externalized) {
        // The limit of 4 keeps every delimiter after the third inside the attribute part. Input
        // with fewer than four parts leaves this object unchanged.
        String[] parts = externalized.split(DELIMITER, 4);
        if (parts.length >= 4) {
            type = SimpleCondition.restore(parts[0]);
            expression = SimpleCondition.restore(parts[1]);
            displayText = SimpleCondition.restore(parts[2]);
            attributes = new HashMap<String, Object>(ListTools.stringToMap(parts[3]));
        }
    }
}
