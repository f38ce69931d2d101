package com.talrero.caf.common.model;

/**
 * Describes the structure of a document type as a tree of fields.
 */
public interface IDocumentStructureProvider {

    /**
     * One field of a document type; a complex field holds fields of its own.
     */
    interface IFieldInfo {
        String getName();

        String getType();

        boolean isComplexType();

        boolean isArray();

        boolean isReadOnly();

        /**
         * The fields this one holds when isComplexType() is true.
         */
        IFieldInfo[] getFields();
    }
}
