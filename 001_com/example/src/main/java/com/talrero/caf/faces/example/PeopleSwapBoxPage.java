package com.talrero.caf.faces.example;

import com.zallador.caf.controls.mwsx.PeopleSearchBar;
import com.zallador.caf.controls.mwsx.PeopleSwapBox;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * The bean of the example's page with a search bar over a swap box: it holds the two controls (bound by the page) so
 * that the swap box reads the search bar's query and the page's apply button reaches the swap box.
 */
@ManagedBean(name = "peopleSwapBoxPage")
@RequestScoped
public class PeopleSwapBoxPage {
    /**
     * These are set by the page's component bindings. A new bean is made for each request, so the
     * bindings never outlive one.
     */
    private PeopleSearchBar searchBar;
    private PeopleSwapBox swapBox;

    public PeopleSearchBar getSearchBar() {
        return searchBar;
    }

    public void setSearchBar(PeopleSearchBar searchBar) {
        this.searchBar = searchBar;
    }

    public PeopleSwapBox getSwapBox() {
        return swapBox;
    }

    public void setSwapBox(PeopleSwapBox swapBox) {
        this.swapBox = swapBox;
    }
}
