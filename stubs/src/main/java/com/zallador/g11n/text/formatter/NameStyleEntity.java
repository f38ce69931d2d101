/*
 * Stand-in for the product's globalization library: the parts of a person's name, for the NameFormatter.
 */
package com.zallador.g11n.text.formatter;

public class NameStyleEntity {
    String firstName;
    String lastName;
    String middleName;
    String nameSuffix;
    String userTitle;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }
}
