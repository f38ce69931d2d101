/*
 * Holds one query term: a source of a principal attribute value paired with the attribute value
 * string, plus an id string taken from a class-wide counter when the term is constructed.
 */
package com.talrero.caf.faces.data.dir.query;

import com.talrero.caf.faces.data.dir.PrincipalAttributeValueSource;

import java.io.Serializable;

public class Term implements Serializable
{
	private static final long serialVersionUID = 2685977707848878168L;
	
	/**
	 * Each constructor call reads this counter and then increments it, so the first Term gets id
	 * "1" and the next gets "2".
	 */
	protected static int s_nextId = 1;

	protected String m_id;
	protected PrincipalAttributeValueSource m_attrValueSource = null;
	protected String m_attrValue;
	
	public Term()
	{
		m_id = String.valueOf(s_nextId++);
	}

	public String getId()
	{
		return m_id;
	}

	public PrincipalAttributeValueSource getAttrValueSource()
	{
		return m_attrValueSource;
	}

	public void setAttrValueSource(PrincipalAttributeValueSource subject)
	{
		m_attrValueSource = subject;
	}

	public String getAttrValue()
	{
		return m_attrValue;
	}

	public void setAttrValue(String attrValue)
	{
		m_attrValue = attrValue;
	}
}
