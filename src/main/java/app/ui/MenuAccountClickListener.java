/*
 * Opens the account area from the menu. With a stored account cookie it starts the account screen
 * with request code 2. Without one it starts the registration screen with request code 1. Both are
 * started for a result delivered to MenuActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.session.AccountStorage;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;

/**
 * Listener do click no botão "Minha Conta"
 */
public final class MenuAccountClickListener implements View.OnClickListener {

    public final MenuActivity menuActivity;

    /**
     * Construtor da classe
     *
     * @param menuActivity activity
     */
    public MenuAccountClickListener(MenuActivity menuActivity) {
        this.menuActivity = menuActivity;
    }

    @Override
    public final void onClick(View v) {
        if (AccountStorage.hasAccountCookie(menuActivity)) {
            // The target class is the runtime class of what sdkManager resolves, not necessarily
            // the named activity.
            Intent intent = new Intent(menuActivity.getApplicationContext(), RalratroApp.sdkManager.resolve(MinhaContaActivity.class).getClass());
            menuActivity.startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent(menuActivity.getApplicationContext(), RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
            menuActivity.startActivityForResult(intent, 1);
        }
    }
}
