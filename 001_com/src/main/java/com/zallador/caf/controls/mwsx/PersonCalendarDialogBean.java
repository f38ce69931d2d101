package com.zallador.caf.controls.mwsx;

import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.component.table.html.CalendarTable;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.data.calendar.ICalendarEvent;
import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.sc.calendar.impl.UserCalendarEventProvider;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The PersonCalendarDialogBean class is the model bean that backs up the PersonCalendarDialog control.
 * 
 * @see PersonCalendarDialog
 */
public class PersonCalendarDialogBean extends BaseCompositeViewControlPageBean {
    
    //----------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------

    /**
     * Serialization constant.
     */
    private static final long serialVersionUID = 1L;
    
    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------

    /**
     * User calendar event provider. Created lazily on first access.
     */
    private UserCalendarEventProvider userCalendarProvider = null;
    
    /**
     * The current date and time
     */
    private Date now = new Date();
    
    /**
     * The current person model. May be null.
     */
    private PrincipalModel personModel = null;
    
    /**
     * The fully-qualified URI for the selected-person record. May be null.
     */
    protected String fPersonURI       = null;

    /**
     * The resource path for the next week icon.
     */
    protected static final String IMG_NEXT_WEEK           = "/ui/img/controls/PersonCalendarDialog/Icon_NextWeek.gif";
    
    /**
     * The filename of the next week icon.
     */
    protected static final String SKIN_NEXT_WEEK          = "Icon_NextWeek.gif";
    
    /**
     * The resource path for the next week icon within a skin.
     */
    protected static final String IMG_SKIN_NEXT_WEEK      = "/skin/images/" + SKIN_NEXT_WEEK;    
    
    /**
     * The resource path for the previous week icon.
     */
    protected static final String IMG_PREV_WEEK           = "/ui/img/controls/PersonCalendarDialog/Icon_PrevWeek.gif";
    
    /**
     * The filename of the previous week icon.
     */
    protected static final String SKIN_PREV_WEEK          = "Icon_PrevWeek.gif";
    
    /**
     * The resource path for the previous week icon within a skin.
     */
    protected static final String IMG_SKIN_PREV_WEEK      = "/skin/images/" + SKIN_PREV_WEEK;
    
    /**
     * The resource path for the calendar icon.
     */
    protected static final String IMG_CALENDAR            = "/ui/img/controls/PersonCalendarDialog/Icon_Calendar.gif";
    
    /**
     * The filename of the calendar icon.
     */
    protected static final String SKIN_CALENDAR           = "Icon_Calendar.gif";
    
    /**
     * The resource path for the calendar icon within a skin.
     */
    protected static final String IMG_SKIN_CALENDAR       = "/skin/images/" + SKIN_CALENDAR;
    
    //----------------------------------------------------------------------------------------------
    // Setters and getters
    //----------------------------------------------------------------------------------------------

    /**
     * The person-URI property is the URI of the person whose calendar to show.
     * 
     * @return the person URI, or null if none is set.
     */
    public String getPersonURI() {

        // fPersonURI is passed as the local value and null as the default.
        return (String) getPropertyOrBindingValue("personURI", java.lang.String.class, fPersonURI, null);
    }
    
    /**
     * Set the person URI whose model to show.
     * 
     * @param personURI
     *            the person URI to set
     */
    public void setPersonURI(String personURI) {
        
        fPersonURI = personURI;
    }
    
    /**
     * Get the user calendar event provider, associated with the current person model.
     * 
     * @return the user calendar provider.
     */
    public UserCalendarEventProvider getUserCalendarProvider() {
        
        // The provider is created once and reused for the life of the bean.
        if ( userCalendarProvider == null ) {
            
            userCalendarProvider = new UserCalendarEventProvider();
        }
        
        // Get the person model
        
        PrincipalModel currentModel = getPersonModel();
        
        // Associate the provider with the current person model
        
        if ( currentModel != null ) {
            
            // The provider is re-pointed on every call, so the reused instance always follows the
            // current person model. With no model, its principal URI is set to null.
            userCalendarProvider.setPrincipalURI( currentModel.getPrincipalURI().toString() );
        } //if
        else {
            
            userCalendarProvider.setPrincipalURI( null );
        }
        
        return userCalendarProvider;
    }

    /**
     * Get the initial date to show on the calendar.
     * 
     * @return the initial date to show on the calendar.
     */
    public Date getInitialDate() {
        
        // This is fixed when the bean is constructed, so the initial date does not advance while
        // the bean lives.
        return now;
    }
    
    /**
     * Get the short date format pattern to be displayed in the header.
     * 
     * @return the short date format pattern to be displayed in the header.
     */
    public String getShortDatePattern() {
        
        Locale locale = DateUtils.getUserLocale( getFacesContext() );
        
        // If no user locale is available, the JVM default locale supplies the date pattern.
        if ( locale == null ) {
            
            locale = Locale.getDefault();
        }
        
        iContext g11nContext = new iContext( locale );
        
        return g11nContext.getDatePattern();
    }
    
    /**
     * Get the short time format pattern to be displayed in the header.
     * 
     * @return the short time format pattern to be displayed in the header.
     */
    public String getShortTimePattern() {
        
        Locale locale = DateUtils.getUserLocale( getFacesContext() );
        
        // This uses the same fallback as getShortDatePattern, so the date and time patterns come
        // from one locale.
        if ( locale == null ) {
            
            locale = Locale.getDefault();
        }
        
        iContext g11nContext = new iContext( locale );
        
        return g11nContext.getTimePattern();
    }
    
    /**
     * Get the model of the person whose calendar to show in the control.
     * 
     * @return a person model object, or null if there is no person selected.
     */
    public PrincipalModel getPersonModel() {
        
        String principalURI = this.getPersonURI();
        
        // A new model is built only for a non-empty URI that differs from the cached model's URI,
        // or when nothing is cached. A null or empty URI keeps whatever model is already cached.
        if ( !StringTools.isEmpty( principalURI ) && 
                 (   ( personModel == null )             ||
                     ( !principalURI.equals( personModel.getPrincipalURI().toString() ) ) 
                 )
              ) {
            
            // Reset the status of the calendar
            
            CalendarTable calendar = this.getCalendar();
            
            // The table's paging, row caches and value are cleared before the new model is loaded,
            // so no page position or rows carry over from the previously shown person.
            calendar.setFirst( 0 );
            calendar.resetRowCaches();
            calendar.setValue( null );

            // Acquire a new person model
            
            try {
                
                personModel = (PrincipalModel) PrincipalModelFactory.createPrincipalModel( principalURI );
            } //try
            catch ( Exception e ) {
                
                // On failure the cached model becomes null, so callers see no person. The next
                // call with a non-empty URI tries to load it again.
                personModel = null;
                error( e );
            } //catch
        } //if
        
        return personModel;
    }
    
    /**
     * Get the calendar table component.
     * 
     * @return the calendar table component.
     */
    public CalendarTable getCalendar() {
        
        return (CalendarTable) findComponentInRoot( "calendar" );
    }
    
    //----------------------------------------------------------------------------------------------
    // Overridden protected methods
    //----------------------------------------------------------------------------------------------
    
    @Override
    protected void beforeInvokeApplication() {

        // The superclass step runs first. The model is then refreshed so a changed person URI is
        // picked up before application logic runs.
        super.beforeInvokeApplication();
        
        // Always ensure we have a fresh person model

        getPersonModel();  
    }
    
    //----------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------

    /**
     * Get the URL to the previous calendar week icon.
     * 
     * @return the URL to the previous calendar week icon.
     */
    public String getPrevIcon() {
        
        // "fe:" is prefixed in both branches. The skin check uses the bare filename, the skinned
        // URL uses the /skin/images path, and otherwise the shared resource path is used.
        return "fe:" + ( URLUtils.isImageSkinned( getFacesContext(), SKIN_PREV_WEEK ) ? 
                             URLUtils.encodeImageURL( getFacesContext(), IMG_SKIN_PREV_WEEK ) : 
                             URLUtils.createSharedResourceURL( getFacesContext(), IMG_PREV_WEEK ) ); 
    }

    /**
     * Get the URL to the next calendar week icon.
     * 
     * @return the URL to the next calendar week icon.
     */
    public String getNextIcon() {
        
        return "fe:" + ( URLUtils.isImageSkinned( getFacesContext(), SKIN_NEXT_WEEK ) ? 
                             URLUtils.encodeImageURL( getFacesContext(), IMG_SKIN_NEXT_WEEK ) : 
                             URLUtils.createSharedResourceURL( getFacesContext(), IMG_NEXT_WEEK ) ); 
    }
    
    /**
     * Get the URL to the calendar icon.
     * 
     * @return the URL to the calendar icon.
     */
    public String getCalendarIcon() {
        
        return "fe:" + ( URLUtils.isImageSkinned( getFacesContext(), SKIN_CALENDAR ) ? 
                             URLUtils.encodeImageURL( getFacesContext(), IMG_SKIN_CALENDAR ) : 
                             URLUtils.createSharedResourceURL( getFacesContext(), IMG_CALENDAR ) ); 
    }
    
    /**
     * Does the current person have a calendar?
     * 
     * @return true if and only if the current person has a calendar.
     */
    public boolean getHasUserCalendar() {
        
        boolean hasCalendar = false;
    
        PrincipalModel currentModel = getPersonModel();

        // Only principals of type 0 are checked for calendar events
        if (   ( currentModel != null                           ) &&
                                 ( currentModel.getPrincipalType() == 0 ) ) {
            
            // getUserCalendarProvider reads the person model again and points the provider at that
            // model's URI before listing events.
            List<ICalendarEvent> events = getUserCalendarProvider().getEventList();
            
            // A null event list and an empty one both report no calendar.
            if ( events != null ) {
                
                hasCalendar = !events.isEmpty();
            } //if
        } //if
        
        return hasCalendar;
    }
}
