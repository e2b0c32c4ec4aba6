package login;

import android.view.View;

import com.facebook.login.DeviceAuthDialog;
import com.facebook.login.LoginClient;

/**
 * Facebook device login dialog. Keeps the request it was started with, so the dialog can be
 * rebuilt and the login resumed (DialogActionListener), and exposes its cancel action
 * (InstrucaoClickListener).
 */
public class LoginDialog extends DeviceAuthDialog {

    /** The login request in progress, null before startLogin. */
    public LoginClient.Request pendingRequest;

    @Override
    public void startLogin(LoginClient.Request request) {
        pendingRequest = request;
        super.startLogin(request);
    }

    public View createContentView(boolean smartLogin) {
        return initializeContentView(smartLogin);
    }

    public void onCancelClicked() {
        onCancel();
    }
}
