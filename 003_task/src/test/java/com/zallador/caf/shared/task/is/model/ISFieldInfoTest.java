/*
 * Builds document types in memory from NSRecord, NSField and NSRecordRef and checks the IFieldInfo
 * tree that ISFieldInfo makes of them: names, type names, array flags and nested fields. A
 * reference field is expanded into the fields of the record it points at. The exception is a
 * reference back to the root document, whose fields stay null. A record referenced by two fields
 * is expanded under both.
 */
package com.zallador.caf.shared.task.is.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

import org.junit.jupiter.api.Test;

public class ISFieldInfoTest
{
    @Test
    public void documentTypeTreeWithReferences()
    {
        NSRecord address = new NSRecord(new NSName("orders.docs:Address")).addField(new NSField("street", 1, 0, 0));
        NSRecord order = new NSRecord(new NSName("orders.docs:Order"));
        // As asserted below, ("id", 1, 0, 0) reads as a single string, and ("lines", 1, 2, 0)
        // reads as a string table flagged as an array. The NSRecordRef "parent" points back at
        // order itself.
        order.addField(new NSField("id", 1, 0, 0))
                .addField(new NSField("lines", 1, 2, 0))
                .addField(new NSField("amount", 3, 0, ISDataTypes.TYPE_DOUBLE))
                .addField(new NSRecord("customer", 1).addField(new NSField("name", 1, 0, 0)))
                .addField(new NSRecordRef("shipTo", 0, address))
                .addField(new NSRecordRef("parent", 0, order));

        // The name is the part after the colon of "orders.docs:Order", while the type keeps the
        // full qualified name.
        ISFieldInfo info = new ISFieldInfo(order, order.getNSName());
        assertEquals("Order", info.getName());
        assertEquals("orders.docs:Order", info.getType());
        assertTrue(info.isComplexType());
        IFieldInfo[] fields = info.getFields();
        assertEquals(6, fields.length);
        assertEquals(ISDataTypes.TYPE_STRING_NAME, fields[0].getType());
        assertFalse(fields[0].isArray());
        assertEquals(ISDataTypes.TYPE_STRING_TABLE_NAME, fields[1].getType());
        assertTrue(fields[1].isArray());
        assertEquals(ISDataTypes.TYPE_DOUBLE_NAME, fields[2].getType());

        // The inline NSRecord is reported as complex and as an array, and its own fields are
        // listed beneath it.
        IFieldInfo customer = fields[3];
        assertTrue(customer.isComplexType() && customer.isArray());
        assertEquals("name", customer.getFields()[0].getName());

        IFieldInfo shipTo = fields[4];
        assertEquals("orders.docs:Address", shipTo.getType());
        assertEquals("street", shipTo.getFields()[0].getName());

        // the reference back to the root document is not expanded again
        assertEquals("orders.docs:Order", fields[5].getType());
        // Only the fields are left null; the type of the self-reference is still reported, so
        // order is not expanded inside itself.
        assertNull(fields[5].getFields());
    }

    @Test
    public void documentTypeReferencedTwiceIsExpandedTwice()
    {
        NSRecord address = new NSRecord(new NSName("orders.docs:Address")).addField(new NSField("street", 1, 0, 0));
        NSRecord order = new NSRecord(new NSName("orders.docs:Order"))
                .addField(new NSRecordRef("shipTo", 0, address)).addField(new NSRecordRef("billTo", 0, address));
        // Index 1 is "billTo", the second reference to address. Its fields are filled even though
        // "shipTo" expanded address first, so a record already expanded elsewhere in the tree is
        // expanded again.
        IFieldInfo billTo = new ISFieldInfo(order, order.getNSName()).getFields()[1];
        assertEquals("street", billTo.getFields()[0].getName());
    }
}
