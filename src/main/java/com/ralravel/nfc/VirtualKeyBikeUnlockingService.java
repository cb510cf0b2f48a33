/*
 * A host card emulation service that answers each command APDU from a reader. A valid command gets
 * the stored virtual key plus the success status. Anything else gets an empty payload with the
 * failure status.
 */
package com.ralravel.nfc;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import com.ralravel.R;

public class VirtualKeyBikeUnlockingService extends HostApduService {

    @Override
    public byte[] processCommandApdu(byte[] raw, Bundle extras) {
        Log.i("PBSC_VKBU", "receive cmd");
        try {
            // Constructing the command validates the incoming APDU
            new PBSCApduMessage.Command(raw, getResources().getString(R.string.nfc_vkbu_aid));
            // A missing key throws VirtualKeyNotFoundException and falls into the failure response
            // below, the same as an invalid command.
            String virtualKey = fetchVirtualKey();
            return respond(new PBSCApduMessage.Response(virtualKey, true));
        } catch (PBSCApduMessage.InvalidRawApduCommandException | VirtualKeyNotFoundException e) {
            Log.e("PBSC_VKBU", "got error");
            return respond(new PBSCApduMessage.Response("", false));
        }
    }

    @Override
    public void onDeactivated(int reason)
    {
    }

    private byte[] respond(PBSCApduMessage.Response response) {
        return response.toBytes();
    }

    private class VirtualKeyNotFoundException extends Exception {}

    private String fetchVirtualKey() throws VirtualKeyNotFoundException {
        // Reads the key that NFCHostCardEmulationAgentModule.useVirtualKey stored under the shared
        // name in the same singleton.
        String virtualKey = InMemoryStorage.getInstance().get(NFCHostCardEmulationAgentModule.VIRTUAL_KEY);
        if (virtualKey == null) {
            throw new VirtualKeyNotFoundException();
        }

        return virtualKey;
    }
}
