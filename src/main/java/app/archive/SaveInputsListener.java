package app.archive;

import android.content.DialogInterface;
import android.widget.EditText;

import app.prefs.EncryptedPreferences;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Click listener that saves the text of two input fields
 * in encrypted shared preferences.
 * 
 * @see OpenVPNClient for usage context
 */
public class SaveInputsListener implements DialogInterface.OnClickListener {
    /** Reference to the activity for saving the inputs */
    public final OpenVPNClient activity;
    /** First input field */
    public final EditText firstInput;
    /** Second input field */
    public final EditText secondInput;

    /**
     * Constructor for save inputs listener.
     * 
     * @param activity Activity for saving the inputs
     * @param firstInput First input field
     * @param secondInput Second input field
     */
    public SaveInputsListener(OpenVPNClient activity, EditText firstInput, EditText secondInput) {
        this.activity = activity;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EncryptedPreferences.EncryptedEditor firstEncryptedEditor = activity.prefs.edit();
        String firstKey = StringDecoder.decode("","");
        String firstValue = firstInput.getText().toString();
        firstEncryptedEditor.editor.putString(EncryptedPreferences.encrypt(firstKey), EncryptedPreferences.encrypt(firstValue));
        firstEncryptedEditor.commit();
        EncryptedPreferences.EncryptedEditor secondEncryptedEditor = activity.prefs.edit();
        String secondKey = StringDecoder.decode("","");
        String secondValue = secondInput.getText().toString();
        secondEncryptedEditor.editor.putString(EncryptedPreferences.encrypt(secondKey), EncryptedPreferences.encrypt(secondValue));
        secondEncryptedEditor.commit();
    }
}
