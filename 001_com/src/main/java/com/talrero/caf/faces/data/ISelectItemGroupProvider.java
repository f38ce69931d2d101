package com.talrero.caf.faces.data;

/**
 * A provider of a group of select items.
 */
public interface ISelectItemGroupProvider {
}
