package com.talrero.caf.faces.data.calendar;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.calendar.CalendarException;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.ICalendarEvaluator;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.ICalendarSystem;
import com.talrero.sc.calendar.IWorkdayCalendar;
import com.talrero.sc.calendar.Transport;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessCalendarModel implements IContentProvider
{

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Constant to adjust the base date time to the user's current workday --
	 * start date
	 * <p>
	 * Used as input for
	 * {@link #setBaseAdjustment(String)
	 * setBaseAdjustment}
	 */
	public static final String ADJUSTMENT_CURRENT_DAY_START = "current day start";

	/**
	 * Constant to adjust the base date time to the user's current workday -- end
	 * date
	 * <p>
	 * Used as input for
	 * {@link #setBaseAdjustment(String)
	 * setBaseAdjustment}
	 */
	public static final String ADJUSTMENT_CURRENT_DAY_END = "current day end";

	/**
	 * Constant to adjust the base date time to the user's next workday -- start
	 * date
	 * <p>
	 * Used as input for
	 * {@link #setBaseAdjustment(String)
	 * setBaseAdjustment}
	 */
	public static final String ADJUSTMENT_NEXT_DAY_START = "next day start";

	/**
	 * Constant to adjust the base date time to the user's next workday -- end
	 * date
	 * <p>
	 * Used as input for
	 * {@link #setBaseAdjustment(String)
	 * setBaseAdjustment}
	 */
	public static final String ADJUSTMENT_NEXT_DAY_END = "next day end";

	/** Name of personal profile attribute for user's corporate calendar. */
	final static String USER_CORPORATE_CALENDAR_PROPERTY = "userCorporateCalendar";

	/** Name of personal profile attribute for user's personal calendar. */
	final static String USER_PERSONAL_CALENDAR_PROPERTY = "userPersonalCalendar";

	static final String USER_CALENDAR_PAP = "pap.user.calendar";

	/**
	 * Shared across all instances and threads. Every use must synchronize on the format object.
	 */
	static final DateFormat shortDateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,
	        SimpleDateFormat.SHORT);

	static final DateFormat defaultDateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.DEFAULT,
	        SimpleDateFormat.DEFAULT);

	IWorkdayCalendar corpWorkdaycalendar;

	IWorkdayCalendar userWorkdaycalendar;

	String dateTimeFormat;

	Object corpCalendar;

	Object userCalendar;

	Object baseDateTime;

	int workdays = 0;

	int workhours = 0;

	int workminutes = 0;

	String baseAdjustment;

	Date resultDateTime;

	boolean useUserPersonalCalendar = true;

	/**
	 * This model exposes its values through bean getters and setters. The generic property access
	 * reports no properties.
	 */
	@Override
	public Object[] getPropertyKeys()
	{
		return null;
	}

	@Override
	public Class<?> getType(Object propertyName) throws PropertyNotFoundException
	{
		return null;
	}

	@Override
	public Object getValue(Object propertyName) throws ELException, PropertyNotFoundException
	{
		return null;
	}

	@Override
	public boolean hasProperty(Object propertyName)
	{
		return false;
	}

	/**
	 * Return the transformed date/time.
	 * 
	 * @return the transformed date/time
	 */
	public Date getResultDateTime() throws ContentProviderException
	{
		// The result is cached. Every setter resets it to null, so the next read recomputes from
		// the current inputs.
		if (resultDateTime == null) calculateResult();

		return resultDateTime;
	}

	/**
	 * Return the corporate calendar, given as a workday calendar ID or alias
	 * typed as String.
	 * 
	 * @return the corporate calendar
	 */
	public Object getCorporateCalendar()
	{
		return corpCalendar;
	}

	/**
	 * Set the corporate calendar, given as a workday calendar ID or alias typed
	 * as String. If a user calendar is also specified then the calendars
	 * configured for that user are used instead. Otherwise, if no user
	 * calendar is specified, then this calendar will be used.
	 * 
	 * @param corpCalendar
	 *            the corporate calendar
	 */
	public void setCorporateCalendar(Object corpCalendar)
	{
		this.corpCalendar = corpCalendar;
		resultDateTime = null;
	}

	/**
	 * Return the user calendar. This can either be an {@link IThingID}, an
	 * {@link IURI}, or a user ID typed as String.
	 * 
	 * @return the user calendar
	 */
	public Object getUserCalendar()
	{
		return userCalendar;
	}

	/**
	 * Set the user calendar. This can either be an {@link IThingID}, an
	 * {@link IURI}, or a user ID typed as String. If this property is set then
	 * the result will be calculated based on the selected user's corporate or
	 * personal calendar.
	 * 
	 * @param userCalendar
	 *            the user calendar
	 */
	public void setUserCalendar(Object userCalendar)
	{
		this.userCalendar = userCalendar;
		resultDateTime = null;
	}

	/**
	 * Determine if the user's personal calendar should be used in conjunction
	 * with the user's corporate calendar.
	 * 
	 * @return <code>true</code> if the user's personal calendar should be used
	 */
	public boolean isUseUserPersonalCalendar()
	{
		return useUserPersonalCalendar;
	}

	/**
	 * If a valid user as been set using {@link #setUserCalendar}, then the
	 * user's <em>corporate-level</em> calendar may be used in conjunction with
	 * the user's personal calendar. To specify that only the corporate-level
	 * calendar should be used (without referencing the user's personal
	 * calendar), pass a value of <code>false</code> for this property.
	 * 
	 * @param useUserPersonalCalendar
	 *            specify <code>true</code> to use the user's personal calendar
	 *            or <code>false</code> otherwise
	 */
	public void setUseUserPersonalCalendar(boolean useUserPersonalCalendar)
	{
		this.useUserPersonalCalendar = useUserPersonalCalendar;
		resultDateTime = null;
	}

	/**
	 * Return the starting date/time that will be manipulated within specified
	 * workday, workhours, and workminutes parameters. This can be a Date
	 * object, a String in short or default date/time format, or a Number of
	 * milliseconds.
	 * 
	 * @return the starting date/time
	 */
	public Object getBaseDateTime()
	{
		return baseDateTime;
	}

	/**
	 * Set the starting date/time that will be manipulated within the target
	 * workday, workhours, and workminutes parameters. This can be a Date
	 * object, a String in short or default date/time format, or a Number of
	 * milliseconds.
	 * 
	 * @param baseDateTime
	 *            the starting date/time
	 */
	public void setBaseDateTime(Object baseDateTime)
	{
		this.baseDateTime = baseDateTime;
		resultDateTime = null;
	}

	/**
	 * Return the date format string.
	 * 
	 * @return the date format string
	 */
	public String getDateTimeFormat()
	{
		return dateTimeFormat;
	}

	/**
	 * Set the date format string.
	 * 
	 * @param dateFormat
	 *            the date format string to use
	 */
	public void setDateTimeFormat(String dateFormat)
	{
		this.dateTimeFormat = dateFormat;
		resultDateTime = null;
	}

	/**
	 * Return the number of workdays to adjust the date/time.
	 * 
	 * @return the workdays to adjust the date/time
	 */
	public int getWorkdays()
	{
		return workdays;
	}

	/**
	 * Set the number of workdays to adjust the date/time
	 * <p>
	 * Note: This parameter may be combined with <code>workhours</code> and
	 * <code>workminutes</code> to adjust hours and minutes after advancing the
	 * number of workdays.
	 * 
	 * @param workdays
	 *            the workdays to adjust the date/time
	 */
	public void setWorkdays(int workdays)
	{
		this.workdays = workdays;
		resultDateTime = null;
	}

	/**
	 * Return the number of workhours to adjust the date/time.
	 * 
	 * @return the workhours to adjust the date/time
	 */
	public int getWorkhours()
	{
		return workhours;
	}

	/**
	 * Set the number of workhours to adjust the date/time
	 * 
	 * @param workhours
	 *            the workhours to adjust the date/time
	 */
	public void setWorkhours(int workhours)
	{
		this.workhours = workhours;
		resultDateTime = null;
	}

	/**
	 * Return the number of workminutes to adjust the date/time.
	 * 
	 * @return the workminutes to adjust the date/time
	 */
	public int getWorkminutes()
	{
		return workminutes;
	}

	/**
	 * Set the number of workminutes to adjust the date/time
	 * 
	 * @param workminutes
	 *            the workminutes to adjust the date/time
	 */
	public void setWorkminutes(int workminutes)
	{
		this.workminutes = workminutes;
		resultDateTime = null;
	}

	/**
	 * Return the control to adjust the base date time to current or next
	 * workdays -- either start or end date.
	 * 
	 * @return the control to adjust the date/time to start or end date of
	 *         current or next workday
	 */
	public String getBaseAdjustment()
	{
		return baseAdjustment;
	}

	/**
	 * Set the control to adjust the base date time to current or next workdays
	 * -- either start or end date. The adjustment is applied before the
	 * workdays, workhours, and workminutes parameters.
	 * 
	 * @param baseAdjustment
	 *            the control to adjust the date to start or end date of current
	 *            or next workday
	 * 
	 * @see #ADJUSTMENT_CURRENT_DAY_START
	 * @see #ADJUSTMENT_CURRENT_DAY_END
	 * @see #ADJUSTMENT_NEXT_DAY_START
	 * @see #ADJUSTMENT_NEXT_DAY_END
	 */
	public void setBaseAdjustment(String baseAdjustment)
	{
		this.baseAdjustment = baseAdjustment;
		resultDateTime = null;
	}

	/**
	 * Resolves the value first as a calendar ID, then as an alias, and returns null when neither
	 * matches. An empty ID selects the manager's default calendar. The manager is closed when the
	 * block exits.
	 */
	protected IWorkdayCalendar getCalendarByID(String calendarID) throws CalendarException
	{
		ICalendarSystem calendarSystem = CalendarSystemFactory.getCalendarSystem(Transport.INPROC);
		try (ICalendarManager cm = calendarSystem.getCalendarManager();)
		{
			if (StringTools.isEmpty(calendarID)) calendarID = cm.getDefaultCalendarID();

			IWorkdayCalendar wdc = (IWorkdayCalendar) cm.getCalendarByID(calendarID);
			if (wdc == null)
			{
				wdc = (IWorkdayCalendar) cm.getCalendarByAlias(calendarID);
			}
			return wdc;
		}
	}

	/**
	 * Look up the PortalSystem principal object from an object which specifies
	 * the principal: an IThingID, an IURI, or an ID string
	 * 
	 * @param id
	 *            the principal identifier
	 * @param type
	 *            the principal type, or a negative value for any type
	 * @return the principal's URI, or <code>null</code> if not found
	 * @throws PortalException
	 */
	private IURI lookupPrincipal(Object id, int type) throws PortalException
	{
		if (id == null) return null;

		IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);

		if (id instanceof IThingID)
		{
			try
			{
				IDirPrincipal principal = (IDirPrincipal) dirSystem.lookup((IThingID) id);
				if (principal == null) return null;
				// A principal of another type is not rejected here. Control falls through to the
				// checks below.
				if (principal.getType() == type || type < 0) return principal.getURI();
			}
			catch (PortalException e)
			{
				// For an IThingID, lookup failures are logged and treated as not found instead of
				// being thrown.
				logger.warn(e.getMessage(), e);
				return null;
			}
		}

		if (id instanceof IURI)
		{
			return (IURI) id;
		}
		else if (id instanceof String)
		{
			String uid = (String) id;
			// check for IThingId in string form
			IURI uri = PortalSystem.getPortalSystem().acquireURI(uid);
			// If the string resolves to a URI whose text differs from the input, that URI is tried
			// first with any principal type (-1). Otherwise the string is tried as an alias, then
			// as a role ID, then as an ID in each directory service.
			if (uri != null && !StringTools.equals(uri.toString(), uid, false))
			{
				// recursive call to resolve possible URI to USER interface
				IURI principalUri = lookupPrincipal(uri, -1);
				if (principalUri != null) return principalUri;
			}

			// try to find the principal as a USER alias
			IDirPrincipal principal = (IDirPrincipal) dirSystem.lookup(uri);
			if (principal != null) return principal.getURI();

			// look up a role by ID
			if (type < 0 || type == 2)
			{
				// The role search runs only when any type (negative) or type 2 is requested.
				IDirRole role = dirSystem.getRoleSystem().lookupRoleByID(uid);
				if (role != null) return role.getURI();
			}

			// principal is neither an IThingId nor an alias, so try to look up
			// the principal by ID in each directory service
			IThingIDList dirServicesIDs = dirSystem.getDirectoryServices();
			// Directory services are tried in list order, and the first match wins. A
			// PortalException from one service is logged and the next one is tried. If none match,
			// the method returns null.
			for (int i = 0; i < dirServicesIDs.size(); i++)
			{
				IThingID dirServiceID = dirServicesIDs.getThingID(i);
				IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);

				principal = null;
				try
				{
					principal = type < 0 ? dirService.getDirQueryProvider().lookupByID(uid) : dirService
					        .getDirQueryProvider().lookupByID(type, uid);
					if (principal == null) continue;
					return principal.getURI();
				}
				catch (PortalException e)
				{
					// log and try the next directory service
					logger.warn(e.getMessage(), e);
				}
			}
		}
		return null;
	}

	private void calculateResult() throws ContentProviderException
	{
		try
		{
			// get the user record so that we can retrieve the user's workday
			// calendars
			if (userCalendar != null)
			{
				// look up the user's principal
				IURI principalURI = lookupPrincipal(userCalendar, 0);

				// init with calendar from PAP
				if (principalURI != null)
				{
					// The lookup above passes type 0, which skips the role search. Both calendar
					// IDs are attributes from the provider named by USER_CALENDAR_PAP. An
					// attribute that StringTools.isEmpty accepts selects the default calendar in
					// getCalendarByID.
					IThingID papID = (IThingID) PortalSystem.getPortalSystem().acquireURI(USER_CALENDAR_PAP);
					IDirSystem ds = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
					IPrincipalAttributeProvider pap = ds.getPrincipalAttributeProvider(papID);
					String userCorporateCalendar = (String) pap.getAttribute(principalURI, USER_CORPORATE_CALENDAR_PROPERTY);
					corpWorkdaycalendar = getCalendarByID(userCorporateCalendar);

					// add the user's personal calendar
					if (useUserPersonalCalendar)
					{
						String userPersonalCalendar = (String) pap.getAttribute(principalURI, USER_PERSONAL_CALENDAR_PROPERTY);
						userWorkdaycalendar = getCalendarByID(userPersonalCalendar);
					}
					else
					{
						// Cleared explicitly because the field keeps its value between
						// calculations.
						userWorkdaycalendar = null;
					}
				}
			}
			else
			{
				try
				{
					// Any failure here is swallowed and leaves a null corporate calendar,
					// including a ClassCastException from a non-String value. Failures in the user
					// branch above propagate instead.
					corpWorkdaycalendar = getCalendarByID((String) corpCalendar);
				}
				catch (Exception e)
				{
					corpWorkdaycalendar = null;
				}
				userWorkdaycalendar = null;
			}

			// get and validate the base date/time
			calculateBaseDateTime();

			// Get the CalendarEvaluator object, based on the calendars and a
			// Date.
			ICalendarSystem calendarSystem = CalendarSystemFactory.getCalendarSystem();

			ICalendarEvaluator eval = calendarSystem.getCalendarEvaluator(getCalendarEvaluatorBaseDate(), corpWorkdaycalendar,
			        userWorkdaycalendar);

			// check calendar adjustments first
			if (ADJUSTMENT_CURRENT_DAY_END.equals(baseAdjustment))
			{
				resultDateTime = eval.getWorkday((Date) baseDateTime).getEndDate();
			}
			else if (ADJUSTMENT_CURRENT_DAY_START.equals(baseAdjustment))
			{
				resultDateTime = eval.getWorkday((Date) baseDateTime).getStartDate();
			}
			else if (ADJUSTMENT_NEXT_DAY_END.equals(baseAdjustment))
			{
				resultDateTime = eval.getNextWorkday((Date) baseDateTime).getEndDate();
			}
			else if (ADJUSTMENT_NEXT_DAY_START.equals(baseAdjustment))
			{
				resultDateTime = eval.getNextWorkday((Date) baseDateTime).getStartDate();
			}

			// otherwise use the base date/time
			else
			{
				// A null or unrecognized adjustment also lands here. Matching uses exact equals,
				// so case and spacing must match the ADJUSTMENT_ constants.
				resultDateTime = (Date) baseDateTime;
			}

			// this.workdays
			if (workdays != 0)
			{
				// The steps run in a fixed order, each starting from the previous result: base
				// adjustment, then workdays, then workhours, then workminutes. A zero count skips
				// its step, and negative counts are passed to the evaluator unchanged.
				resultDateTime = eval.addWorkdays(resultDateTime, workdays);
			}

			// this.workhours
			if (workhours != 0)
			{
				resultDateTime = eval.addWorkhours(resultDateTime, workhours);
			}

			// this.workminutes
			if (workminutes != 0)
			{
				resultDateTime = eval.addWorkminutes(resultDateTime, workminutes);
			}

		}
		catch (Exception e)
		{
			throw new ContentProviderException(e);
		}
	}

	/**
	 * Subclasses can override to take a pre-calculation step on the base date.
	 * 
	 * @return the base date for the calendar evaluator
	 * @throws Exception
	 */
	protected Date getCalendarEvaluatorBaseDate() throws Exception
	{
		// calculateResult calls this only after calculateBaseDateTime, so baseDateTime is already
		// a Date here.
		return (Date) baseDateTime;
	}

	/**
	 * Normalizes baseDateTime in place to a Date, so after a calculation getBaseDateTime returns
	 * the parsed Date instead of the original String or Number. Values of any other type are left
	 * as they are, and the later (Date) casts then fail inside calculateResult, which rethrows
	 * them as ContentProviderException.
	 */
	private void calculateBaseDateTime() throws Exception
	{
		// check input
		if (baseDateTime == null) throw new ContentProviderException("No baseDateTime specified");

		// special case -- handle Date
		if (baseDateTime instanceof Date) return;

		// special case -- handle long
		if (baseDateTime instanceof Number)
		{
			// Taken as epoch milliseconds. longValue drops any fraction, so a Double of 1500.7
			// becomes 1500 ms.
			baseDateTime = new Date(((Number) baseDateTime).longValue());
			return;
		}

		// special case -- handle String
		if (baseDateTime instanceof String)
		{
			try
			{
				// try short date/time first
				synchronized (shortDateFormat)
				{
					baseDateTime = shortDateFormat.parse((String) baseDateTime);
				}
			}
			catch (ParseException e)
			{
				// try default date/time
				synchronized (defaultDateFormat)
				{
					baseDateTime = defaultDateFormat.parse((String) baseDateTime);
				}
			}
			return;
		}
	}
}
