package com.zallador.caf.shared.task.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ModelTablesTest
{
    @Test
    public void votingTableRoundTrip()
    {
        String majority = TaskVotingTable.getSimpleMajority();
        assertEquals("<taskVotingTable><strategy>Percentage</strategy><value>51</value></taskVotingTable>", majority);

        TaskVotingTable table = new TaskVotingTable(majority);
        assertEquals("Percentage", table.getStrategy());
        table.setValue("75");
        TaskVotingTable back = new TaskVotingTable(table.toXml());
        assertEquals("Percentage", back.getStrategy());
        assertEquals("75", back.getValue());
    }

    @Test
    public void indexedFieldTableRoundTrip()
    {
        IndexedFieldTable table = new IndexedFieldTable(IndexedFieldTable.getEmptyDisplayTable("IDX_ORDERS", "Orders"));
        IndexedFieldTable.IndexedField amount = (IndexedFieldTable.IndexedField) table.addIndexedField("amount");
        amount.setDisplayName("Amount");
        amount.setBindingExpression("#{currentTask.taskData.amount}");
        amount.setType("DECIMAL");
        amount.setSize("12");
        amount.setHasSize(true);
        amount.setBizDataType("double");
        ((IndexedFieldTable.IndexedField) table.addIndexedField("customer")).setType("VARCHAR");

        IndexedFieldTable back = new IndexedFieldTable(table.toXml());
        assertEquals("IDX_ORDERS", back.getTableName());
        assertEquals("Orders", back.getDisplayTableName());
        assertEquals(2, back.indexedFields.size());
        IndexedFieldTable.IndexedField first = (IndexedFieldTable.IndexedField) back.indexedFields.get(0);
        assertEquals("amount", first.getFieldName());
        assertEquals("#{currentTask.taskData.amount}", first.getBindingExpression());
        assertEquals("DECIMAL", first.getType());
        assertTrue(first.hasSize());
        assertEquals("12", first.getSize());
        assertEquals("double", first.getBizDataType());
        IndexedFieldTable.IndexedField second = (IndexedFieldTable.IndexedField) back.indexedFields.get(1);
        assertEquals("customer", second.getFieldName());
        assertFalse(second.hasSize());
        assertNull(second.getDisplayName());
        assertTrue(back.isDBNameInUse("Amount"));
        assertFalse(back.isDBNameInUse("customer"));
    }

    @Test
    public void taskDataDefTableRoundTrip()
    {
        TaskDataDefTable table = new TaskDataDefTable()
                .addDocType(new TaskDataDefTable.DocumentType("orders.docs:Order", "document")
                        .addField(new TaskDataDefTable.Field("id", "java.lang.String", null)))
                .addTaskDataField(new TaskDataDefTable.Field("order", null, "orders.docs:Order", true, false, false))
                .addTaskDataField(new TaskDataDefTable.Field("notes", "java.lang.String", null, false, true, true));

        TaskDataDefTable back = TaskDataDefTable.fromXml(table.toXml());
        TaskDataDefTable.DocumentType order = back.getDocType("orders.docs:Order");
        assertEquals("document", order.getType());
        assertEquals("id", order.getFields().get(0).getName());
        assertEquals(2, back.getTaskData().getFields().size());
        TaskDataDefTable.Field first = back.getTaskData().getFields().get(0);
        assertEquals("orders.docs:Order", first.getDocRef());
        assertTrue(first.isInput() && !first.isOutput());
        TaskDataDefTable.Field notes = back.getTaskData().getFields().get(1);
        assertEquals("java.lang.String", notes.getType());
        assertTrue(notes.isOutput() && notes.isArray() && !notes.isDocRef());
    }
}
