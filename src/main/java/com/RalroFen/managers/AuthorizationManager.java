/*
 * Reads and updates the single stored user record: getCurrentUser loads the row whose Guid is 1,
 * and parseUser writes the login response's token and nested user data into that row.
 */
package com.RalroFen.managers;

import com.RalroFen.entities.User;
import com.activeandroid.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationManager {

    /**
     * Get current user
     *
     * @return the current user
     */
    public static User getCurrentUser() {
        return new Select().from(User.class).where("Guid = ?", 1).executeSingle();
    }

    public static void parseUser(JSONObject response) throws JSONException {
        User user = AuthorizationManager.getCurrentUser();
        user.token = response.getString("Token");
        user.save();

        // The token is saved before the nested "User" object is read, so a response lacking "User"
        // still leaves the new token stored.
        JSONObject userJson = response.getJSONObject("User");
        parseUserInfo(userJson, user);
    }

    private static void parseUserInfo(JSONObject userJson, User user) throws JSONException {
        user.login = userJson.getString("Login");
        user.userId = userJson.getLong("Id");
        user.save();
    }
}
