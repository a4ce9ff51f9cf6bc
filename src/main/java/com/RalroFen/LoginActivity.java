/*
 * Copies the typed login and password into the stored current user, saves it and sends a user-info
 * request with this activity as listener, so the outcome comes back through the four callbacks
 * below. Success opens MainActivity and closes this screen. A connection or data error shows a
 * long toast and leaves the screen open for another try.
 */
package com.RalroFen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.RalroFen.connection.GpsLogisticMapManager;
import com.RalroFen.connection.RequestFactory;
import com.RalroFen.entities.User;
import com.RalroFen.managers.AuthorizationManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * The launcher: keeps the entered login and password as the current user (Guid 1) and logs in.
 */
public class LoginActivity extends Activity implements RequestManager.RequestListener {

    private EditText mLogin;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLogin = (EditText) findViewById(R.id.login_login);
        mPassword = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Reuses the stored current user when there is one, so fields other than login and password
     * keep their values; only a freshly made user gets guid 1.
     */
    private void login() {
        User user = AuthorizationManager.getCurrentUser();
        if (user == null) {
            user = new User();
            user.guid = 1;
        }
        user.login = mLogin.getText().toString();
        user.password = mPassword.getText().toString();
        // Saved before the request goes out, so the typed credentials are stored whatever the
        // answer is.
        user.save();
        GpsLogisticMapManager.from(this).execute(RequestFactory.getUserInfo(user.login, user.password), this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        // A status code of -1 gets the connection message; any other code is reported as a
        // rejected login.
        Toast.makeText(this, statusCode == -1 ? R.string.connection_error : R.string.login_error,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestDataError(Request request) {
        Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }
}
