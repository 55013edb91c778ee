/*
 * Base for the app's dialogs: it serializes showing through a flag shared by every subclass
 * instance and offers sound helpers that go through the application object. show sets the flag and
 * commits an add transaction after closing any showing dialog under the same tag, and onResume of
 * any of these dialogs clears the flag. Until then, further show calls are ignored.
 */
package app.dialog;

import android.app.Dialog;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fensafen.halcon.lululolo.MusicApplication;

public class BaseDialogFragment extends DialogFragment {
    // Guards against showing a second dialog before the first one has resumed.
    private static boolean showPending = false;
    private static final Object lock = new Object();

    private void dismissExisting(FragmentManager fragmentManager, String tag) {
        DialogFragment baseDialogFragment = (BaseDialogFragment) fragmentManager.findFragmentByTag(tag);
        if (baseDialogFragment != null) {
            Dialog dialog = baseDialogFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                baseDialogFragment.dismiss();
            }
        }
    }

    void playMainBgm() {
        ((MusicApplication) getActivity().getApplication()).switchTrack(0);
    }

    /**
     * Plays only when the SET_SE preference is true, which is also the default when it is unset.
     */
    void playSe(int seNo) {
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SET_SE", true)) {
            ((MusicApplication) getActivity().getApplication()).playSe(seNo);
        }
    }

    void playFastBgm() {
        ((MusicApplication) getActivity().getApplication()).changeTrack(5);
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (lock) {
            showPending = false;
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        synchronized (lock) {
            if (showPending) {
                return;
            }
            showPending = true;
        }
        // A visible dialog with the same tag is dismissed first, so only the newest one stays on
        // screen.
        dismissExisting(fragmentManager, tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }
}
