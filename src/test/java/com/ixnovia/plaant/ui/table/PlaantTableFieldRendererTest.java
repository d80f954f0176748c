package com.ixnovia.plaant.ui.table;

import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.desk.FieldConnectorImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The text of a field value as tables and forms show it.
 */
public class PlaantTableFieldRendererTest {

    /**
     * A form component rendered as a password or a URL shows its mask or its link.
     */
    @Test
    public void aPasswordOrUrlComponentShowsItsText() {
        assertEquals("*****", PlaantTableFieldRenderer.getFormattedColumnValue(
                component(PasswordField.class), new FieldConnectorImpl("pwd", "secret"), null));
        assertEquals("<a target=_blank href=\"http://x.example\">http://x.example</a>",
                PlaantTableFieldRenderer.getFormattedColumnValue(
                        component(UrlField.class), new FieldConnectorImpl("url", "http://x.example"), null));
    }

    /** A form component whose table renderer is the given class. */
    private DbFieldComponent component(final Class renderer) {
        return (DbFieldComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {DbFieldComponent.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("getTableValueRendererClass") ? renderer : null;
                    }
                });
    }
}
