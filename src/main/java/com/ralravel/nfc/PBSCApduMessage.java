/*
 * Parses and checks the 13-byte command a reader sends, and builds the response bytes. Command
 * converts the raw bytes to uppercase hex and slices them into header fields, AID and Le. It
 * throws InvalidRawApduCommandException unless the length and every field match the constants and
 * the required AID. Response appends a status word to a hex payload and converts the result back
 * to bytes.
 */
package com.ralravel.nfc;

import android.util.Log;

public class PBSCApduMessage {

    /**
     * The expected header and Le values are in uppercase hex. They are compared by string equality
     * with the fields cut from byteArrayToHexString's uppercase output.
     */
    private static final String CLA = "00";
    private static final String INS = "A4";
    private static final String P1 = "04";
    private static final String P2 = "00";
    private static final String Lc = "07";
    private static final String Le = "00";

    /**
     * The status word is appended after the payload: STATUS_SUCCESS when a key is returned,
     * STATUS_FAILED otherwise.
     */
    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_FAILED = "6F00";

    /**
     * This is 5 header bytes, 7 AID bytes and 1 Le byte.
     */
    private static final int PBSC_RAW_APDU_COMMAND_SIZE = 13;

    public static class InvalidRawApduCommandException extends Exception {}

    public static class Command {
        private String cla;
        private String ins;
        private String p1;
        private String p2;
        private String lc;
        private String aid;
        private String le;

        /**
         * It is compared with the 14 hex characters cut as aid, so it can only match if it is 14
         * uppercase hex characters.
         */
        private String requiredVkbuAid;

        public Command(byte[] rawApduCommand, String requiredVkbuAid) throws InvalidRawApduCommandException {
            this.requiredVkbuAid = requiredVkbuAid;

            parseRaw(rawApduCommand);
            if (valid() == false) {
                throw new InvalidRawApduCommandException();
            }
        }

        private void parseRaw(byte[] rawApduCommand) throws InvalidRawApduCommandException {
            Log.e("BICING_NFC_VKBU", byteArrayToHexString(rawApduCommand));
            if (rawApduCommand == null || rawApduCommand.length != PBSC_RAW_APDU_COMMAND_SIZE) {
                throw new InvalidRawApduCommandException();
            }

            // The 13 bytes give 26 hex characters: two each for CLA, INS, P1, P2 and Lc at 0 to 9,
            // the AID at 10 to 23 and Le at 24 to 25.
            String hexString = byteArrayToHexString(rawApduCommand);
            this.cla = hexString.substring(0, 2);
            this.ins = hexString.substring(2, 4);
            this.p1 = hexString.substring(4, 6);
            this.p2 = hexString.substring(6, 8);
            this.lc = hexString.substring(8, 10);
            this.aid = hexString.substring(10, 24);
            this.le = hexString.substring(24);
        }

        public boolean valid() {
            return CLA.equals(this.cla) &&
                    INS.equals(this.ins) &&
                    P1.equals(this.p1) &&
                    P2.equals(this.p2) &&
                    Lc.equals(this.lc) &&
                    Le.equals(this.le) &&
                    requiredVkbuAid.equals(this.aid);
        }
    }

    public static class Response {
        private String payload;
        private boolean success;

        public Response(String payload, boolean success) {
            this.payload = payload;
            this.success = success;
        }

        /**
         * For example, payload "0A1B" with success gives "0A1B9000", which is 4 bytes. An empty
         * payload with failure gives only the 2 status bytes.
         */
        public byte[] toBytes() {
            return hexStringToByteArray(payload + (success ? STATUS_SUCCESS : STATUS_FAILED));
        }
    }

    public static byte[] hexStringToByteArray(String s) throws IllegalArgumentException {
        int len = s.length();

        // Each byte takes two hex characters, so an odd length cannot be converted.
        if (len % 2 == 1) {
            throw new IllegalArgumentException("Hex string must have even number of characters");
        }

        byte[] data = new byte[len / 2]; // Allocate 1 byte per 2 hex characters

        for (int i = 0; i < len; i += 2) {
            // Convert each character into a integer (base-16), then bit-shift into it's place
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    public static String byteArrayToHexString(byte[] bytes){    // bytes [] to hex
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0 to 255, e.g. byte -1 becomes 255 and
            // prints as FF. The high nibble is written first, then the low.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = "0123456789ABCDEF".toCharArray()[v >>> 4];
            hexChars[j * 2 + 1] = "0123456789ABCDEF".toCharArray()[v & 0x0F];
        }
        return new String(hexChars);
    }
}
