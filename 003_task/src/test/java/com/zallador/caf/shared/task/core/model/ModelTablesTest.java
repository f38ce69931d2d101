/*
 * Round-trip tests for three task model tables: each test builds or edits a table, writes it with
 * toXml, reads that XML into a new table and checks that set values and defaults survive.
 */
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
        // A simple-majority table reports the Percentage strategy, and a value set to 75 must come
        // back unchanged alongside it.
        TaskVotingTable table = new TaskVotingTable(TaskVotingTable.getSimpleMajority());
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
        // The ampersand in the display name makes the round trip also cover a character that XML
        // has to escape.
        table.setDisplayTableName("R&D Orders");
        IndexedFieldTable.IndexedField amount = (IndexedFieldTable.IndexedField) table.addIndexedField("amount");
        amount.setDisplayName("Amount");
        amount.setType("DECIMAL");
        amount.setSize("12");
        amount.setHasSize(true);
        ((IndexedFieldTable.IndexedField) table.addIndexedField("customer")).setType("VARCHAR");

        IndexedFieldTable back = new IndexedFieldTable(table.toXml());
        assertEquals("R&D Orders", back.getDisplayTableName());
        assertEquals(2, back.indexedFields.size());
        assertTrue(((IndexedFieldTable.IndexedField) back.indexedFields.get(0)).hasSize());
        IndexedFieldTable.IndexedField second = (IndexedFieldTable.IndexedField) back.indexedFields.get(1);
        assertFalse(second.hasSize());
        assertNull(second.getDisplayName());
        // The lookup is expected to match the display name given to the first field, not the
        // second field's bare name.
        assertTrue(back.isDBNameInUse("Amount"));
        assertFalse(back.isDBNameInUse("customer"));
    }

    @Test
    public void taskDataDefTableRoundTrip()
    {
        // The order field names the document type declared above instead of a Java type; read
        // back, it must be a document reference with a null type, and notes must not be one.
        TaskDataDefTable table = new TaskDataDefTable()
                .addDocType(new TaskDataDefTable.DocumentType("orders.docs:Order", "document")
                        .addField(new TaskDataDefTable.Field("id", "java.lang.String", null)))
                .addTaskDataField(new TaskDataDefTable.Field("order", null, "orders.docs:Order", true, false, false))
                .addTaskDataField(new TaskDataDefTable.Field("notes", "java.lang.String", null, false, true, true));

        TaskDataDefTable back = TaskDataDefTable.fromXml(table.toXml());
        TaskDataDefTable.Field first = back.getTaskData().getFields().get(0);
        assertTrue(first.isDocRef());
        assertNull(first.getType());
        assertFalse(back.getTaskData().getFields().get(1).isDocRef());
    }
}
