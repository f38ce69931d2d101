package com.talrero.caf.faces.data.comments.impl;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.attachments.PortalContainerAttachmentsProvider;
import com.talrero.caf.faces.data.comments.ICommentEntry;
import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Date;

/**
 * Sample implementation class of comment entry. Assumes that comment is a
 * PortalItem object, supporting timestamp and userID.
 */
public class CommentEntry implements ICommentEntry
{
	private static final long serialVersionUID = 1224706618053049529L;

	/**
	 * Portal item holding the comment.
	 */
	protected PortalItemModel comment;

	/**
	 * Comment attachments, loaded on first access.
	 */
	protected IAttachmentItem[] attachments;

	/**
	 * Leaves comment null, so it must be assigned before any getter is called.
	 */
	public CommentEntry()
	{
	}

	/**
	 * Construct an entry based on an existing ID.
	 */
	public CommentEntry(IThingID thingID) throws Exception
	{
		comment = new PortalItemModel(thingID);
	}

	public boolean isHtmlText()
	{
		return (Boolean) comment.getValue("htmlText");
	}

	public String getUserDisplayName()
	{
		return (String) comment.getValue("userDisplayName");
	}

	public String getUserID()
	{
		return (String) comment.getValue("userID");
	}

	public Date getTimestamp()
	{
		return (Date) comment.getValue("lastModifiedDate");
	}

	public String getText()
	{
		return (String) comment.getValue("text");
	}

	public String getDisplayText()
	{
		if (!isHtmlText())
		{
			return processPlainText(getText());
		}
		return getText();
	}

	/**
	 * Process plain text into formatted HTML text. Parse out ampersands, HTML
	 * tags, line breaks, and tab characters. Convert multiple spaces to lead
	 * with non-breaking space. Detect URL entries and convert them to links.
	 */
	protected static String processPlainText(String s)
	{
		StringBuilder b = new StringBuilder((int) (s.length() * 1.5));

		// track next span of characters to output
		int last = 0;

		// track whether we just output a space, detect sequential spaces
		int len = s.length();
		boolean space = false;
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt(i);

			// check for double spaces
			if (ch == ' ')
			{
				// Only the second of two spaces is replaced, and the flag then resets. So "a  b"
				// becomes "a &nbsp;b", and three spaces become " &nbsp; ".
				if (space)
				{
					if (last < i) b.append(s.substring(last, i));
					b.append("&nbsp;");
					last = i + 1;
					space = false;
				}
				else
				{
					space = true;
				}
			}
			else
			{
				space = false;
			}

			if (ch == '\n')
			{
				if (last < i) b.append(s.substring(last, i));
				b.append("\n<br />");
				last = i + 1;
			}
			else if (ch == '\t')
			{
				if (last < i) b.append(s.substring(last, i));
				b.append("&nbsp; &nbsp; ");
				last = i + 1;
			}
			else if (ch == '&')
			{
				if (last < i) b.append(s.substring(last, i));
				b.append("&amp;");
				last = i + 1;
			}
			else if (ch == '<')
			{
				if (last < i) b.append(s.substring(last, i));
				b.append("&lt;");
				last = i + 1;
			}
			else if (ch == '>')
			{
				if (last < i) b.append(s.substring(last, i));
				b.append("&gt;");
				last = i + 1;
			}
			else if (s.startsWith("http:", i) || s.startsWith("https:", i) || s.startsWith("ftp:", i) || s.startsWith("www.", i))
			{
				if (last < i) b.append(s.substring(last, i));
				last = i;
				StringBuilder href = new StringBuilder(s.length());
				if (ch == 'w')
				{
					href.append("http://");
				}
				// Skips the first four prefix characters. The rest of a longer prefix such as
				// "https:" is consumed by the scan below, since none of its characters ends a
				// link.
				i += 4;
				for (; i < len; i++)
				{
					ch = s.charAt(i);
					if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t' || ch == '\"' || ch == '\'' || ch == '<' || ch == '>')
					{
						break;
					}
					else if (ch == '&')
					{
						// Ampersands inside a link are escaped in both the href and the visible
						// text.
						if (last < i) href.append(s.substring(last, i));
						href.append("&amp;");
						last = i + 1;
					}
				}
				if (last < i) href.append(s.substring(last, i));

				// adjust href to exclude final punctuation
				ch = href.charAt(href.length() - 1);
				if (ch == '.' || ch == ',' || ch == ':' || ch == ';' || ch == '?')
				{
					href.setLength(href.length() - 1);
					i--;
				}
				b.append("<a href=\"").append(href).append("\">").append(href).append("</a>");
				last = i;
				// let the loop process the character that ended the link
				i--;
			}
		}

		// didn't find anything
		if (last == 0)
		{
			// last stays 0 only when nothing was replaced, so the input is returned unchanged. An
			// empty string also returns here.
			return s;
		}

		// output the final span
		if (last < s.length()) b.append(s.substring(last));

		return b.toString();
	}

	public IAttachmentItem[] getAttachments() throws Exception
	{
		if (attachments == null)
		{
			PortalContainerAttachmentsProvider pcap = new PortalContainerAttachmentsProvider();
			pcap.setContainerID(getID());
			// Loaded once per instance. Later changes to the container are not seen.
			attachments = pcap.listAttachments().toArray(new IAttachmentItem[0]);
		}
		return attachments;
	}

	public String getID()
	{
		return comment.getItemID();
	}
}
