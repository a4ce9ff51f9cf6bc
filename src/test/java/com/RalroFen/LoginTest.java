/*
 * Logs in through the login screen with the sample credentials and with a wrong password. It
 * checks what each outcome leaves behind: the stored user and the started activity, or the error
 * toast with nothing started.
 */
package com.RalroFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.RalroFen.entities.User;
import com.RalroFen.managers.AuthorizationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void goodLoginStoresTheUserAndOpensTheMainScreen() {
        LoginActivity activity = login("demo", "demo123");

        // finish() is reached only from onRequestFinished, so this shows the request succeeded.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        User user = AuthorizationManager.getCurrentUser();
        assertEquals("demo", user.login);
        assertEquals("demo123", user.password);
        assertEquals(7, user.userId);
        assertTrue(user.token.length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        LoginActivity activity = login("demo", "wrong");

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error),
                ShadowToast.getTextOfLatestToast());
    }
}
