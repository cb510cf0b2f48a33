/*
 * A React Native module named NFCHostCardEmulationAgent. JS uses it to store, read or clear the
 * virtual key in the shared InMemoryStorage, where VirtualKeyBikeUnlockingService reads it when a
 * reader sends a command. It also reports whether NFC hardware is present and enabled, and it
 * opens the system NFC settings.
 */
package com.ralravel.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class NFCHostCardEmulationAgentModule extends ReactContextBaseJavaModule {

    private static final String REACT_CUSTOM_MODULE_NAME = "NFCHostCardEmulationAgent";
    private static final String NFC_NOT_AVAILABLE = "NFC_NOT_AVAILABLE";

    private InMemoryStorage storage;
    /**
     * Public so the APDU service reads the same map entry that useVirtualKey writes.
     */
    public static final String VIRTUAL_KEY = "virtualKey";

    public NFCHostCardEmulationAgentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        storage = InMemoryStorage.getInstance();
    }

    @ReactMethod
    public void getNfcFeatureStatus(Promise promise) {
        NfcManager nfcManager = (NfcManager) this.getReactApplicationContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        WritableMap status = new WritableNativeMap();

        // No default adapter means the device has no NFC hardware. The promise is rejected with
        // code NFC_NOT_AVAILABLE and the status map, with both flags false.
        if (nfcAdapter == null) {
            status.putBoolean("hardwareSupport", false);
            status.putBoolean("enabled", false);
            promise.reject(NFC_NOT_AVAILABLE, status);
        } else {
            status.putBoolean("hardwareSupport", true);
            status.putBoolean("enabled", nfcAdapter.isEnabled());
            promise.resolve(status);
        }
    }

    @ReactMethod
    public void useVirtualKey(String virtualKey, Promise promise) {
        // Replaces any earlier key; from now on the service answers readers with this value.
        storage.set(VIRTUAL_KEY, virtualKey);
        promise.resolve(true);
    }

    @ReactMethod
    public void getVirtualKey(Promise promise) {
        // Resolves null if no key was set or it was cleared.
        promise.resolve(storage.get(VIRTUAL_KEY));
    }

    @ReactMethod
    public void toggleNFCSupport() {
        // Below KitKat this opens Wi-Fi settings instead of NFC settings.
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Settings.ACTION_NFC_SETTINGS : Settings.ACTION_WIFI_SETTINGS;
        Intent intent = new Intent(action);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

 	@ReactMethod
    public void clear(Promise promise) {
        // Once the key is removed, the service answers readers with the failure status and no key.
        storage.clear(VIRTUAL_KEY);
        promise.resolve(true);
    }

    @Override
	public String getName()
	{
		return REACT_CUSTOM_MODULE_NAME;
	}
}
