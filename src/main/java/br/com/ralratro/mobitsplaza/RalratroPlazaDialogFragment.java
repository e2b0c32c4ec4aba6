package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs (security code, card expiry, offers opt-in), beside
 * RalratroPlazaFragment and RalratroPlazaListFragment.
 */
public class RalratroPlazaDialogFragment extends DialogFragment {
}
