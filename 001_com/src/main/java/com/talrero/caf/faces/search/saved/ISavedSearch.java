package com.talrero.caf.faces.search.saved;

import java.io.Serializable;

/**
 * A search a user saved under a name: its description, whether it is public (every user's) and the state of its
 * query as text.
 */
public interface ISavedSearch extends Serializable {
    /**
     * The provider finds a search by this ID in any case.
     */
    String getID();

    void setID(String id);

    String getDisplayName();

    void setDisplayName(String name);

    String getDescription();

    void setDescription(String description);

    /**
     * @return whether the search is offered to every user (else only to the user who saved it)
     */
    boolean isPublic();

    void setPublic(boolean isPublic);

    /**
     * @return whether the current user may delete the search
     */
    boolean isDeletable();

    /**
     * The query's state as text, kept with the search so the query can be set up again.
     */
    String getQueryStateString();

    void setQueryStateString(String state);
}
