/*
 * A UIContainer whose desk id can also be read and replaced.
 */
package com.ixnovia.plaant.dbdef.forms;

public interface FormContainer extends UIContainer {

    String getIdOfDesk();

    void setIdOfDesk(String idOfDesk);

}
