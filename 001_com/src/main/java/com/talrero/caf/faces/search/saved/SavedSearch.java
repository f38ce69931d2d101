package com.talrero.caf.faces.search.saved;

/**
 * A saved search held in fields. A new one is private and deletable; it is not updateable, that is, not a public
 * search of the same name the current user may replace.
 */
public class SavedSearch implements ISavedSearch {
    private static final long serialVersionUID = 1L;

    /**
     * The ID, name, description and query state start as null.
     */
    private String fID;
    private String fDisplayName;
    private String fDescription;
    private boolean fPublic;
    /**
     * Deletable is the only flag on by default; a new search is private and not updateable until
     * set otherwise.
     */
    private boolean fDeletable = true;
    private boolean fUpdateable;
    private String fQueryStateString;

    public String getID() {
        return fID;
    }

    public void setID(String id) {
        fID = id;
    }

    public String getDisplayName() {
        return fDisplayName;
    }

    public void setDisplayName(String name) {
        fDisplayName = name;
    }

    public String getDescription() {
        return fDescription;
    }

    public void setDescription(String description) {
        fDescription = description;
    }

    public boolean isPublic() {
        return fPublic;
    }

    public void setPublic(boolean isPublic) {
        fPublic = isPublic;
    }

    public boolean isDeletable() {
        return fDeletable;
    }

    public void setDeletable(boolean deletable) {
        fDeletable = deletable;
    }

    /**
     * @return whether the current user may replace the public search of this name
     */
    public boolean isUpdateable() {
        return fUpdateable;
    }

    public void setUpdateable(boolean updateable) {
        fUpdateable = updateable;
    }

    public String getQueryStateString() {
        return fQueryStateString;
    }

    public void setQueryStateString(String state) {
        fQueryStateString = state;
    }
}
