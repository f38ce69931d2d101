/*
 * Checks that SimpleAssignee and SimpleCondition survive a trip through their text form. Each test
 * builds an object, writes it with toString, reads that text into a second object with fromString,
 * and compares the two. The first test fills every field. The second test round-trips objects that
 * were never filled.
 */
package com.zallador.caf.shared.task.core.model.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class SimpleRuleTextTest
{
    @Test
    public void assigneeAndConditionTextRoundTrip()
    {
        // The assignee's type is never set, yet after the round trip it reads
        // "assigneetype.custom", as asserted below.
        SimpleAssignee assignee = new SimpleAssignee("#{currentTask.taskData.approver}");
        assignee.setDisplayText("Approver, from task data");
        Map<String, Object> attributes = new LinkedHashMap<>();
        // The value "approver=first" holds an equals sign, and the map comparison below requires
        // the text form to keep it whole. The LinkedHashMap fixes the order of the two entries.
        attributes.put("role", "approver=first");
        attributes.put("weight", "2");
        assignee.setAttributes(attributes);
        SimpleAssignee assigneeBack = new SimpleAssignee();
        assigneeBack.fromString(assignee.toString());
        assertEquals(assignee, assigneeBack);
        assertEquals("assigneetype.custom", assigneeBack.getType());
        assertEquals(attributes, assigneeBack.getAttributes());

        SimpleCondition condition = new SimpleCondition();
        condition.setExpression("#{currentTask.taskData.amount} > 1000");
        condition.setFieldExpr("#{currentTask.taskData.amount}");
        condition.setOperator(">");
        condition.setValueExpr("1000");
        condition.setDisplayText("Amount > 1000");
        condition.setFieldDisplayText("Amount");
        condition.setValueDisplayText("1000");
        SimpleCondition conditionBack = new SimpleCondition();
        conditionBack.fromString(condition.toString());
        // Conditions are compared by their text here rather than with equals, so this asserts that
        // writing the read-back condition gives the same text again.
        assertEquals(condition.toString(), conditionBack.toString());
        assertEquals(">", conditionBack.getOperator());
        assertEquals("Amount", conditionBack.getFieldDisplayText());
    }

    @Test
    public void emptyAndNullFieldsRoundTrip()
    {
        SimpleAssignee assignee = new SimpleAssignee();
        // The target starts out holding expression "#{x}", so the equality below holds only if
        // fromString replaces it with the empty assignee's state.
        SimpleAssignee assigneeBack = new SimpleAssignee("#{x}");
        assigneeBack.fromString(assignee.toString());
        assertEquals(assignee, assigneeBack);

        SimpleCondition conditionBack = new SimpleCondition();
        conditionBack.fromString(new SimpleCondition().toString());
        // A condition whose operator was never set reads back with "==". Its unset expression
        // reads back as null, not as empty text.
        assertEquals("==", conditionBack.getOperator());
        assertNull(conditionBack.getExpression());
    }
}
