package com.talrero.caf.faces.component.table.html;

/**
 * A data table whose page the page bean moves (<code>setFirst</code>), as the resource picker's tables of a folder's
 * items; it walks its value as a {@link DataTable} does.
 */
public class AsyncTable extends DataTable {
}
