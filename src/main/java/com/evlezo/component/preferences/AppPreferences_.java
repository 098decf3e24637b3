/*
 * Stores each AppPreferences key in the private SharedPreferences file named AppPreferences. Each
 * reader method returns a field wrapper bound to one key and its default (an empty string, 0,
 * false or an empty set), while edit() hands out an editor whose methods of the same name return
 * setters that chain back to that editor, so several values can be changed and then applied
 * together. The key strings in the reader methods and in the editor must match each other exactly,
 * and must match the interface's method names, or reads and writes will go to different entries.
 */
package com.evlezo.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.StringSetPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringSetPrefField;

public final class AppPreferences_
    extends SharedPreferencesHelper
{


    public AppPreferences_(Context context) {
        // MODE_PRIVATE limits the file to this app.
        super(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call makes a new editor on the same SharedPreferences; nothing is stored until that
     * editor is applied.
     */
    public AppPreferences_.AppPreferencesEditor_ edit() {
        return new AppPreferences_.AppPreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField lastConnectedDevice() {
        // An absent key reads as "", so callers cannot tell a stored empty string from a key that
        // was never set.
        return stringField("lastConnectedDevice", "");
    }

    public StringPrefField lastConnectedDeviceName() {
        return stringField("lastConnectedDeviceName", "");
    }

    public IntPrefField shakePosition() {
        return intField("shakePosition", 0);
    }

    public IntPrefField soundEffect() {
        return intField("soundEffect", 0);
    }

    public BooleanPrefField ignoreAutoConnect() {
        return booleanField("ignoreAutoConnect", false);
    }

    public BooleanPrefField ignoreSDPermession() {
        return booleanField("ignoreSDPermession", false);
    }

    public LongPrefField shutDownMillis() {
        // An absent key reads as 0, so a zero stored value and a missing one look the same to
        // callers.
        return longField("shutDownMillis", 0);
    }

    public LongPrefField shutDownFanMillis() {
        return longField("shutDownFanMillis", 0);
    }

    public StringSetPrefField connectedDevices() {
        // A fresh empty set is made for each call, so the default is never shared between callers.
        return stringSetField("connectedDevices", new HashSet<String>(0));
    }

    public LongPrefField adTime() {
        return longField("adTime", 0);
    }

    public StringPrefField lastAdDate() {
        return stringField("lastAdDate", "");
    }

    public StringPrefField remoteDevicesJson() {
        return stringField("remoteDevicesJson", "");
    }

    /**
     * Editor counterpart of the readers above: each method takes the key name only, because
     * defaults matter only when reading.
     */
    public final static class AppPreferencesEditor_
        extends EditorHelper<AppPreferencesEditor_>
    {


        /**
         * Package-private, so callers get an editor only through edit().
         */
        AppPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AppPreferencesEditor_> lastConnectedDevice() {
            return stringField("lastConnectedDevice");
        }

        public StringPrefEditorField<AppPreferencesEditor_> lastConnectedDeviceName() {
            return stringField("lastConnectedDeviceName");
        }

        public IntPrefEditorField<AppPreferencesEditor_> shakePosition() {
            return intField("shakePosition");
        }

        public IntPrefEditorField<AppPreferencesEditor_> soundEffect() {
            return intField("soundEffect");
        }

        public BooleanPrefEditorField<AppPreferencesEditor_> ignoreAutoConnect() {
            return booleanField("ignoreAutoConnect");
        }

        public BooleanPrefEditorField<AppPreferencesEditor_> ignoreSDPermession() {
            return booleanField("ignoreSDPermession");
        }

        public LongPrefEditorField<AppPreferencesEditor_> shutDownMillis() {
            return longField("shutDownMillis");
        }

        public LongPrefEditorField<AppPreferencesEditor_> shutDownFanMillis() {
            return longField("shutDownFanMillis");
        }

        public StringSetPrefEditorField<AppPreferencesEditor_> connectedDevices() {
            return stringSetField("connectedDevices");
        }

        public LongPrefEditorField<AppPreferencesEditor_> adTime() {
            return longField("adTime");
        }

        public StringPrefEditorField<AppPreferencesEditor_> lastAdDate() {
            return stringField("lastAdDate");
        }

        public StringPrefEditorField<AppPreferencesEditor_> remoteDevicesJson() {
            // The JSON is kept as one opaque string; parsing and validation happen elsewhere.
            return stringField("remoteDevicesJson");
        }

    }

}
