package com.talrero.caf.faces.data;

/**
 * A provider of one select item.
 */
public interface ISelectItemProvider {
}
